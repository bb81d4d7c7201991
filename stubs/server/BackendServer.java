/*
 * Backend replacement (stubs/server): a small working stand-in for the app's own backend, which
 * cannot be had. The JDK's HTTP server on 127.0.0.1 answers the app's API (utils/network/
 * NetAPIService, form POSTs under /api/), the URLs that getDomainName hands out (web pages, the
 * credits service), the apk of check_update, the Aliyun OSS objects at the endpoint aliOSSAuth
 * returns, the placeholder images the catalogue names, the system messages for the IM
 * replacement, and its own hooks for tests (sms codes, shipping, the seller's refund steps).
 * State lives in memory; the catalogue comes from catalogue.json beside this file.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {
    /** 端口设置；0 = 任一空闲端口 */
    public static final String PORT_PROPERTY = "zerodiners.server.port";
    /** 响应里的地址都以它开头，发送时换成 "http://" + 请求的 Host（服务器自己的地址） */
    static final String ORIGIN = "{origin}";
    static final String BASE = ORIGIN + "/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    interface Api {
        Object call(Req r) throws Exception;
    }

    /** 业务错误：HTTP 200，{"code":code,"msg":msg} */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** 一次接口请求：表单字段、请求头、当前用户 */
    static class Req {
        final Map<String, String> form;
        final HttpExchange ex;
        final Accounts.User user;

        Req(Map<String, String> form, HttpExchange ex, Accounts.User user) {
            this.form = form;
            this.ex = ex;
            this.user = user;
        }

        /** 缺少的字段当作 "" */
        String get(String key) {
            String v = form.get(key);
            return v == null ? "" : v.trim();
        }

        int num(String key) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                throw new Fail(9999, "参数错误: " + key);
            }
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        /** 需要登录的接口用它取用户，未登录或 token 失效返回 9500 */
        Accounts.User user() {
            if (user == null) throw new Fail(9500, "请先登录");
            return user;
        }
    }

    private long lastTime;
    private long seq = 1000;
    final Catalogue catalogue = Catalogue.load();
    final Accounts accounts = new Accounts(this);
    final Shop shop = new Shop(this);
    final Orders orders = new Orders(this);
    private final Map<String, Api> api = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;

    private BackendServer(int port) throws IOException {
        accounts.routes(api);
        shop.routes(api);
        orders.routes(api);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-replacement");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** 在 127.0.0.1:port 启动（0 = 空闲端口） */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** 在设置的端口启动：系统属性 zerodiners.server.port，默认 8080 */
    public static BackendServer start() {
        return start(Integer.getInteger(PORT_PROPERTY, 8080));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** 应用的 base URL（zerodiners.base.url 要设成它） */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** 最近一次发给该手机号、该用途（sendSms 的 type）的验证码，没有时为 null */
    public synchronized String smsCode(String cellphone, int type) {
        return accounts.lastCodes.get(cellphone + "|" + type);
    }

    /** 卖家发货：订单 30 -> 40；订单不在待发货时返回 false */
    public synchronized boolean ship(String orderId) {
        return orders.ship(orderId);
    }

    /** 卖家处理退款的下一步（同意 / 审核 / 退款到账）；没有可走的下一步时返回 false */
    public synchronized boolean advanceRefund(String refundId) {
        return orders.advance(refundId);
    }

    public static void main(String[] args) {
        BackendServer server = start();
        System.out.println("ZeroDiners backend replacement: " + server.url());
    }

    /** 严格递增的毫秒时间，用作时间游标不会重复 */
    synchronized long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    synchronized String nextId() {
        return String.valueOf(++seq);
    }

    static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 200);
        m.put("msg", "");
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (text == null || text.isEmpty()) return m;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            String host = ex.getRequestHeaders().getFirst("Host");
            String origin = "http://" + (host != null ? host : "127.0.0.1:" + port());
            int api = path.indexOf("/api/");
            synchronized (this) {
                if (api >= 0) {
                    json(ex, origin, callApi(path.substring(api + 5), form, ex));
                } else if (path.startsWith("/img/")) {
                    send(ex, 200, "image/png", png(path));
                } else if (path.startsWith("/apk/")) {
                    byte[] apk = new byte[4096];
                    for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
                    send(ex, 200, "application/vnd.android.package-archive", apk);
                } else if (path.startsWith("/page/")) {
                    String html = path.equals("/page/logistics") ? orders.logistics(form.getOrDefault("orderId", "")) : shop.html(path.substring(6));
                    send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null ? "not found" : html.replace(ORIGIN, origin)).getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/credits/balance") || path.equals("/credits/statement")) {
                    String auth = ex.getRequestHeaders().getFirst("Authorization");
                    Accounts.User u = accounts.byToken(auth == null ? "" : auth.replaceFirst("^Bearer ", ""), "");
                    if (u == null) send(ex, 401, "application/json", "{\"errors\":[\"unauthorized\"]}".getBytes(StandardCharsets.UTF_8));
                    else json(ex, origin, orders.credits(path.substring(9), u, form));
                } else if (path.startsWith("/stub/")) {
                    json(ex, origin, hook(path.substring(6), form));
                } else {
                    oss(ex, path, body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object callApi(String name, Map<String, String> form, HttpExchange ex) {
        Api a = api.get(name);
        try {
            if (a == null) throw new Fail(9999, "未知接口 " + name);
            Req r = new Req(form, ex, accounts.byToken(ex.getRequestHeaders().getFirst("token"), ex.getRequestHeaders().getFirst("customer-id")));
            return a.call(r);
        } catch (Fail f) {
            return map("code", f.code, "msg", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return map("code", 9999, "msg", "参数错误");
        }
    }

    /** 替代品自己的接口：测试和手动运行用（发货、退款处理、验证码、给 IM 替代品的系统消息） */
    private Object hook(String name, Map<String, String> q) {
        String id = q.getOrDefault("orderId", q.getOrDefault("refundId", ""));
        switch (name) {
            case "sms":
                return map("smsCode", smsCode(q.getOrDefault("cellphone", ""), Integer.parseInt(q.getOrDefault("type", "1"))));
            case "order/ship":
                return ship(id) ? ok() : map("code", 9999, "msg", "订单不在待发货状态");
            case "refund/advance":
                return advanceRefund(id) ? ok() : map("code", 9999, "msg", "退款没有可处理的下一步");
            case "im/messages":
                return map("messages", orders.messages(q.getOrDefault("userId", ""), Long.parseLong(q.getOrDefault("after", "0"))));
            default:
                return map("code", 9999, "msg", "unknown");
        }
    }

    /** OSS 对象：IP 端点用路径 /<bucket>/<key>，其他主机名用 /<key> */
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> objectTypes = new HashMap<>();

    /**
     * Unlike Aliyun OSS, which checks the request signature in the Authorization header unless the
     * bucket allows anonymous access, this stub never reads that header and accepts any PUT.
     */
    private void oss(HttpExchange ex, String path, byte[] body) throws IOException {
        String key = path.substring(1);
        String bucket = catalogue.settings.bucket + "/";
        if (key.startsWith(bucket)) key = key.substring(bucket.length());
        String method = ex.getRequestMethod();
        if ("PUT".equals(method)) {
            objects.put(key, body);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            objectTypes.put(key, type == null ? "application/octet-stream" : type);
            ex.getResponseHeaders().set("ETag", "\"" + md5(body).toUpperCase() + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", nextId());
            send(ex, 200, null, new byte[0]);
        } else if (objects.containsKey(key) && ("GET".equals(method) || "HEAD".equals(method))) {
            ex.getResponseHeaders().set("ETag", "\"" + md5(objects.get(key)).toUpperCase() + "\"");
            send(ex, 200, objectTypes.get(key), "HEAD".equals(method) ? null : objects.get(key));
        } else {
            // Any method other than PUT, GET or HEAD, DELETE included, gets this NoSuchKey 404
            // here and the stored object stays in place, whereas Aliyun OSS removes the object on
            // a DELETE.
            send(ex, 404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message><RequestId>"
                    + nextId() + "</RequestId><HostId>127.0.0.1</HostId></Error>").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** 占位图：按图片路径取一种颜色的纯色 PNG */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int x = 0; x < 120; x++) for (int y = 0; y < 120; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, String origin, Object reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).replace(ORIGIN, origin).getBytes(StandardCharsets.UTF_8));
    }

    /** body 为 null 时只回响应头（HEAD） */
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static <T> List<T> page(List<T> list, int from, int size) {
        return list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()));
    }
}
