/*
 * Tests for the settings and account-management screens. Each test reaches its screen through the
 * "me" tab while logged in with the seed account, drives the UI through device, and checks
 * on-screen text and toasts. The backend is then queried directly to confirm the change took
 * effect. Changes that end the session are expected to bring up the login screen, after which the
 * test logs in again with the new credentials.
 */
package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.activity.login.ForgetPswActivity;
import com.fenrevex.zerodiners.activity.login.LoginActivity;
import com.fenrevex.zerodiners.activity.person.AccountManagerActivity;
import com.fenrevex.zerodiners.activity.person.PersonAccountSetActivity;
import com.fenrevex.zerodiners.activity.person.ThirdBindActivity;
import com.fenrevex.zerodiners.activity.person.UpdateLoginPhone;
import com.fenrevex.zerodiners.activity.person.UpdatePswActivity;
import com.fenrevex.zerodiners.utils.SpManager;

import org.junit.Test;

/** Job 23: account and security (log out, check for updates, password, phone, WeChat binding). */
public class AccountSecurityTest extends AccountSteps {

    /** Logged in with the seed account, from the "me" tab to the settings screen. */
    private void toSettings() {
        // A logged-in start is needed because the "me" tab opens the login screen instead when
        // there is no session.
        startLoggedIn();
        device.click("rl_person");
        device.click("rl_right1");
        waitTop(PersonAccountSetActivity.class);
    }

    /**
     * Builds on toSettings, so the account-manager screen is two levels above the settings entry.
     */
    private void toAccountManager() {
        toSettings();
        device.click("rl_account_manager");
        waitTop(AccountManagerActivity.class);
    }

    /** After a change that ends the session: the home tab and the login screen over it. */
    private void assertSentToLogin() {
        // Backing out of login must land on the home tab with the shop tab selected, not on the
        // screen where the change was made.
        waitTop(LoginActivity.class);
        device.back();
        waitTop(MainActivity.class);
        assertTrue(device.find("rl_shop").isSelected());
    }

    @Test
    public void checkForUpdateThenLogOut() throws Exception {
        toSettings();
        // The version row shows "1.0"; the dialog's second button confirms the update check.
        assertEquals("1.0", device.text("tv_check_verson"));
        device.click("rl_check_verson");
        device.click("btn_text2");
        assertEquals("已是最新版本", awaitToast());

        // The token is read before logging out so the old session can be tested afterwards.
        String token = SpManager.getInstance().getString(SpManager.TOKEN, "");
        device.click("tv_exit");
        assertEquals("确定退出登录吗？", device.text("tv_title"));
        device.click("btn_text2");
        assertEquals("已退出登录", awaitToast());
        assertSentToLogin();
        // A request that carries the old token must now return code 9500, which shows the logout
        // reached the backend and not just the app.
        assertEquals(9500, apiWithToken(token, "getPersonData").get("code").getAsInt());
    }

    @Test
    public void changePasswordWithOldPassword() {
        // Three attempts in order: the two new passwords differ, then the old password is wrong,
        // then both are right. The first toast shows the mismatch is reported before the old
        // password is checked.
        toAccountManager();
        device.click("rl_update_psw");
        waitTop(UpdatePswActivity.class);
        device.type("edit_name", "abc124");
        device.type("edit_psw1", "new456");
        device.type("edit_psw2", "new457");
        device.click("tv_sure");
        assertEquals("两次输入的新密码不一致", awaitToast());
        device.type("edit_psw2", "new456");
        device.click("tv_sure");
        assertEquals("密码错误", awaitToast());
        device.type("edit_name", PASSWORD);
        device.click("tv_sure");
        // Success shows a one-button dialog (btn_text3); waits up to 10 s because the answer comes
        // from the backend.
        assertTrue(device.waitFor(() -> device.find("btn_text3") != null, 10000));
        assertEquals("密码修改成功，请重新登录", device.text("tv_title"));
        device.click("btn_text3");

        waitTop(LoginActivity.class);
        // The login screen is prefilled with the account's phone, so only the new password is
        // typed.
        assertEquals(PHONE, device.text("ed_phone"));
        logIn(PHONE, "new456");
        waitTop(MainActivity.class);
    }

    @Test
    public void changePasswordWithSmsCode() {
        toAccountManager();
        device.click("rl_update_psw");
        waitTop(UpdatePswActivity.class);
        // The other way uses an sms code: the phone is taken from the account and the title
        // changes to the change-password wording.
        device.click("tv_other_way");
        device.click("text1");
        waitTop(ForgetPswActivity.class);
        assertEquals("修改登录密码", device.text("tv_title"));
        assertEquals(PHONE, device.text("ed_phone"));
        // Type 4 is the sms kind that requestCode asks the backend for on this screen.
        device.type("ed_code", requestCode(PHONE, 4));
        device.type("ed_psw", "sms789");
        device.click("tv_login");
        assertTrue(device.waitFor(() -> device.find("btn_text3") != null, 10000));
        device.click("btn_text3");

        assertSentToLogin();
        // After the login screen is dismissed the session is gone, so the "me" tab opens login
        // again.
        device.click("rl_person");
        waitTop(LoginActivity.class);
        logIn(PHONE, "sms789");
        waitTop(MainActivity.class);
    }

    @Test
    public void changeLoginPhone() {
        toAccountManager();
        device.click("rl_update_phone");
        waitTop(UpdateLoginPhone.class);
        // Entering the account's own phone must be refused at the code request, before any code is
        // sent.
        device.type("ed_phone", PHONE);
        device.click("tv_get_code");
        assertEquals("该手机号已注册", awaitToast());

        String newPhone = "13900000002";
        device.type("ed_phone", newPhone);
        // Type 5 is the sms kind for this screen; the code is read from the backend after the
        // countdown starts.
        device.type("edit_code", requestCode(newPhone, 5));
        device.click("confirm");
        assertTrue(device.waitFor(() -> device.find("btn_text3") != null, 10000));
        assertEquals("手机号修改成功，请重新登录", device.text("tv_title"));
        device.click("btn_text3");

        waitTop(LoginActivity.class);
        // The login screen is prefilled with the new phone, and the old password still works with
        // it.
        assertEquals(newPhone, device.text("ed_phone"));
        logIn(newPhone, PASSWORD);
        waitTop(MainActivity.class);
        device.click("rl_person");
        assertEquals(newPhone, device.text("tv_phone"));
    }

    @Test
    public void bindAndUnbindWechat() throws Exception {
        toAccountManager();
        device.click("rl_third_login");
        waitTop(ThirdBindActivity.class);
        assertEquals("未绑定", device.text("tv_wei_xin_state"));
        device.click("rl_bind_wei_xin");
        assertTrue(device.waitFor(() -> device.text("tv_wei_xin_state").equals("已绑定"), 10000));
        assertEquals(200, loginCode("1", "standin-wechat-unionid"));

        device.click("rl_bind_wei_xin");
        // Unbinding asks for confirmation; the second dialog button confirms it.
        device.click("btn_text2");
        assertTrue(device.waitFor(() -> device.text("tv_wei_xin_state").equals("未绑定"), 10000));
        assertEquals(209, loginCode("1", "standin-wechat-unionid"));
    }
}
