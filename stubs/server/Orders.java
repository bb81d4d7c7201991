/*
 * Backend replacement (stubs/server): orders and payments, refunds, the credits service (balance
 * and statement of points accounts) and the system messages handed to the IM replacement. The pay
 * SDKs report to the app only; waitSellerConfirm is the paid signal, and nothing here pays an
 * order by itself. Shipping and the seller's refund steps happen outside the app: ship() and
 * advance() (BackendServer's hooks) stand for them.
 */
package server;

import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.Accounts.Address;
import server.Accounts.User;
import server.BackendServer.Api;
import server.BackendServer.Fail;
import server.BackendServer.Req;
import server.Catalogue.Sku;
import server.Catalogue.Ware;

import static server.BackendServer.BASE;
import static server.BackendServer.GSON;
import static server.BackendServer.map;
import static server.BackendServer.md5;
import static server.BackendServer.ok;
import static server.BackendServer.page;
import static server.Shop.money;
import static server.Shop.s;

class Orders {
    /** 订单状态：0 待支付（内部值，列表里不出现）、10 关闭、30 待发货、40 待收货、50 待评价、60 完成 */
    static final int UNPAID = 0, CLOSED = 10, PAID = 30, SHIPPED = 40, RECEIVED = 50, FINISHED = 60;
    private static final long DAY = 86400000L;

    /** 订单行（OrderItemModel） */
    static class Line {
        String ware_name, ware_id, sku_id, attrJson, image, orderAttrId, refundInfo = "", canRefundMoney;
        int price, join_count, is_apply_refund, sale_type, isNeedJudge;
    }

    /** 订单（OrderListModel / OrderDetailModel） */
    static class Order {
        String orderId, orderNumber, memo, createOrderTime, orderPaymentTime = "", orderDeliveryTime = "", orderSucceedTime = "", orderCloseTime = "";
        int orderStatus, freight, wareAmount, wareTax, creditsRMB, totalAmount, totalCount;
        Address receiveAddress;
        List<Line> commodityData = new ArrayList<>();
        transient User user;
        transient long credits;
        transient boolean deleted;
    }

    /** 一次支付（snfId），含一个或几个订单 */
    private static class Payment {
        String snfId, rateValueC2U;
        User user;
        List<Order> orders = new ArrayList<>();
        int payCash;
        long payCredits, expires;
        int status = UNPAID;
    }

    private static class Refund {
        String refundId, refundNumber, applyTime, type;
        int count, total, real;
        long credits, accepted;
        Order order;
        Line line;
        List<Map<String, Object>> steps = new ArrayList<>();
    }

    /** 给 IM 替代品的一条系统消息 */
    private static class Msg {
        long msgId, time;
        String conversationId, content;
        int subType = 66;
        transient String userId;
    }

    private static class Item {
        String ware_id, sku_id, count, attrJson;
    }

    private static class Group {
        List<Item> commodityInfo;
        String memo;
    }

    private final BackendServer server;
    private final Catalogue cat;
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, Payment> payments = new HashMap<>();
    private final List<Refund> refunds = new ArrayList<>();
    private final List<Msg> messages = new ArrayList<>();

    Orders(BackendServer server) {
        this.server = server;
        this.cat = server.catalogue;
    }

