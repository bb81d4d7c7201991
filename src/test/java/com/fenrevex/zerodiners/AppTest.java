package com.fenrevex.zerodiners;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.activity.login.LoginActivity;
import com.fenrevex.zerodiners.utils.SpManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
        set("com.fenrevex.zerodiners.utils.FragmentFactory", "mFragmentMap", new HashMap<>());
        set("com.fenrevex.zerodiners.utils.ResourceUtil", "instance", null);
        set("com.fenrevex.zerodiners.utils.im.AliKeyUtilHelper", "userID", null);
        set("com.fenrevex.zerodiners.utils.im.AliKeyUtilHelper", "mIMKit", null);
        set("cn.udesk.UdeskSDKManager", "sInstance", null);
        set("com.fenrevex.zerodiners.utils.OssUtils", "liOSSAuthModel", null);
        set("com.fenrevex.zerodiners.fragment.MainPageFragment", "mHandler", null);
        Method tearDown = Class.forName("com.bumptech.glide.Glide").getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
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
        device.type("edit_area_code", "86");
        device.type("ed_phone", PHONE);
        device.type("ed_psw", PASSWORD);
        device.click("tv_login");
        if (!device.waitFor(() -> device.top() instanceof MainActivity, 10000)) {
            throw new AssertionError("login did not end on MainActivity:\n" + device.tree());
        }
    }

    /** Starts the app past its first-use guide pages, as on any later start; ends on MainActivity. */
    protected void startApp() {
        SpManager.getInstance().putBoolean(SpManager.FIRST_TIME_USE, false);
        device.launch();
        device.idle(1500);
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
