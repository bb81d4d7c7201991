/*
 * Backend replacement (stubs/server): accounts. Sms codes (printed on the console, since texting
 * is not rebuilt), register, login by phone and password hash, by WeChat / Facebook id and by
 * points account (password sent through the app's utils/Crypto cipher), tokens, password and phone
 * changes, third-party binding, profile, feedback, the selected country and the addresses.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import server.BackendServer.Api;
import server.BackendServer.Fail;
import server.BackendServer.Req;

import static server.BackendServer.GSON;
import static server.BackendServer.map;
import static server.BackendServer.md5;
import static server.BackendServer.ok;

class Accounts {
    static class Address {
        String address = "", addressId = "", cellphone = "", city = "", country = "", district = "", province = "", receiverName = "";
        int isDefault = 1;
        transient long created;

        String full() {
            return country + province + city + district + address;
        }
    }

    static class User {
        String id, countryCode = "", cellphone = "", password = "", nickName = "", sex = "3", birthday = "", icon = "", wx = "", fb = "";
        /** 积分账号（userType 1）：账号名和明文密码 */
        String pointAccount, pointPassword;
        int userType;
        /** 积分余额，单位 1/100 积分 */
        long credits;
        transient Catalogue.Country country;
        transient List<Address> addresses = new ArrayList<>();
        /** 购物车 skuId -> 数量；收藏、足迹 ware_id -> 时间 */
        transient Map<String, Integer> cart = new LinkedHashMap<>();
        transient Map<String, Long> collects = new LinkedHashMap<>(), footprints = new LinkedHashMap<>();
        /** 支付单 snfId -> 锁定的积分 */
        transient Map<String, Long> locks = new HashMap<>();
        /** 积分流水（积分服务的 statement 条目），旧的在前 */
        transient List<Map<String, Object>> creditLog = new ArrayList<>();
    }

    private static class Sms {
        String code;
        long expires;
    }

    private final BackendServer server;
    private final Catalogue cat;
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Sms> codes = new HashMap<>();
    /** 手机号|type -> 最近的验证码（给测试读） */
    final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Catalogue.Country> deviceCountries = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    Accounts(BackendServer server) {
        this.server = server;
        this.cat = server.catalogue;
        for (User u : cat.users) {
            u.id = server.nextId();
            u.password = u.password.isEmpty() ? "" : md5(u.password.getBytes(StandardCharsets.UTF_8));
            u.userType = u.pointAccount != null ? 1 : 0;
            users.add(u);
        }
    }

    void routes(Map<String, Api> api) {
        api.put("sendSms", this::sendSms);
        api.put("register/register", this::register);
        api.put("login/login", this::login);
        api.put("login/exitLogin", r -> {
            tokens.remove(r.header("token"), r.user());
            return ok();
        });
        api.put("login/forgetPassword", r -> {
            User u = byPhone(r.get("countryCode"), r.get("cellphone"));
            if (u == null) throw new Fail(9200, "用户不存在");
            checkSms(r.get("countryCode"), r.get("cellphone"), 2, r.get("authCode"));
            u.password = password(r.get("password"));
            return ok();
        });
        api.put("accountManage/modifyLoginPwdByMobile", r -> {
            User u = r.user();
            if (!u.cellphone.equals(r.get("cellphone"))) throw new Fail(9999, "不是当前账号的手机号");
            checkSms(r.get("countryCode"), r.get("cellphone"), 4, r.get("authCode"));
            u.password = password(r.get("password"));
            return ok();
        });
        api.put("accountManage/modifyLoginPwdByPwd", r -> {
            User u = r.user();
            if (u.password.isEmpty() || !u.password.equalsIgnoreCase(r.get("oldPassword"))) throw new Fail(208, "原密码错误");
            if (!r.get("newPassword").equals(r.get("newPasswordAgain"))) throw new Fail(207, "两次输入的密码不一致");
            u.password = password(r.get("newPassword"));
            return ok();
        });
        api.put("accountManage/modifyLoginMobile", r -> {
            User u = r.user();
            if (byPhone(r.get("countryCode"), r.get("cellphone")) != null) throw new Fail(204, "手机号已注册");
            checkSms(r.get("countryCode"), r.get("cellphone"), 5, r.get("authCode"));
            u.countryCode = r.get("countryCode");
            u.cellphone = r.get("cellphone");
            return ok();
        });
        api.put("accountManage/modifyThirdAccount", r -> {
            User u = r.user();
            String channel = r.get("channelType"), union = r.get("unionId");
            if (!"1".equals(channel) && !"2".equals(channel)) throw new Fail(9999, "参数错误");
            User bound = union.isEmpty() ? null : byUnion(channel, union);
            if (bound != null && bound != u) throw new Fail(9999, "该账号已绑定其他用户");
            if ("1".equals(channel)) u.wx = union;
            else u.fb = union;
            return ok();
        });
        api.put("modifyPersonData", r -> {
            User u = r.user();
            String nick = r.get("nickName");
            for (User x : users) if (x != u && !nick.isEmpty() && nick.equals(x.nickName)) throw new Fail(206, "昵称已存在");
            if (!nick.isEmpty()) u.nickName = nick;
            if (!r.get("sex").isEmpty()) u.sex = r.get("sex");
            if (!r.get("birthday").isEmpty()) u.birthday = r.get("birthday");
            if (!r.get("icon").isEmpty()) u.icon = r.get("icon");
            return ok();
        });
        api.put("feedback", r -> {
            r.user();
            if (r.get("content").isEmpty()) throw new Fail(9999, "请填写反馈内容");
            feedback.add(r.user.id + ": " + r.get("content"));
            return ok();
        });
        api.put("address/setCountry", r -> {
            Catalogue.Country sent = GSON.fromJson(r.get("country"), Catalogue.Country.class);
            Catalogue.Country c = sent == null ? null : cat.country(sent.en);
            if (c == null) throw new Fail(9999, "不支持的国家或地区");
            if (r.user != null) r.user.country = c;
            deviceCountries.put(r.header("device-id"), c);
            return ok();
        });
        api.put("address/list", r -> {
            User u = r.user();
            List<Address> list = new ArrayList<>(u.addresses);
            Catalogue.Country c = cat.country(r.get("country"));
            if (c != null && list.stream().anyMatch(a -> cat.country(a.country) == c)) list.removeIf(a -> cat.country(a.country) != c);
            list.sort(Comparator.comparingInt((Address a) -> -a.isDefault).thenComparingLong(a -> -a.created));
            return ok("data", list);
        });
        api.put("address/set", this::setAddress);
        api.put("address/setDefault", r -> {
            makeDefault(r.user(), address(r.user(), r.get("addressId")));
            return ok();
        });
        api.put("address/del", r -> {
            User u = r.user();
            Address a = address(u, r.get("addressId"));
            u.addresses.remove(a);
            if (a.isDefault == 2 && !u.addresses.isEmpty()) makeDefault(u, u.addresses.get(u.addresses.size() - 1));
            return ok();
        });
    }

    /** token 有效且 customer-id 为空或相符时的用户 */
    User byToken(String token, String customerId) {
        User u = token == null ? null : tokens.get(token);
        return u != null && (customerId == null || customerId.isEmpty() || customerId.equals(u.id)) ? u : null;
    }

    private User byPhone(String countryCode, String cellphone) {
        for (User u : users) if (!cellphone.isEmpty() && u.cellphone.equals(cellphone) && u.countryCode.equals(countryCode)) return u;
        return null;
    }

    private User byUnion(String channel, String unionId) {
        for (User u : users) if (unionId.equals("1".equals(channel) ? u.wx : u.fb)) return u;
        return null;
    }

    private Object sendSms(Req r) {
        String cc = r.get("countryCode"), phone = r.get("cellphone");
        int type = r.num("type");
        User owner = byPhone(cc, phone);
        if (phone.isEmpty() || type < 1 || type > 5) throw new Fail(9999, "参数错误");
        if ((type == 2 || type == 4) && owner == null) throw new Fail(9200, "用户不存在");
        if (type == 4 && owner != r.user()) throw new Fail(9999, "不是当前账号的手机号");
        if (type == 5) {
            r.user();
            if (owner != null) throw new Fail(204, "手机号已注册");
        }
        Sms sms = new Sms();
        sms.code = String.format("%06d", random.nextInt(1000000));
        sms.expires = System.currentTimeMillis() + 5 * 60000;
        codes.put(cc + "|" + phone + "|" + type, sms);
        lastCodes.put(phone + "|" + type, sms.code);
        System.out.println("[backend replacement] sms code for +" + cc + " " + phone + " (type " + type + "): " + sms.code);
        return ok();
    }

    /** 验证码只能用一次：错了 201，过期 202 */
    private void checkSms(String countryCode, String cellphone, int type, String code) {
        String key = countryCode + "|" + cellphone + "|" + type;
        Sms sms = codes.get(key);
        if (sms == null || !sms.code.equals(code)) throw new Fail(201, "验证码错误");
        codes.remove(key);
        if (sms.expires < System.currentTimeMillis()) throw new Fail(202, "验证码已过期");
    }

    /** 客户端发来的密码是 MD5 的十六进制串 */
    private static String password(String md5Hex) {
        if (!md5Hex.matches("[0-9a-fA-F]{32}")) throw new Fail(207, "密码设置错误");
        return md5Hex.toLowerCase();
    }

    private Object register(Req r) {
        String cc = r.get("countryCode"), phone = r.get("cellphone"), channel = r.get("channelType"), union = r.get("unionId");
        String psw = password(r.get("password"));
        User u = byPhone(cc, phone);
        if (channel.isEmpty()) {
            if (u != null) throw new Fail(204, "手机号已注册");
        } else {
            if (!"1".equals(channel) && !"2".equals(channel) || union.isEmpty()) throw new Fail(9999, "参数错误");
            if (byUnion(channel, union) != null) throw new Fail(9999, "该账号已绑定其他手机号");
            if (u != null && !u.password.equals(psw)) throw new Fail(208, "密码错误");
        }
        // 其他检查都通过后才用掉验证码，填错密码等可以用同一个验证码重试
        checkSms(cc, phone, 1, r.get("authCode"));
        if (u == null) {
            u = new User();
            u.id = server.nextId();
            u.countryCode = cc;
            u.cellphone = phone;
            u.password = psw;
            u.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            users.add(u);
        }
        if ("1".equals(channel)) u.wx = union;
        else if ("2".equals(channel)) u.fb = union;
        return ok("data", profile(u));
    }

    private Object login(Req r) {
        String channel = r.get("channelType"), union = r.get("unionId");
        User u = null;
        switch (channel) {
            case "":
                u = byPhone(r.get("countryCode"), r.get("cellphone"));
                if (u == null) throw new Fail(9200, "用户不存在");
                if (u.password.isEmpty() || !u.password.equalsIgnoreCase(r.get("password"))) throw new Fail(208, "密码错误");
                break;
            case "1":
            case "2":
                u = union.isEmpty() ? null : byUnion(channel, union);
                if (u == null) throw new Fail(209, "该账号尚未绑定手机号");
                break;
            case "3":
                for (User x : users) if (!union.isEmpty() && union.equals(x.pointAccount)) u = x;
                if (u == null) throw new Fail(209, "积分账号未注册");
                if (!u.pointPassword.equals(decrypt(r.get("password")))) throw new Fail(208, "密码错误");
                break;
            default:
                throw new Fail(9999, "参数错误");
        }
        return ok("data", profile(u));
    }

    /** 登录 / 注册的 data：新的 token 和用户资料；积分账号的 cellphone 是积分账号名 */
    private Map<String, Object> profile(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return map("sex", u.sex, "token", token, "password", md5(("im" + u.id).getBytes(StandardCharsets.UTF_8)), "nickName", u.nickName,
                "cellphone", u.pointAccount != null ? u.pointAccount : u.cellphone, "customer_id", u.id, "birthday", u.birthday,
                "countryCode", u.countryCode, "icon", u.icon, "wx_unionid", u.wx, "facebook_unionid", u.fb, "userType", u.userType,
                "shoppingCartCount", cartCount(u));
    }

    /** utils/Crypto 的逆运算：AES/ECB/PKCS5Padding，密钥是 config.xml 里 points_cipher_key 的 UTF-8 字节，密文 Base64 */
    private static String decrypt(String text) {
        try {
            String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/config.xml")), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("<string name=\"points_cipher_key\"[^>]*>([^<]*)</string>").matcher(xml);
            if (!m.find()) return null;
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(m.group(1).getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static int cartCount(User u) {
        int n = 0;
        for (int c : u.cart.values()) n += c;
        return n;
    }

    /** 用户选的国家：登录用户的，否则这台设备的；都没有时 null */
    Catalogue.Country selected(Req r) {
        if (r.user != null && r.user.country != null) return r.user.country;
        return deviceCountries.get(r.header("device-id"));
    }

    /** 配送国家（英文名）：选的国家，否则请求头 des-country，否则 China */
    String countryEn(Req r) {
        Catalogue.Country c = selected(r);
        return c != null ? c.en : r.header("des-country").isEmpty() ? "China" : r.header("des-country");
    }

    Address address(User u, String id) {
        for (Address a : u.addresses) if (a.addressId.equals(id)) return a;
        throw new Fail(9999, "地址不存在");
    }

    Address defaultAddress(User u) {
        for (Address a : u.addresses) if (a.isDefault == 2) return a;
        return u.addresses.isEmpty() ? null : u.addresses.get(0);
    }

    private static void makeDefault(User u, Address d) {
        for (Address a : u.addresses) a.isDefault = a == d ? 2 : 1;
    }

    private Object setAddress(Req r) {
        User u = r.user();
        boolean create = r.get("addressId").isEmpty();
        if (r.get("receiverName").isEmpty() || r.get("cellphone").isEmpty() || r.get("address").isEmpty() || cat.country(r.get("country")) == null) {
            throw new Fail(9999, "请填写完整的收货地址");
        }
        Address a = create ? new Address() : address(u, r.get("addressId"));
        a.receiverName = r.get("receiverName");
        a.cellphone = r.get("cellphone");
        a.country = r.get("country");
        a.province = r.get("province");
        a.city = r.get("city");
        a.district = r.get("district");
        a.address = r.get("address");
        if (create) {
            a.addressId = server.nextId();
            a.created = server.now();
            u.addresses.add(a);
        }
        // 只有一个默认地址：勾选了默认，或别的地址都不是默认时
        if (r.num("isDefault") == 2 || u.addresses.stream().noneMatch(x -> x != a && x.isDefault == 2)) makeDefault(u, a);
        else a.isDefault = 1;
        return ok("addressId", a.addressId);
    }
}
