/*
 * Backend replacement (stubs/server): start-up settings, the catalogue endpoints (categories, home
 * page, lists, search, product page, sku norms, comments), the OSS credentials, the cart, the
 * collections and the footprints, and the web pages behind getDomainName's URLs.
 */
package server;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Accounts.User;
import server.BackendServer.Api;
import server.BackendServer.Fail;
import server.BackendServer.Req;
import server.Catalogue.Sku;
import server.Catalogue.Ware;

import static server.BackendServer.BASE;
import static server.BackendServer.GSON;
import static server.BackendServer.ORIGIN;
import static server.BackendServer.map;
import static server.BackendServer.ok;
import static server.BackendServer.page;
import static server.Catalogue.banner;
import static server.Catalogue.icon;
import static server.Catalogue.tile;

class Shop {
    private static final int PAGE = 10;
    private final BackendServer server;
    private final Catalogue cat;

    Shop(BackendServer server) {
        this.server = server;
        this.cat = server.catalogue;
    }

    static String s(long n) {
        return String.valueOf(n);
    }

    /** 分转元，如 5900 -> "59.00" */
    static String money(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    void routes(Map<String, Api> api) {
        api.put("check_update", r -> ok("has_new_version", newer(cat.settings.version, r.header("app-version")),
                "url", BASE + "apk/zerodiners-" + cat.settings.version + ".apk", "version", cat.settings.version, "force_update", cat.settings.forceUpdate));
        api.put("init/getDomainName", r -> ok("commodityUrl", BASE + "page/commodity", "customerUrl", BASE + "page/customer",
                "coinRecordUrl", BASE + "credits/statement", "coinLeftUrl", BASE + "credits/balance", "orderUrl", BASE + "page/order"));
        api.put("init/getOnlineConfig", r -> {
            Map<String, Object> m = ok();
            m.putAll(cat.settings.online);
            return m;
        });
        api.put("init/aliOSSAuth", this::ossAuth);
        api.put("getClassify", r -> ok("data", cat.categories));
        api.put("getHomePage", this::home);
        api.put("getHotKey", r -> ok("data", cat.hotKeys));
        api.put("getCommodityList", r -> {
            String one = r.get("classifyIdOne"), two = r.get("classifyIdTwo");
            List<Ware> found = new ArrayList<>();
            for (Ware w : cat.wares) if (onSale(w) && (two.isEmpty() ? one.equals(cat.topOf.get(w.category)) : two.equals(w.category))) found.add(w);
            return ok("data", paged(found, r.get("sortBy"), r.get("offset"), "array"));
        });
        api.put("getGroupSaleCommodityList", r -> {
            List<Ware> found = new ArrayList<>();
            for (Ware w : cat.wares) if (onSale(w) && Catalogue.timeToEnd(w) > 0) found.add(w);
            return ok("data", paged(found, "0", r.get("offset"), "array"));
        });
        api.put("searchCommodity", r -> {
            String key = r.get("index").toLowerCase();
            List<Ware> found = new ArrayList<>();
            for (Ware w : cat.wares) {
                if (onSale(w) && (w.title.toLowerCase().contains(key) || w.en.toLowerCase().contains(key) || categoryName(w).contains(key))) found.add(w);
            }
            return ok("data", paged(found, r.get("sortType"), r.get("offset"), "wareListInfos"));
        });
        api.put("getCommodityInfo", this::info);
        api.put("ware/getCommodityNorms", this::norms);
        api.put("getCommentList", r -> {
            Ware w = ware(r.get("id"));
            int offset = r.num("offset");
            return ok("data", map("cartCount", s(r.user == null ? 0 : Accounts.cartCount(r.user)), "offset", s(offset), "array", page(w.comments, offset, PAGE)));
        });
        api.put("collect/getList", this::collects);
        api.put("collect/addCollect", r -> {
            User u = r.user();
            Ware w = ware(r.get("id"));
            if (u.collects.containsKey(w.ware_id)) throw new Fail(301, "已收藏");
            u.collects.put(w.ware_id, server.now());
            return ok();
        });
        api.put("collect/deleteCollect", r -> {
            User u = r.user();
            for (String id : r.get("id").split(",")) u.collects.remove(id.trim());
            return ok();
        });
        api.put("footprint/getList", r -> {
            User u = r.user();
            int from = r.get("offset").isEmpty() ? 0 : r.num("offset");
            List<Object> wares = new ArrayList<>();
            for (String id : page(newestFirst(u.footprints), from, PAGE)) {
                Ware w = cat.ware(id);
                wares.add(map("ware_type", w.sale_type, "ware_id", id, "title", w.title, "price", w.price, "banner", banner(w), "status", w.status));
            }
            return ok("data", map("offset", s(from + wares.size()), "wares", wares));
        });
        api.put("shoppingCart/add", r -> {
            User u = r.user();
            Sku s = sku(r.get("id"), r.get("sku_id"));
            int count = r.num("join_count");
            if (count <= 0) throw new Fail(9999, "数量错误");
            putLine(u, s, u.cart.getOrDefault(s.skuId, 0) + count);
            return ok("purchaseCartCount", s(Accounts.cartCount(u)));
        });
        api.put("shoppingCart/list", this::cart);
        api.put("shoppingCart/edit", this::editCart);
        api.put("shoppingCart/delete", r -> {
            User u = r.user();
            for (String id : r.get("skuIds").split(",")) u.cart.remove(id.trim());
            return ok();
        });
        api.put("shoppingCart/clear", r -> {
            r.user().cart.keySet().removeIf(id -> !onSale(cat.skus.get(id).ware));
            return ok();
        });
        api.put("shoppingCart/moveToCollect", r -> {
            User u = r.user();
            List<Map<String, String>> items = GSON.fromJson(r.get("id"), new TypeToken<List<Map<String, String>>>() {}.getType());
            for (Map<String, String> item : items) {
                if (cat.ware(item.get("id")) != null) u.collects.putIfAbsent(item.get("id"), server.now());
                u.cart.remove(item.get("stock_id"));
            }
            return ok();
        });
    }

    static boolean onSale(Ware w) {
        return "40".equals(w.status);
    }

    private Ware ware(String id) {
        Ware w = cat.ware(id);
        if (w == null) throw new Fail(9999, "商品不存在");
        return w;
    }

    private Sku sku(String wareId, String skuId) {
        Sku s = cat.sku(wareId, skuId);
        if (s == null) throw new Fail(303, "商品规格错误");
        return s;
    }

    private String categoryName(Ware w) {
        for (Catalogue.Category c : cat.categories) for (Catalogue.Category t : c.types) if (t.id.equals(w.category)) return c.name + t.name;
        return "";
    }

    /** 版本号 latest 比应用的 current 新 */
    static boolean newer(String latest, String current) {
        String[] a = latest.split("\\."), b = current.split("\\.");
        try {
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
                if (x != y) return x > y;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    /** 排序 0 综合 1 销量 2 新品 3 价格升序 4 价格降序，每页 10 个，offset 是下一个的序号 */
    private Map<String, Object> paged(List<Ware> found, String sort, String offset, String listKey) {
        if ("1".equals(sort)) found.sort(Comparator.comparingInt((Ware w) -> -w.sold));
        if ("2".equals(sort)) found.sort(Comparator.comparing((Ware w) -> w.ware_id).reversed());
        if ("3".equals(sort)) found.sort(Comparator.comparingInt((Ware w) -> w.price));
        if ("4".equals(sort)) found.sort(Comparator.comparingInt((Ware w) -> -w.price));
        int from = offset.isEmpty() ? 0 : Integer.parseInt(offset);
        List<Object> tiles = new ArrayList<>();
        for (Ware w : page(found, from, PAGE)) tiles.add(tile(w));
        return map("code", 200, "msg", "", "offset", s(from + tiles.size()), listKey, tiles);
    }

    private Object ossAuth(Req r) {
        r.user();
        Map<String, Object> m = ok(), credentials = map("accessKeyId", "STS." + server.nextId(), "accessKeySecret", BackendServer.md5(server.nextId().getBytes()),
                "securityToken", BackendServer.md5(server.nextId().getBytes()), "bucketName", cat.settings.bucket, "endpoint", ORIGIN,
                "expiration", s(System.currentTimeMillis() + 3600000));
        // 模型的键名两种写法都给：camelCase 和 STS 的大写开头，也放一份在 data 下
        m.putAll(credentials);
        credentials.forEach((k, v) -> m.put(Character.toUpperCase(k.charAt(0)) + k.substring(1), v));
        m.put("data", credentials);
        return m;
    }

    private Object home(Req r) {
        User u = r.user;
        List<Object> navigation = new ArrayList<>(), banners = new ArrayList<>(), modules = new ArrayList<>();
        for (Map<String, String> n : cat.home.navigation) {
            navigation.add(map("id", n.get("id"), "name", n.get("name"), "url", BASE + n.get("url"), "banner", BASE + "img/nav/" + n.get("id") + ".png"));
        }
        for (Map<String, String> b : cat.home.banners) {
            Ware w = cat.ware(b.get("ware_id"));
            banners.add(map("type", b.get("type"), "activityId", b.get("activityId"), "name", b.get("name"), "ware_id", b.get("ware_id"),
                    "url", b.get("url").isEmpty() ? "" : BASE + b.get("url"), "sale_type", w == null ? "" : w.sale_type,
                    "banner", w == null ? BASE + "img/banner/" + b.get("activityId") + ".png" : banner(w)));
        }
        for (Catalogue.Module mod : cat.home.modules) {
            List<Object> tiles = new ArrayList<>();
            for (String id : mod.wares) if (onSale(cat.ware(id))) tiles.add(tile(cat.ware(id)));
            modules.add(map("id", mod.id, "style_type", mod.style_type, "name", mod.name, "icon", BASE + "img/module/" + mod.id + ".png", "wareListInfos", tiles));
        }
        return ok("data", map("cartCount", s(u == null ? 0 : Accounts.cartCount(u)), "countPaySuccess", s(u == null ? 0 : server.orders.paidCount(u)),
                "navigationInfos", navigation, "firstModuleInfo", banners, "moduleInfos", modules, "countrys", cat.countries,
                "selectedCountry", server.accounts.selected(r)));
    }

    /** 商品详情（maxCredits：一件商品的积分最多抵扣的金额，分）；登录用户同时记一条足迹 */
    private Object info(Req r) {
        Ware w = ware(r.get("id"));
        User u = r.user;
        if (u != null) {
            u.footprints.remove(w.ware_id);
            u.footprints.put(w.ware_id, server.now());
        }
        Map<String, Object> info = map("ware_id", w.ware_id, "title", w.title, "sale_type", w.sale_type, "price", s(w.price), "postage", s(cat.settings.freight),
                "cartCount", s(u == null ? 0 : Accounts.cartCount(u)), "status", w.status, "cover_urls", images(w, "c", 3), "rule_images", images(w, "r", 1),
                "location", w.location, "tax_postage_type", w.tax > 0 ? "1" : "0", "foreign_postage", "0",
                "isCollect", u != null && u.collects.containsKey(w.ware_id) ? "1" : "0", "sold_now", s(w.sold), "before_price", s(w.before_price),
                "time_to_end", s(Catalogue.timeToEnd(w)));
        Map<String, Object> last = w.comments.isEmpty() ? map() : w.comments.get(0);
        Map<String, Object> comments = map("count", s(w.comments.size()), "last_user", last.isEmpty() ? "" : "0".equals(last.get("is_anonymous")) ? "匿名用户" : last.get("nick_name"),
                "last_user_icon", last.getOrDefault("icon", ""), "content", last.getOrDefault("content", ""), "urls", last.getOrDefault("urls", ""),
                "date", last.getOrDefault("date", ""), "display_name", last.getOrDefault("display_name", ""));
        List<Object> recommand = new ArrayList<>();
        for (Ware o : cat.wares) {
            if (o != w && onSale(o) && recommand.size() < 4 && cat.topOf.get(o.category).equals(cat.topOf.get(w.category))) {
                recommand.add(map("purchased_uses", s(o.sold), "price", s(o.price), "title", o.title, "ware_id", o.ware_id, "banner", banner(o)));
            }
        }
        return ok("data", map("isSupportDelivery", Catalogue.delivers(w, server.accounts.countryEn(r)) ? "1" : "0", "wareTax", s(w.tax),
                "maxCredits", s(w.maxCredits * cat.settings.creditFen / 100), "wareInfo", info, "comments", comments,
                "detail", map("detail_images", images(w, "d", 3), "rule_images", images(w, "r", 1)), "recommand", recommand));
    }

    private static List<Object> images(Ware w, String kind, int n) {
        List<Object> list = new ArrayList<>();
        for (int i = 1; i <= n; i++) list.add(map("type", "image", "url", BASE + "img/ware/" + w.ware_id + "-" + kind + i + ".png"));
        return list;
    }

    /** 团购商品该用户还能买几件（限购减去已下单的），非团购为 0 */
    int limitLeft(User u, Ware w) {
        return Math.max(0, w.limit - (u == null ? 0 : server.orders.bought(u, w.ware_id)));
    }

    private Object norms(Req r) {
        Ware w = cat.ware(r.get("id"));
        if (w == null) throw new Fail(303, "商品规格错误");
        List<Object> style = new ArrayList<>();
        int stock = 0;
        for (Sku s : w.skus) {
            style.add(map("name", s.name, "attrJson", s.name, "skuId", s.skuId, "price", s(s.price), "stock", s(s.stock), "icon", icon(s)));
            stock += s.stock;
        }
        return ok("data", map("sale_type", w.sale_type, "limit", s(limitLeft(r.user, w)), "isShowLimit", "1".equals(w.sale_type) ? "1" : "0",
                "name", w.title, "icon", banner(w), "price", s(w.price), "count", s(stock),
                "isSupportDelivery", Catalogue.delivers(w, server.accounts.countryEn(r)) ? "1" : "0", "style", style));
    }

    private static List<String> newestFirst(Map<String, Long> times) {
        List<String> ids = new ArrayList<>(times.keySet());
        ids.sort(Comparator.comparingLong((String id) -> -times.get(id)));
        return ids;
    }

    /** 收藏，新的在前；游标 time 是上一页最后一个的收藏时间 */
    private Object collects(Req r) {
        User u = r.user();
        String time = r.get("time");
        List<Object> wares = new ArrayList<>();
        for (String id : newestFirst(u.collects)) {
            if (wares.size() == PAGE || !time.isEmpty() && u.collects.get(id) >= Long.parseLong(time)) continue;
            Ware w = cat.ware(id);
            wares.add(map("ware_id", id, "title", w.title, "sale_type", w.sale_type, "price", w.price, "banner", banner(w), "status", w.status));
            time = s(u.collects.get(id));
        }
        return ok("data", map("time", time, "wares", wares));
    }

    /** 把一个 SKU 的购物车数量设为 total：检查上架、库存和限购 */
    private void putLine(User u, Sku s, int total) {
        Ware w = s.ware;
        if (!onSale(w)) throw new Fail(9999, "商品已下架");
        if (total > s.stock) throw new Fail(9999, "库存不足");
        int sameWare = total;
        for (Sku o : w.skus) if (o != s) sameWare += u.cart.getOrDefault(o.skuId, 0);
        if ("1".equals(w.sale_type) && sameWare > limitLeft(u, w)) throw new Fail(9999, "超出限购数量");
        u.cart.put(s.skuId, total);
    }

    private Object editCart(Req r) {
        User u = r.user();
        List<Map<String, String>> style = GSON.fromJson(r.get("style"), new TypeToken<List<Map<String, String>>>() {}.getType());
        for (Map<String, String> e : style) {
            String from = e.get("sku_id"), to = e.getOrDefault("change_sku_id", "").isEmpty() ? from : e.get("change_sku_id");
            Integer old = u.cart.get(from);
            if (old == null) throw new Fail(9999, "购物车中没有该商品");
            Sku target = sku(e.get("id"), to);
            int count = Integer.parseInt(e.get("join_count"));
            if (count <= 0) throw new Fail(9999, "数量错误");
            if (to.equals(from)) {
                putLine(u, target, count);
                continue;
            }
            // 换规格：移到新的 SKU，与那一行合并
            u.cart.remove(from);
            try {
                putLine(u, target, count + u.cart.getOrDefault(to, 0));
            } catch (Fail f) {
                u.cart.put(from, old);
                throw f;
            }
        }
        return ok();
    }

    /** 购物车：在售的按仓库分组放 data，下架的放 failedData */
    private Object cart(Req r) {
        User u = r.user();
        Map<String, List<Object>> data = new LinkedHashMap<>(), failed = new LinkedHashMap<>();
        Map<String, List<Object>> attrs = new HashMap<>();
        for (Map.Entry<String, Integer> line : u.cart.entrySet()) {
            Sku s = cat.skus.get(line.getKey());
            Ware w = s.ware;
            String activity = onSale(w) ? w.location : "失效商品";
            List<Object> attr = attrs.get(activity + "|" + w.ware_id);
            if (attr == null) {
                attrs.put(activity + "|" + w.ware_id, attr = new ArrayList<>());
                (onSale(w) ? data : failed).computeIfAbsent(activity, k -> new ArrayList<>())
                        .add(map("ware_id", w.ware_id, "sale_type", w.sale_type, "limit", s(limitLeft(u, w)), "status", w.status, "dataAttr", attr));
            }
            attr.add(map("joinCount", s(line.getValue()), "stock", s(s.stock), "skuId", s.skuId, "norms", s.name, "wareName", w.title,
                    "price", s(s.price), "icon", icon(s), "attrJson", s.name));
        }
        List<Object> recommand = new ArrayList<>();
        for (Ware w : cat.wares) {
            if (onSale(w) && recommand.size() < 4 && w.skus.stream().noneMatch(s -> u.cart.containsKey(s.skuId))) {
                recommand.add(map("wareName", w.title, "price", s(w.price), "image", banner(w), "wareId", w.ware_id, "count", s(w.sold)));
            }
        }
        return ok("data", groups(data), "failedData", groups(failed), "recommandWare", recommand);
    }

    private static List<Object> groups(Map<String, List<Object>> byActivity) {
        List<Object> list = new ArrayList<>();
        byActivity.forEach((activity, wares) -> list.add(map("activity", activity, "dataWares", wares)));
        return list;
    }

    /** getDomainName 给出的网页：商品链接通过 JS 桥（yy://call/<handler>?data=...）调用 jumpToGoodsDetail 和 addToShopcart */
    String html(String name) {
        Catalogue.Page p = cat.pages.get(name);
        if (p == null) return null;
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(p.title).append("</title></head><body><h3>").append(p.title).append("</h3><p>").append(p.text).append("</p><ul>");
        for (String id : p.wares) {
            Ware w = cat.ware(id);
            String data = BackendServer.enc(GSON.toJson(map("commodityId", w.ware_id, "sale_type", w.sale_type)));
            html.append("<li><img src=\"").append(banner(w)).append("\" width=\"60\" height=\"60\"> ").append(w.title).append(" ￥").append(money(w.price))
                    .append(" <a href=\"yy://call/jumpToGoodsDetail?data=").append(data).append("\">查看详情</a>")
                    .append(" <a href=\"yy://call/addToShopcart?data=").append(data).append("\">加入购物车</a></li>");
        }
        return html.append("</ul></body></html>").toString();
    }
}
