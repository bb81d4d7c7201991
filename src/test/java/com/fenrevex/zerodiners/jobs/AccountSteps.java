package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.fenrevex.zerodiners.AppTest;
import com.fenrevex.zerodiners.activity.login.LoginActivity;

import java.nio.charset.StandardCharsets;

/** Steps that the account job tests share: the login screen, sms codes, toasts, the backend's own API. */
abstract class AccountSteps extends AppTest {

    protected void waitTop(Class<? extends Activity> screen) {
        if (!device.waitFor(() -> screen.isInstance(device.top()), 10000)) {
            throw new AssertionError("not on " + screen.getSimpleName() + ":\n" + device.tree());
        }
    }

    private String toast;

    /** The next toast (waits for the backend's answer). */
    protected String awaitToast() {
        toast = null;
        assertTrue("no toast on\n" + device.tree(), device.waitFor(() -> (toast = device.newToast()) != null, 10000));
        return toast;
    }

    /** From the start to the login screen, through the "me" tab that needs a login. */
    protected void toLogin() {
        startApp();
        device.click("rl_person");
        waitTop(LoginActivity.class);
    }

    protected void logIn(String phone, String password) {
        device.type("ed_phone", phone);
        device.type("ed_psw", password);
        device.click("tv_login");
    }

    /** Taps the sms button; once its countdown runs, the code the backend sent. */
    protected String requestCode(String phone, int type) {
        device.click("tv_get_code");
        assertTrue(device.waitFor(() -> device.text("tv_get_code").contains("秒"), 10000));
        return server.smsCode(phone, type);
    }

    /** The page that the web screen on top has loaded, as the backend serves it. */
    protected String shownPage() {
        return new String(fetch(shadowOf((WebView) device.find("webView")).getLastLoadedUrl()), StandardCharsets.UTF_8);
    }

    protected int loginCode(String channel, String unionId) {
        return apiWithToken("", "login/login", "channelType", channel, "unionId", unionId).get("code").getAsInt();
    }
}
