/*
 * Backend replacement (stubs/server): the catalogue, read from catalogue.json (class path
 * server/catalogue.json, else stubs/server/catalogue.json under the working directory). Stock and
 * sales counts change as orders are placed and paid; every server instance loads its own copy.
 */
package server;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static server.BackendServer.BASE;
import static server.BackendServer.map;

class Catalogue {
    static class Settings {
        String version, bucket, rateId, rateValue, rateIdC2U, rateValueC2U;
        int forceUpdate, payMinutes, freight, freeFreightFrom, creditFen;
        Map<String, String> wechat;
        Map<String, Integer> online;
        Accounts.Address returnAddress;
    }

    static class Country {
        String en, ch;
    }

    static class Category {
        String id, name, icon;
        List<Category> types;
    }

    static class Ware {
        String ware_id, title, en, category, sale_type, status, location;
        int price, before_price, maxCredits, sold, limit, groupDays, joined, tax;
        List<String> countries;
        List<Sku> skus;
        transient long endsAt;
        /** 评价，新的在前 */
        transient List<Map<String, Object>> comments = new ArrayList<>();
    }

    static class Sku {
        String skuId, name;
        int price, stock;
        transient Ware ware;
    }

    static class Module {
        String id, style_type, name;
        List<String> wares;
    }

    static class Home {
        List<Map<String, String>> navigation, banners;
        List<Module> modules;
    }

    static class Page {
        String title, text;
        List<String> wares;
    }

    static class SeedComment {
        String ware_id, nick_name, content, display_name, reply;
        int star, days;
        boolean anonymous;
    }

    Settings settings;
    List<Country> countries;
    List<Category> categories;
    Home home;
    List<Map<String, String>> hotKeys;
    Map<String, Page> pages;
    List<Ware> wares;
    List<SeedComment> comments;
    /** 预置账号（password 为明文，载入时换成 MD5） */
    List<Accounts.User> users;
    transient Map<String, Ware> byId = new HashMap<>();
    transient Map<String, Sku> skus = new HashMap<>();
    transient Map<String, String> topOf = new HashMap<>();

    static Catalogue load() {
        try (InputStream in = Catalogue.class.getResourceAsStream("/server/catalogue.json");
             Reader reader = in != null ? new InputStreamReader(in, StandardCharsets.UTF_8)
                     : Files.newBufferedReader(Paths.get("stubs/server/catalogue.json"), StandardCharsets.UTF_8)) {
            Catalogue c = BackendServer.GSON.fromJson(reader, Catalogue.class);
            c.index();
            return c;
        } catch (Exception e) {
            throw new IllegalStateException("catalogue.json not readable", e);
        }
    }

    private void index() {
        long now = System.currentTimeMillis();
        for (Category c : categories) {
            c.icon = BASE + "img/cat/" + c.id + ".png";
            for (Category t : c.types) {
                t.icon = BASE + "img/cat/" + t.id + ".png";
                topOf.put(t.id, c.id);
            }
        }
        for (Ware w : wares) {
            byId.put(w.ware_id, w);
            w.endsAt = now + w.groupDays * 86400000L;
            for (Sku s : w.skus) {
                s.ware = w;
                skus.put(s.skuId, s);
            }
        }
        for (int i = 0; i < comments.size(); i++) {
            SeedComment s = comments.get(i);
            List<Object> replies = new ArrayList<>();
            String date = String.valueOf(now - s.days * 86400000L);
            if (s.reply != null) replies.add(map("nick_name", "商家回复", "content", s.reply, "date", date, "icon", ""));
            Map<String, Object> c = map("comment_id", "S" + i, "orders_id", "",
                    "display_name", s.display_name, "nick_name", s.nick_name, "icon", BASE + "img/user/" + s.nick_name.hashCode() + ".png",
                    "urls", "", "content", s.content, "date", date,
                    "is_anonymous", s.anonymous ? "0" : "1", "star", s.star, "subComments", replies);
            byId.get(s.ware_id).comments.add(c);
        }
    }

    Ware ware(String id) {
        return byId.get(id);
    }

    /** 属于该商品的 SKU，否则 null */
    Sku sku(String wareId, String skuId) {
        Sku s = skus.get(skuId);
        return s != null && s.ware.ware_id.equals(wareId) ? s : null;
    }

    static String banner(Ware w) {
        return BASE + "img/ware/" + w.ware_id + ".png";
    }

    static String icon(Sku s) {
        return BASE + "img/sku/" + s.skuId + ".png";
    }

    /** 团购剩余毫秒，非团购为 0 */
    static long timeToEnd(Ware w) {
        return "1".equals(w.sale_type) ? Math.max(0, w.endsAt - System.currentTimeMillis()) : 0;
    }

    /** 商品能否送到该国家（英文名） */
    static boolean delivers(Ware w, String countryEn) {
        return w.countries == null || w.countries.contains(countryEn);
    }

    Country country(String name) {
        for (Country c : countries) if (c.en.equals(name) || c.ch.equals(name)) return c;
        return null;
    }

    /** 列表里的一个商品（WareListInfosModel） */
    static Map<String, Object> tile(Ware w) {
        return map("ware_id", w.ware_id, "title", w.title, "sale_type", w.sale_type, "price", String.valueOf(w.price),
                "before_price", String.valueOf(w.before_price), "banner", banner(w), "purchased_uses", String.valueOf(w.sold),
                "joined_users", String.valueOf(w.joined), "time_to_end", timeToEnd(w));
    }
}
