/*
 * Walks the register and forgotten-password screens against the test server, using AccountSteps'
 * toLogin, requestCode, awaitToast and logIn. Registration is refused with a wrong code, then
 * succeeds with the right one and lands on the main tab showing the new account. A second test
 * checks that a registered phone is refused and that the code button counts down for 120 seconds
 * before a new code can be had. The third replaces the password by SMS code, then shows the old
 * password refused and the new one accepted.
 */
package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.activity.WebViewJsActivity;
import com.fenrevex.zerodiners.activity.login.ForgetPswActivity;
import com.fenrevex.zerodiners.activity.login.LoginActivity;
import com.fenrevex.zerodiners.activity.login.RegistActivity;

import org.junit.Test;

/** Jobs 18 (register, agreement and privacy pages) and 19 (forgotten password). */
public class RegisterJobsTest extends AccountSteps {

    /**
     * Must differ from AccountSteps' PHONE, which the second test expects to be registered
     * already.
     */
    private static final String NEW_PHONE = "13900000001";

    @Test
    public void registerNewAccountAfterReadingAgreementAndPrivacy() throws Exception {
        toLogin();
        device.click("tv_register");
        waitTop(RegistActivity.class);
        assertEquals("注册", device.text("tv_title"));
        // The registration tip starts hidden but still takes its space.
        assertEquals(View.INVISIBLE, device.find("tv_regist_tip").getVisibility());

        device.click("tv_xie_yi");
        waitTop(WebViewJsActivity.class);
        assertEquals("用户协议", device.text("title"));
        assertTrue(shownPage().contains("用户协议"));
        device.back();
        device.click("tv_yinsi");
        waitTop(WebViewJsActivity.class);
        assertEquals("隐私政策", device.text("title"));
        assertTrue(shownPage().contains("隐私政策"));
        device.back();

        waitTop(RegistActivity.class);
        device.type("ed_phone", NEW_PHONE);
        // Code type 1 is the one the register screen uses; the password reset uses type 2.
        String code = requestCode(NEW_PHONE, 1);
        device.type("ed_psw", "new123");
        // Picks a code that can never be the real one: if the server sent 000000, it types 000001,
        // and otherwise 000000.
        device.type("ed_code", code.equals("000000") ? "000001" : "000000");
        device.click("tv_login");
        assertEquals("验证码错误", awaitToast());
        device.type("ed_code", code);
        device.click("tv_login");
        assertEquals("注册成功", awaitToast());

        waitTop(MainActivity.class);
        // The expected default nickname ends with the phone's last four digits, 0001.
        assertEquals("用户0001", device.text("tv_nick_name"));
        assertEquals(NEW_PHONE, device.text("tv_phone"));
    }

    @Test
    public void registeredPhoneIsRefusedAndSmsButtonCountsDown() {
        toLogin();
        device.click("tv_register");
        waitTop(RegistActivity.class);
        device.type("ed_phone", PHONE);
        String code = requestCode(PHONE, 1);
        // Right after the request the button shows 119 seconds left.
        assertEquals("119秒后重新获取", device.text("tv_get_code"));
        device.click("tv_get_code");
        // A click during the countdown must not replace the server's code.
        assertEquals(code, server.smsCode(PHONE, 1));
        device.type("ed_code", code);
        device.type("ed_psw", "new123");
        device.click("tv_login");
        assertEquals("该手机号已注册", awaitToast());

        // After 100 of the 120 seconds the button is still counting.
        device.idle(100000);
        assertTrue(device.text("tv_get_code").endsWith("秒后重新获取"));
        device.idle(20000);
        // After 120 seconds in all the button is back to its idle label.
        assertEquals("获取验证码", device.text("tv_get_code"));
        // A fresh request after the countdown gives a different code.
        assertNotEquals(code, requestCode(PHONE, 1));
    }

    @Test
    public void forgottenPasswordIsReplacedWithSmsCode() {
        toLogin();
        device.click("tv_forget_psw");
        waitTop(ForgetPswActivity.class);
        assertEquals("忘记密码", device.text("tv_title"));
        device.type("ed_phone", "13900000009");
        device.click("tv_get_code");
        // An unknown number is refused before any code is sent, so the button does not start
        // counting.
        assertEquals("用户不存在", awaitToast());
        assertEquals("获取验证码", device.text("tv_get_code"));

        device.type("ed_phone", PHONE);
        device.type("ed_code", requestCode(PHONE, 2));
        device.type("ed_psw", "xyz789");
        device.click("tv_login");
        // A successful reset returns to the login screen.
        waitTop(LoginActivity.class);

        logIn(PHONE, PASSWORD);
        // The old password stops working once it is replaced.
        assertEquals("密码错误", awaitToast());
        logIn(PHONE, "xyz789");
        waitTop(MainActivity.class);
    }
}
