package com.fenrevex.zerodiners;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.AdapterView;

import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.activity.login.LoginActivity;
import com.fenrevex.zerodiners.utils.SpManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import server.BackendServer;

/**
 * Base of the job tests: each test is a fresh start of the app on a device (Device) against its own backend
 * replacement on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer server;
    protected Device device;

    @Before
    public void startBackendAndDevice() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("zerodiners.base.url", server.url());
        freshProcess();
        device = new Device();
    }

    @After
    public void stopDeviceAndBackend() {
        device.close();
        server.stop();
    }

    /** The app's static state, as a new process has it (Robolectric keeps loaded classes between tests). */
    private static void freshProcess() throws Exception {
        set("com.fenrevex.zerodiners.utils.SpManager", "instance", null);
        // the country keys, as SpManager makes them when it loads: from the stored login phone
        String phone = SpManager.getInstance().getString(SpManager.LOGINPHONE, "");
        SpManager.KEY_COUNTRY = "COUNTRY" + phone;
        SpManager.KEY_COUNTRY_CH = "COUNTRY_CH" + phone;
        SpManager.KEY_COUNTRY_LIST = "COUNTRY_LIST" + phone;
        set("com.fenrevex.zerodiners.utils.FragmentFactory", "mFragmentMap", new HashMap<>());
        set("com.fenrevex.zerodiners.utils.ResourceUtil", "instance", null);
        set("com.fenrevex.zerodiners.utils.im.AliKeyUtilHelper", "userID", null);
        set("com.fenrevex.zerodiners.utils.im.AliKeyUtilHelper", "mIMKit", null);
        set("cn.udesk.UdeskSDKManager", "sInstance", null);
        set("com.fenrevex.zerodiners.utils.OssUtils", "liOSSAuthModel", null);
        Method tearDown = Class.forName("com.bumptech.glide.Glide").getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    /** The system ends the app's process while it is in the background, and the user comes back to it. */
    protected void processEndsAndUserReturns() {
        device.processEndsAndUserReturns(() -> {
            try {
                freshProcess();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Points the app at a server that answers every request with that HTTP status and body; stop it at the end. */
    protected HttpServer serverAnswering(int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", ex -> {
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        failing.start();
        System.setProperty("zerodiners.base.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        return failing;
    }

    private static void set(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The seed account of the backend replacement. */
    protected static final String PHONE = "13800000000";
    protected static final String PASSWORD = "abc123";

    /** Starts the app and logs in with the seed account through the login screen; ends on MainActivity. */
    protected void startLoggedIn() {
        startApp();
        device.start(new Intent(device.top(), LoginActivity.class));
        logIn();
        if (!(device.top() instanceof MainActivity)) {
            throw new AssertionError("login did not end on MainActivity:\n" + device.tree());
        }
    }

    /** Fills in the login screen that the app shows with the seed account and logs in; ends when that screen has gone. */
    protected void logIn() {
        device.type("edit_area_code", "86");
        device.type("ed_phone", PHONE);
        device.type("ed_psw", PASSWORD);
        device.click("tv_login");
        if (!device.waitFor(() -> !(device.top() instanceof LoginActivity), 10000)) {
            throw new AssertionError("login did not end:\n" + device.tree());
        }
    }

    /** Starts the app past its first-use guide pages, as on any later start; ends on MainActivity with the home tab filled. */
    protected void startApp() {
        SpManager.getInstance().putBoolean(SpManager.FIRST_TIME_USE, false);
        device.launch();
        device.idle(1500);
        // the home tab's pages and its list come from the backend
        device.waitFor(() -> device.find("elistview") instanceof AdapterView && ((AdapterView<?>) device.find("elistview")).getCount() > 1, 10000);
    }

    /** POSTs the form (name, value, ...) to the backend's API path as the logged-in app calls it; the JSON reply. */
    protected JsonObject api(String path, String... form) {
        return apiWithToken(SpManager.getInstance().getString(SpManager.TOKEN, ""), path, form);
    }

    /** The same call with that token (one that a log out has ended, or none). */
    protected JsonObject apiWithToken(String token, String path, String... form) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        return new JsonParser().parse(new String(request(server.url() + "api/" + path, token, body.toString()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /** Adds an address of the logged-in user through the backend (the address screens are another job's). */
    protected void addAddress(String country, String street, boolean isDefault) {
        api("address/set", "addressId", "", "receiverName", "张三", "cellphone", "+86 13900000000", "country", country,
                "province", "广东省", "city", "深圳市", "district", "南山区", "address", street, "isDefault", isDefault ? "2" : "1");
    }

    /**
     * Buys count of the sku with credits (1/100 points, 0 for none) at a new default address and pays it, as the app does
     * after a paid SDK answer (waitSellerConfirm); the order's id.
     */
    protected String buyAndPay(String wareId, String skuId, int count, long credits) {
        addAddress("中国大陆", "科技园 1 号", true);
        String item = "[{\"ware_id\":\"" + wareId + "\",\"sku_id\":\"" + skuId + "\",\"count\":\"" + count + "\",\"attrJson\":\"\"}]";
        JsonObject data = api("order/getOrderData", "condition", item, "addressId", "").getAsJsonObject("data");
        long cash = data.get("wareTax").getAsLong();
        for (JsonElement g : data.getAsJsonArray("commodityInfo")) {
            cash += g.getAsJsonObject().get("freight").getAsLong();
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("commodityData")) {
                cash += c.getAsJsonObject().get("price").getAsLong() * c.getAsJsonObject().get("joinCount").getAsLong();
            }
        }
        if (credits > 0) {
            cash -= data.get("useCredits2RMB").getAsLong() * credits / data.get("credits").getAsLong();
        }
        String address = data.getAsJsonObject("addressInfo").get("addressId").getAsString();
        JsonObject created = api("order/createOrder", "commodityInfo", "[{\"commodityInfo\":" + item + ",\"memo\":\"\"}]",
                "addressId", address, "payCash", String.valueOf(cash), "payCredits", String.valueOf(credits));
        String snfId = created.getAsJsonObject("result").get("snfId").getAsString();
        if (credits > 0) {
            api("pay/lockCredits", "snfId", snfId, "amount", String.valueOf(credits));
        }
        assertEquals(200, api("order/waitSellerConfirm", "snfId", snfId).get("code").getAsInt());
        return api("order/getOrderList", "type", "", "orderDate", "").getAsJsonArray("data").get(0).getAsJsonObject().get("orderId").getAsString();
    }

    /** The body at that URL, asked for as the logged-in app asks. */
    protected static byte[] fetch(String url) {
        return request(url, SpManager.getInstance().getString(SpManager.TOKEN, ""), null);
    }

    /** The body at that URL (a POST of the form, when there is one), asked for with the token and the logged-in user's customer-id. */
    private static byte[] request(String url, String token, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestProperty("token", token);
            c.setRequestProperty("Authorization", "Bearer " + token);
            c.setRequestProperty("customer-id", SpManager.getInstance().getString(SpManager.SHOPFRIENDUSERID, ""));
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