    void routes(Map<String, Api> api) {
        api.put("order/getOrderData", this::orderData);
        api.put("order/createOrder", this::createOrder);
        api.put("pay/lockCredits", r -> {
            Payment p = payment(r);
            long amount = Long.parseLong(r.get("amount"));
            if (p.status != UNPAID || amount != p.payCredits) throw new Fail(406, "积分锁定失败");
            p.user.locks.remove(p.snfId);
            if (amount > available(p.user)) throw new Fail(405, "积分余额不足");
            p.user.locks.put(p.snfId, amount);
            return ok();
        });
        api.put("pay/getPayInfo", this::payInfo);
        api.put("order/waitSellerConfirm", r -> {
            Payment p = payment(r);
            if (p.status == CLOSED) throw new Fail(9999, "订单已关闭");
            if (p.status == UNPAID) paid(p);
            return ok();
        });
        api.put("order/cancelOrder", r -> {
            Payment p = payment(r);
            if (p.status == PAID) throw new Fail(9999, "订单已支付");
            close(p);
            return ok();
        });
        api.put("order/noPayOrderClose", r -> {
            User u = r.user();
            for (Payment p : payments.values()) if (p.user == u) close(p);
            return ok();
        });
        api.put("order/getOrderList", r -> {
            User u = r.user();
            String type = r.get("type"), before = r.get("orderDate");
            List<Order> list = new ArrayList<>();
            for (int i = orders.size() - 1; i >= 0 && list.size() < 10; i--) {
                Order o = orders.get(i);
                boolean typeOk = type.isEmpty() ? o.orderStatus >= CLOSED : String.valueOf(o.orderStatus).equals(type);
                if (o.user == u && !o.deleted && typeOk && (before.isEmpty() || Long.parseLong(o.createOrderTime) < Long.parseLong(before))) list.add(o);
            }
            return ok("data", list);
        });
        api.put("order/getOrderInfo", r -> ok("data", order(r)));
        api.put("order/confirmReceiveCommodity", r -> {
            Order o = order(r);
            if (o.orderStatus != SHIPPED) throw new Fail(9999, "订单不在待收货状态");
            o.orderStatus = RECEIVED;
            o.orderSucceedTime = s(server.now());
            for (Line l : o.commodityData) {
                l.isNeedJudge = 1;
                l.is_apply_refund = 1;
            }
            orderMessage(o, "1", "交易成功", "订单 " + o.orderNumber + " 已确认收货，欢迎评价。");
            return ok();
        });
        api.put("order/ignoreComment", r -> {
            Order o = order(r);
            if (o.orderStatus != RECEIVED) throw new Fail(9999, "订单不在待评价状态");
            o.orderStatus = FINISHED;
            for (Line l : o.commodityData) l.isNeedJudge = 0;
            return ok();
        });
        api.put("order/submitComment", this::comment);
        api.put("order/deleteOrder", r -> {
            Order o = order(r);
            if (o.orderStatus != CLOSED && o.orderStatus != FINISHED) throw new Fail(9999, "订单不能删除");
            o.deleted = true;
            return ok();
        });
        api.put("getPersonData", r -> {
            User u = r.user();
            return ok("data", map("countWaitReceive", count(u, SHIPPED), "countWaitJudge", count(u, RECEIVED), "countWaitDelivery", count(u, PAID),
                    "countPaySuccess", paidCount(u)));
        });
        api.put("refund/submitRefundApply", this::applyRefund);
        api.put("refund/getRefundList", r -> {
            User u = r.user();
            String before = r.get("lastDate");
            List<Object> list = new ArrayList<>();
            for (int i = refunds.size() - 1; i >= 0 && list.size() < 10; i--) {
                Refund f = refunds.get(i);
                if (f.order.user != u || !before.isEmpty() && Long.parseLong(f.applyTime) >= Long.parseLong(before)) continue;
                Line l = f.line;
                list.add(map("orderInfo", map("ware_name", l.ware_name, "cover", l.image, "attrJson", l.attrJson, "price", s(l.price), "join_count", s(f.count),
                        "ware_id", l.ware_id, "refundTotal", s(f.total)), "refundId", f.refundId, "refundNumber", f.refundNumber, "applyTime", f.applyTime,
                        "progressType", f.steps.get(0).get("progressType"), "progressTypeDescription", f.steps.get(0).get("title")));
            }
            return ok("data", list);
        });
        api.put("refund/getProgressInfo", r -> ok("data", refund(r).steps));
        api.put("refund/getRefundInfo", r -> {
            Refund f = refund(r);
            if (f.accepted == 0) throw new Fail(9999, "商家尚未同意退货");
            return ok("data", map("businessDescription", "请在 7 天内寄回商品并填写物流单号", "countDown", s(Math.max(0, f.accepted + 7 * DAY - System.currentTimeMillis())),
                    "refundAddress", cat.settings.returnAddress));
        });
        api.put("refund/submitLogisticInfo", r -> {
            Refund f = refund(r);
            if (!"10".equals(f.steps.get(0).get("progressType"))) throw new Fail(9999, "当前不能填写物流信息");
            if (r.get("logisticCompany").isEmpty() || r.get("logisticNumber").isEmpty()) throw new Fail(9999, "请填写物流公司和运单号");
            String note = r.get("refundDescription");
            step(f, "20", "买家已寄回商品", "物流公司：" + r.get("logisticCompany") + "，运单号：" + r.get("logisticNumber") + (note.isEmpty() ? "" : "，" + note));
            orderMessage(f.order, "2", "退货已寄出", "退款 " + f.refundNumber + " 的商品已寄回，等待商家收货。");
            return ok();
        });
    }

