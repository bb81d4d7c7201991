/*
 * Walks the login screens through their outcomes against the test backend. It covers a phone login
 * blocked by an unknown area code until a country is picked, and refusals for a malformed
 * password, a wrong password, an unknown phone and an HTTP 500. It also covers a WeChat login that
 * must bind a phone first, and a points-account login. The shared steps come from AccountSteps.
 * Each successful path ends on the main screen's me tab showing the nickname and the phone or
 * account number.
 */
package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.activity.login.LoginActivity;
import com.fenrevex.zerodiners.activity.login.PointLoginActivity;
import com.fenrevex.zerodiners.activity.login.RegistActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

/** Jobs 17 (log in, WeChat login -> bind a phone) and 20 (points-account login). */
public class LoginJobsTest extends AccountSteps {

    @Test
    public void logInWithCountryCodePhoneAndPassword() {
        toLogin();
        // With an area code no country uses, the label shows an error and login stays disabled
        // even with a good phone and password.
        device.type("edit_area_code", "999");
        logIn(PHONE, PASSWORD);
        assertEquals("区号错误", device.text("tv_country_name"));
        assertFalse(device.find("tv_login").isEnabled());

        device.click("ll_select_area");
        // Filtering by 中国 makes the first row the one that fills in 86 and re-enables login.
        device.type("edit", "中国");
        device.row("listView", 0);
        waitTop(LoginActivity.class);
        assertEquals("86", device.text("edit_area_code"));
        assertTrue(device.find("tv_login").isEnabled());
        device.click("tv_login");

        waitTop(MainActivity.class);
        assertTrue(device.find("rl_person").isSelected());
        assertEquals("小零", device.text("tv_nick_name"));
        assertEquals(PHONE, device.text("tv_phone"));
    }

    @Test
    public void loginRefusesBadPasswordsAndUnknownPhones() throws Exception {
        toLogin();
        // abcdef has no digit and fails the local 6-12 letters-and-digits rule; abc124 passes that
        // rule and reaches the backend, which refuses it.
        logIn(PHONE, "abcdef");
        assertEquals("密码须为6-12位字母和数字的组合", awaitToast());
        logIn(PHONE, "abc124");
        assertEquals("密码错误", awaitToast());
        logIn("13900000009", PASSWORD);
        assertEquals("用户不存在", awaitToast());
        assertTrue(device.top() instanceof LoginActivity);

        // a server that answers an HTTP error (500): the login says the network failed
        HttpServer failing = serverAnswering(500, "");
        logIn(PHONE, PASSWORD);
        assertEquals("网络不给力，请稍后重试", awaitToast());
        assertTrue(device.top() instanceof LoginActivity);
        failing.stop(0);
    }

    @Test
    public void wechatLoginWithoutPhoneBindsOneThenLogsIn() throws Exception {
        toLogin();
        device.click("iv_login_weixin");
        waitTop(RegistActivity.class);
        assertEquals("绑定手机号", device.text("tv_title"));
        assertEquals("绑定", device.text("tv_login"));
        assertEquals(View.VISIBLE, device.find("tv_regist_tip").getVisibility());

        device.type("ed_phone", PHONE);
        // The form needs a verification code for this phone, fetched from the backend.
        device.type("ed_code", requestCode(PHONE, 1));
        device.type("ed_psw", "abc124");
        device.click("tv_login");
        // The phone already has a password, so binding requires it: a wrong one is refused and the
        // account's own binds.
        assertEquals("该手机号已设置密码，请输入正确的密码", awaitToast());
        device.type("ed_psw", PASSWORD);
        device.click("tv_login");
        assertEquals("绑定成功", awaitToast());

        waitTop(MainActivity.class);
        assertEquals("小零", device.text("tv_nick_name"));
        // Repeating the WeChat login through the API now answers 200.
        assertEquals(200, loginCode("1", "standin-wechat-unionid"));
    }

    @Test
    public void pointsAccountLogin() {
        toLogin();
        device.click("iv_login_jifen");
        waitTop(PointLoginActivity.class);
        // P10001 exists with another password and P20002 does not exist, so only P10001 with
        // pt1234 logs in.
        logIn("P10001", "pt9999");
        assertEquals("密码错误", awaitToast());
        logIn("P20002", "pt1234");
        assertEquals("该账号尚未注册", awaitToast());
        logIn("P10001", "pt1234");

        waitTop(MainActivity.class);
        assertEquals("积分会员", device.text("tv_nick_name"));
        assertEquals("P10001", device.text("tv_phone"));
        assertEquals(View.VISIBLE, device.find("rl_point").getVisibility());
        // The points balance arrives after the screen, so it is waited for up to 10 seconds.
        assertTrue(device.waitFor(() -> device.text("tv_point").equals("1000.00"), 10000));
    }
}