    private Payment payment(Req r) {
        Payment p = payments.get(r.get("snfId"));
        if (p == null || p.user != r.user()) throw new Fail(9999, "支付单不存在");
        return p;
    }

    private Order order(Req r) {
        for (Order o : orders) if (o.orderId.equals(r.get("orderId")) && o.user == r.user() && o.orderStatus >= CLOSED && !o.deleted) return o;
        throw new Fail(9999, "订单不存在");
    }

    private Refund refund(Req r) {
        for (Refund f : refunds) if (f.refundId.equals(r.get("refundId")) && f.order.user == r.user()) return f;
        throw new Fail(9999, "退款不存在");
    }

    private int count(User u, int status) {
        int n = 0;
        for (Order o : orders) if (o.user == u && !o.deleted && o.orderStatus == status) n++;
        return n;
    }

    /** 已支付的订单数 */
    int paidCount(User u) {
        int n = 0;
        for (Order o : orders) if (o.user == u && o.orderStatus >= PAID) n++;
        return n;
    }

    /** 该用户已下单（未关闭）的某商品件数，用于团购限购 */
    int bought(User u, String wareId) {
        int n = 0;
        for (Order o : orders) if (o.user == u && o.orderStatus != CLOSED) for (Line l : o.commodityData) if (l.ware_id.equals(wareId)) n += l.join_count;
        return n;
    }

    private long available(User u) {
        long locked = 0;
        for (long n : u.locks.values()) locked += n;
        return u.credits - locked;
    }

    /** 按权重分配 total（向下取整），余数给最后一项 */
    private static long[] split(long total, long[] weights) {
        long sum = 0, given = 0;
        for (long w : weights) sum += w;
        long[] parts = new long[weights.length];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = i == parts.length - 1 ? total - given : sum == 0 ? 0 : total * weights[i] / sum;
            given += parts[i];
        }
        return parts;
    }

    private int freight(int subtotal) {
        return subtotal >= cat.settings.freeFreightFrom ? 0 : cat.settings.freight;
    }

    /** 积分会员这单最多可用的积分（1/100 积分）和它抵扣的金额（分），抵扣不超过商品金额 */
    private long[] creditsFor(User u, int goods, long maxCredits) {
        if (u.userType != 1) return new long[]{0, 0};
        long fen = Math.min(goods, maxCredits * cat.settings.creditFen / 100);
        return new long[]{fen * 100 / cat.settings.creditFen, fen};
    }

    private Sku sku(Item i) {
        Sku s = cat.sku(i.ware_id, i.sku_id);
        if (s == null) throw new Fail(303, "商品规格错误");
        if (Integer.parseInt(i.count) <= 0) throw new Fail(9999, "数量错误");
        return s;
    }

    /** 确认订单页的预览：按仓库分组，每组运费，税费，积分和汇率，收货地址 */
    private Object orderData(Req r) {
        User u = r.user();
        List<Item> items = GSON.fromJson(r.get("condition"), new TypeToken<List<Item>>() {}.getType());
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        Map<String, Integer> subtotals = new HashMap<>();
        int goods = 0, tax = 0;
        long maxCredits = 0;
        for (Item i : items) {
            Sku s = sku(i);
            Ware w = s.ware;
            int n = Integer.parseInt(i.count);
            long lineCredits = u.userType == 1 ? w.maxCredits * n : 0;
            groups.computeIfAbsent(w.location, k -> new ArrayList<>()).add(map("ware_id", w.ware_id, "change_sku_id", s.skuId, "sku_id", s.skuId,
                    "wareName", w.title, "stock", s(s.stock), "limit", s(server.shop.limitLeft(u, w)), "price", s(s.price), "activity", w.location,
                    "norms", s.name, "icon", Catalogue.icon(s), "useCreditsAttr2RMB", s(lineCredits * cat.settings.creditFen / 100), "status", w.status,
                    "joinCount", s(n), "attrJson", s.name));
            subtotals.merge(w.location, s.price * n, Integer::sum);
            goods += s.price * n;
            tax += w.tax * n;
            maxCredits += lineCredits;
        }
        List<Object> info = new ArrayList<>();
        groups.forEach((location, data) -> info.add(map("freight", freight(subtotals.get(location)), "memo", "", "commodityData", data)));
        long[] credits = creditsFor(u, goods, maxCredits);
        Address a = r.get("addressId").isEmpty() ? server.accounts.defaultAddress(u) : server.accounts.address(u, r.get("addressId"));
        return ok("data", map("commodityInfo", info, "rateId", cat.settings.rateId, "rateIdC2U", cat.settings.rateIdC2U,
                "rateValue", u.userType == 1 ? cat.settings.rateValue : "", "rateValueC2U", cat.settings.rateValueC2U, "credits", credits[0],
                "useCredits2RMB", credits[1], "wareTax", tax, "addressInfo", a));
    }

    /** 下单：每组一个订单，一个支付单 snfId；不能买的商品回 402 和原因 */
    private Object createOrder(Req r) {
        User u = r.user();
        Address a = server.accounts.address(u, r.get("addressId"));
        Catalogue.Country country = cat.country(a.country);
        List<Group> groups = GSON.fromJson(r.get("commodityInfo"), new TypeToken<List<Group>>() {}.getType());
        if (groups.isEmpty() || groups.stream().anyMatch(g -> g.commodityInfo == null || g.commodityInfo.isEmpty())) throw new Fail(9999, "没有要购买的商品");
        List<Object> problems = new ArrayList<>();
        Map<Ware, Integer> perWare = new LinkedHashMap<>();
        int goods = 0, freight = 0, tax = 0;
        long maxCredits = 0;
        for (Group g : groups) {
            int subtotal = 0;
            for (Item i : g.commodityInfo) {
                Sku s = sku(i);
                Ware w = s.ware;
                int n = Integer.parseInt(i.count);
                perWare.merge(w, n, Integer::sum);
                if (!Shop.onSale(w)) problems.add(map("id", w.ware_id, "attr", s.skuId, "code", "BBB"));
                else if (country == null || !Catalogue.delivers(w, country.en)) problems.add(map("id", w.ware_id, "attr", s.skuId, "code", "AAA"));
                else if (s.stock < n) problems.add(map("id", "", "attr", s.skuId, "code", "DDD"));
                subtotal += s.price * n;
                tax += w.tax * n;
                maxCredits += u.userType == 1 ? w.maxCredits * n : 0;
            }
            goods += subtotal;
            freight += freight(subtotal);
        }
        perWare.forEach((w, n) -> {
            if ("1".equals(w.sale_type) && n > server.shop.limitLeft(u, w)) problems.add(map("id", w.ware_id, "attr", "", "code", "CCC"));
        });
        if (!problems.isEmpty()) return map("code", 402, "msg", "部分商品无法购买", "data", problems);

        long[] credits = creditsFor(u, goods, maxCredits);
        long payCredits = r.get("payCredits").isEmpty() ? 0 : Long.parseLong(r.get("payCredits"));
        if (payCredits < 0 || payCredits > credits[0]) throw new Fail(9999, "积分使用有误");
        if (payCredits > available(u)) throw new Fail(405, "积分余额不足");
        long deduction = payCredits == 0 ? 0 : credits[1] * payCredits / credits[0];
        int payCash = r.num("payCash");
        // 客户端用浮点算抵扣金额，允许差 1 分
        if (Math.abs(goods + freight + tax - deduction - payCash) > 1) throw new Fail(9999, "订单金额有误，请重新下单");

        Payment p = new Payment();
        p.snfId = "snf" + server.nextId();
        p.user = u;
        p.payCash = payCash;
        p.payCredits = payCredits;
        p.rateValueC2U = r.get("rateValueC2U").isEmpty() ? cat.settings.rateValueC2U : r.get("rateValueC2U");
        p.expires = System.currentTimeMillis() + cat.settings.payMinutes * 60000L;
        long[] weights = new long[groups.size()];
        for (Group g : groups) {
            Order o = new Order();
            o.orderId = server.nextId();
            o.orderNumber = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + o.orderId;
            o.memo = g.memo == null ? "" : g.memo;
            o.user = u;
            o.receiveAddress = GSON.fromJson(GSON.toJson(a), Address.class);
            o.createOrderTime = s(server.now());
            for (Item i : g.commodityInfo) {
                Sku s = sku(i);
                Line l = new Line();
                l.orderAttrId = server.nextId();
                l.ware_id = s.ware.ware_id;
                l.sku_id = s.skuId;
                l.ware_name = s.ware.title;
                l.image = Catalogue.banner(s.ware);
                l.attrJson = s.name;
                l.price = s.price;
                l.join_count = Integer.parseInt(i.count);
                l.sale_type = Integer.parseInt(s.ware.sale_type);
                l.canRefundMoney = s(s.price * l.join_count);
                o.commodityData.add(l);
                o.wareAmount += l.price * l.join_count;
                o.wareTax += s.ware.tax * l.join_count;
                o.totalCount += l.join_count;
                s.stock -= l.join_count;
                u.cart.remove(s.skuId);
            }
            o.freight = freight(o.wareAmount);
            weights[p.orders.size()] = o.wareAmount;
            p.orders.add(o);
            orders.add(o);
        }
        long[] rmb = split(deduction, weights), cr = split(payCredits, weights);
        for (int i = 0; i < p.orders.size(); i++) {
            Order o = p.orders.get(i);
            o.creditsRMB = (int) rmb[i];
            o.credits = cr[i];
            o.totalAmount = o.wareAmount + o.freight + o.wareTax - o.creditsRMB;
        }
        payments.put(p.snfId, p);
        if (payCash == 0) paid(p);
        return ok("result", map("remainPayTime", cat.settings.payMinutes * 60000, "snfId", p.snfId));
    }

    /** 收银台交给支付 SDK 的内容；PayPal 按 rateValueC2U 换成美分 */
    private Object payInfo(Req r) {
        Payment p = payment(r);
        if (p.status == UNPAID && System.currentTimeMillis() > p.expires) close(p);
        if (p.status != UNPAID) throw new Fail(9999, p.status == PAID ? "订单已支付" : "订单已关闭");
        if (p.payCredits > 0 && !p.user.locks.containsKey(p.snfId)) throw new Fail(405, "积分未锁定");
        String type = r.get("payType");
        if (!type.equals("alipay") && !type.equals("wechatpay") && !type.equals("paypal")) throw new Fail(9999, "不支持的支付方式");
        long money = "paypal".equals(type) ? Math.round(p.payCash * Double.parseDouble(p.rateValueC2U)) : p.payCash;
        List<String> numbers = new ArrayList<>();
        int pieces = 0;
        for (Order o : p.orders) {
            numbers.add(o.orderNumber);
            pieces += o.totalCount;
        }
        Line first = p.orders.get(0).commodityData.get(0);
        Map<String, Object> reply = ok("data", map("moneyCount", s(money), "orderTitle", first.ware_name + (pieces > 1 ? " 等" + pieces + "件商品" : ""),
                "introduce", "订单号 " + String.join(", ", numbers)));
        if ("wechatpay".equals(type)) {
            Map<String, String> wx = cat.settings.wechat;
            String nonce = md5((p.snfId + System.nanoTime()).getBytes(StandardCharsets.UTF_8)).substring(0, 16), time = s(System.currentTimeMillis() / 1000);
            // The prepayid is built locally from the snfId and the current second, and no WeChat
            // service is called; in WeChat Pay itself the app gets its prepayid from WeChat's
            // unified order API.
            String prepay = "wx" + p.snfId + time;
            // The sign is the uppercase MD5 of the five fields joined in ASCII key order with
            // nothing added, whereas WeChat Pay's MD5 sign appends "&key=" and the merchant API
            // key before hashing.
            String sign = md5(("appid=" + wx.get("appid") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + wx.get("partnerid")
                    + "&prepayid=" + prepay + "&timestamp=" + time).getBytes(StandardCharsets.UTF_8)).toUpperCase();
            reply.put("prePayData", map("prepayid", prepay, "timestamp", time, "sign", sign, "partnerid", wx.get("partnerid"),
                    "packagevalue", "Sign=WXPay", "noncestr", nonce, "appid", wx.get("appid")));
        }
        return reply;
    }

    /** 已付款：订单待发货，扣掉锁定的积分，记销量 */
    private void paid(Payment p) {
        User u = p.user;
        p.status = PAID;
        u.locks.remove(p.snfId);
        List<Line> lines = new ArrayList<>();
        for (Order o : p.orders) {
            o.orderStatus = PAID;
            o.orderPaymentTime = s(server.now());
            for (Line l : o.commodityData) {
                cat.ware(l.ware_id).sold += l.join_count;
                lines.add(l);
            }
            orderMessage(o, "1", "订单支付成功", "订单 " + o.orderNumber + " 已支付，等待商家发货。");
        }
        if (p.payCredits > 0) {
            u.credits -= p.payCredits;
            creditLog(u, p.payCredits, 0, lines, p.orders.get(0).orderNumber);
        }
        fundMessage(u, "支付成功", "支付 ￥" + money(p.payCash) + (p.payCredits > 0 ? "，使用积分 " + money(p.payCredits) : ""));
    }

    /** 关闭未支付的支付单：订单关闭，库存和积分锁释放 */
    private void close(Payment p) {
        if (p.status != UNPAID) return;
        p.status = CLOSED;
        p.user.locks.remove(p.snfId);
        for (Order o : p.orders) {
            o.orderStatus = CLOSED;
            o.orderCloseTime = s(server.now());
            for (Line l : o.commodityData) cat.skus.get(l.sku_id).stock += l.join_count;
        }
    }

    /** 卖家发货 */
    boolean ship(String orderId) {
        for (Order o : orders) {
            if (!o.orderId.equals(orderId) || o.orderStatus != PAID) continue;
            o.orderStatus = SHIPPED;
            o.orderDeliveryTime = s(server.now());
            orderMessage(o, "1", "订单已发货", "订单 " + o.orderNumber + " 已发货，请留意收货。");
            message(o.user, "lgsk_notify", map("type", "2", "content", "您购买的 " + o.commodityData.get(0).ware_name + " 已发货。", "notifyTitle", "发货通知",
                    "notifyIcon", o.commodityData.get(0).image, "notifyTime", s(System.currentTimeMillis()), "url", BASE + "page/order"));
            return true;
        }
        return false;
    }

    /** 物流页（UdeskUtils.looWuliu 打开）：已付款订单的付款、发货、签收时间；没有这个订单时为 null */
    String logistics(String orderId) {
        for (Order o : orders) {
            if (!o.orderId.equals(orderId) || o.orderStatus < PAID) continue;
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>物流信息</title></head><body><h3>订单 ")
                    .append(o.orderNumber).append("</h3><ul>");
            String[][] steps = {{o.orderSucceedTime, "已签收"}, {o.orderDeliveryTime, "已发货，运输中"}, {o.orderPaymentTime, "已付款，等待商家发货"}};
            for (String[] step : steps) {
                if (step[0].isEmpty()) continue;
                html.append("<li>").append(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(Long.parseLong(step[0])))).append(" ").append(step[1]).append("</li>");
            }
            return html.append("</ul></body></html>").toString();
        }
        return null;
    }

    private Object comment(Req r) {
        User u = r.user();
        Order o = order(r);
        Line line = null;
        for (Line l : o.commodityData) if (l.orderAttrId.equals(r.get("orderAttrId")) && l.ware_id.equals(r.get("ware_id"))) line = l;
        if (line == null || o.orderStatus < RECEIVED || line.isNeedJudge != 1) throw new Fail(302, "已评价");
        if (r.get("content").isEmpty()) throw new Fail(9999, "请填写评价内容");
        int star = r.num("star_count");
        cat.ware(line.ware_id).comments.add(0, map("comment_id", server.nextId(), "orders_id", o.orderId, "display_name", line.attrJson,
                "nick_name", u.nickName, "icon", u.icon, "urls", r.get("urls"), "content", r.get("content"), "date", s(server.now()),
                "is_anonymous", "0".equals(r.get("isAnonymous")) ? "0" : "1", "star", Math.max(0, Math.min(5, star)), "subComments", new ArrayList<>()));
        line.isNeedJudge = 0;
        if (o.orderStatus == RECEIVED && o.commodityData.stream().allMatch(l -> l.isNeedJudge == 0)) o.orderStatus = FINISHED;
        return ok();
    }

    private Object applyRefund(Req r) {
        User u = r.user();
        Order order = null;
        Line line = null;
        for (Order o : orders) for (Line l : o.commodityData) if (o.user == u && l.orderAttrId.equals(r.get("refundCommodityData"))) {
            order = o;
            line = l;
        }
        if (line == null || order.orderStatus < RECEIVED || line.is_apply_refund != 1) throw new Fail(9999, "该商品不能申请退款");
        int count = r.num("refundCount");
        if (!"1".equals(r.get("refundType")) && !"2".equals(r.get("refundType")) || count < 1 || count > line.join_count || r.get("refundReason").isEmpty()) {
            throw new Fail(9999, "请填写完整的退款信息");
        }
        Refund f = new Refund();
        f.refundId = server.nextId();
        f.refundNumber = "R" + order.orderNumber + f.refundId;
        f.applyTime = s(server.now());
        f.type = r.get("refundType");
        f.order = order;
        f.line = line;
        f.count = count;
        f.total = line.price * count;
        f.credits = order.credits * f.total / order.wareAmount;
        f.real = f.total - (int) ((long) order.creditsRMB * f.total / order.wareAmount);
        refunds.add(f);
        step(f, "0", "退款申请已提交，等待商家处理", "退款原因：" + r.get("refundReason") + (r.get("refundDescription").isEmpty() ? "" : "，" + r.get("refundDescription")));
        line.is_apply_refund = 0;
        line.refundInfo = "退款中";
        orderMessage(order, "2", "退款申请已提交", "订单 " + order.orderNumber + " 的 " + line.ware_name + " 已申请退款。");
        return ok();
    }

    /** 退款进度的一步，新的在前 */
    private Map<String, Object> step(Refund f, String type, String title, String description) {
        Map<String, Object> step = map("progressType", type, "title", title, "description", description, "progressTime", s(server.now()),
                "refundType", f.type, "refundNum", f.refundNumber, "refundTotal", s(f.total), "refundReal", s(f.real), "refundCredits", s(f.credits),
                "moneyType", "2", "receiverName", "", "cellphone", "", "refundAddress", "", "businessDescription", "");
        f.steps.add(0, step);
        return step;
    }

    /** 卖家处理退款的下一步：0 -> 10 同意退货（退货退款）或 25 审核（只退款）；20 / 25 -> 31 退款成功 */
    boolean advance(String refundId) {
        for (Refund f : refunds) {
            if (!f.refundId.equals(refundId)) continue;
            Object now = f.steps.get(0).get("progressType");
            if ("0".equals(now) && "1".equals(f.type)) {
                f.accepted = System.currentTimeMillis();
                Address back = cat.settings.returnAddress;
                Map<String, Object> step = step(f, "10", "商家已同意退货", "请在 7 天内寄回商品");
                step.putAll(map("receiverName", back.receiverName, "cellphone", back.cellphone, "refundAddress", back.full(),
                        "businessDescription", "请在 7 天内寄回商品并填写物流单号"));
                orderMessage(f.order, "2", "商家已同意退货", "退款 " + f.refundNumber + "：请寄回商品并填写物流单号。");
            } else if ("0".equals(now)) {
                step(f, "25", "退款审核中", "商家已受理，退款审核中");
            } else if ("20".equals(now) || "25".equals(now)) {
                step(f, "31", "退款成功", "退款已按原支付方式退回");
                f.line.refundInfo = "退款成功";
                User u = f.order.user;
                if (f.credits > 0) {
                    u.credits += f.credits;
                    creditLog(u, 0, f.credits, Collections.singletonList(f.line), f.order.orderNumber);
                }
                orderMessage(f.order, "2", "退款成功", "退款 " + f.refundNumber + " 已完成。");
                fundMessage(u, "退款到账", "退款 ￥" + money(f.real) + (f.credits > 0 ? "，退回积分 " + money(f.credits) : "") + " 已退回");
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    /** 积分流水：一条 statement 条目，remarks 里每个商品一行 */
    private void creditLog(User u, long debit, long credit, List<Line> lines, String orderNo) {
        long[] weights = new long[lines.size()];
        for (int i = 0; i < weights.length; i++) weights[i] = (long) lines.get(i).price * lines.get(i).join_count;
        long[] parts = split(debit + credit, weights);
        List<Object> remarks = new ArrayList<>();
        for (int i = 0; i < weights.length; i++) {
            Ware w = cat.ware(lines.get(i).ware_id);
            remarks.add(map("wareName", GSON.toJson(map("ch", w.title, "en", w.en)), "credits", money(parts[i])));
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        u.creditLog.add(map("type", "credit_transactions", "id", server.nextId(), "attributes", map("member_id", u.id,
                "transaction_code", debit > 0 ? "SPEND" : "REFUND", "transaction_name", debit > 0 ? "积分消费" : "积分退回", "balance", money(u.credits),
                "transaction_date", time.substring(0, 10), "credit", money(credit), "debit", money(debit), "description", "订单 " + orderNo,
                "remarks", GSON.toJson(remarks), "order_no", orderNo, "is_locked", "0", "created_at", time, "updated_at", time)));
    }

    /** 积分服务：balance（可用余额，整积分带两位小数）或 statement（按日期筛选、分页） */
    Object credits(String name, User u, Map<String, String> q) {
        if ("balance".equals(name)) {
            return map("data", Collections.singletonList(map("sc_credit", String.format(Locale.US, "%,.2f", available(u) / 100.0))),
                    "meta", new ArrayList<>(), "errors", new ArrayList<>());
        }
        String from = q.getOrDefault("transaction_date_from", ""), to = q.getOrDefault("transaction_date_to", "");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> tx : u.creditLog) {
            String day = (String) ((Map<?, ?>) tx.get("attributes")).get("transaction_date");
            if ((from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) found.add(0, tx);
        }
        int limit = Integer.parseInt(q.getOrDefault("limit", "25")), pageNo = Integer.parseInt(q.getOrDefault("page", "1"));
        return map("data", page(found, (pageNo - 1) * limit, limit), "meta", new ArrayList<>(), "errors", new ArrayList<>());
    }

    private void message(User u, String conversation, Map<String, Object> payload) {
        Msg m = new Msg();
        m.msgId = messages.size() + 1;
        m.time = System.currentTimeMillis();
        m.userId = u.id;
        m.conversationId = conversation;
        m.content = GSON.toJson(map("customize", GSON.toJson(payload)));
        messages.add(m);
    }

    /** 订单助手：type "1" 订单，"2" 退款 */
    private void orderMessage(Order o, String type, String title, String content) {
        message(o.user, "lgsk_order_helper", map("type", type, "content", content, "orderTitle", title, "orderIcon", o.commodityData.get(0).image,
                "orderTime", s(System.currentTimeMillis())));
    }

    private void fundMessage(User u, String title, String content) {
        message(u, "ywcustomfund", map("type", "1", "content", content, "assisTitle", title, "assisIcon", BASE + "img/fund.png",
                "assisTime", s(System.currentTimeMillis())));
    }

    /** 给 IM 替代品：该用户 msgId 大于 after 的系统消息，按 msgId 升序 */
    List<Msg> messages(String userId, long after) {
        List<Msg> list = new ArrayList<>();
        for (Msg m : messages) if (m.userId.equals(userId) && m.msgId > after) list.add(m);
        return list;
    }
}
