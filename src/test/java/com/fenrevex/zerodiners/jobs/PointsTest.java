/*
 * Logs in with a points account, buys and pays with points, then drives the order through
 * shipping, receipt and a refund with backend calls and server helpers. Along the way it checks
 * the balance on the me tab and the statement list, its detail screen and an empty month. A second
 * test ends the session so the credits requests are refused, and checks that loading and
 * pull-to-refresh both end.
 */
package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenrevex.zerodiners.AppTest;
import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.activity.login.PointLoginActivity;
import com.fenrevex.zerodiners.activity.person.PersonShopPointActivity;
import com.fenrevex.zerodiners.activity.person.ShopPointActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Job 28: a points account's balance on the me tab and its statement (spends and refunds) from the credits URLs. */
public class PointsTest extends AppTest {

    private void logInWithPointsAccount() {
        startApp();
        device.click("rl_person");
        device.click("iv_login_jifen");
        assertTrue(device.top() instanceof PointLoginActivity);
        device.type("ed_phone", "P10001");
        device.type("ed_psw", "pt1234");
        device.click("tv_login");
        // The view check comes before the text so the text is not read from a tab that has not
        // been built yet.
        assertTrue(device.waitFor(() -> device.top() instanceof MainActivity && device.view("tv_point") != null
                && device.text("tv_point").equals("1000.00"), 10000));
    }

    @Test
    public void balanceAndStatementFollowSpendsAndRefunds() {
        logInWithPointsAccount();

        // 10 points spent on an order, then its refund: 10 points come back
        String order = buyAndPay("1001", "100101", 1, 1000);
        device.click("rl_shop");
        device.click("rl_person");
        // The balance drops from 1000.00 by the 10 points spent to 990.00.
        assertTrue(device.waitFor(() -> device.text("tv_point").equals("990.00"), 5000));
        server.ship(order);
        api("order/confirmReceiveCommodity", "orderId", order);
        JsonObject line = api("order/getOrderInfo", "orderId", order).getAsJsonObject("data")
                .getAsJsonArray("commodityData").get(0).getAsJsonObject();
        api("refund/submitRefundApply", "refundCommodityData", line.get("orderAttrId").getAsString(), "refundReason", "不想要了",
                "refundDescription", "", "refundImage", "", "refundType", "2", "refundCount", "1");
        // The newest refund comes first in the list, so element 0 is the one just applied for.
        String refund = api("refund/getRefundList", "lastDate", "").getAsJsonArray("data").get(0).getAsJsonObject().get("refundId").getAsString();
        server.advanceRefund(refund);
        // The refund is advanced twice before the statement is opened, and the wait below expects
        // a refund row once it is.
        server.advanceRefund(refund);

        device.click("rl_point");
        assertTrue(device.top() instanceof PersonShopPointActivity);
        assertTrue(device.waitFor(() -> device.rows(device.view("listView")).contains("退款"), 5000));
        String rows = device.rows(device.view("listView"));
        // Rows are joined by newlines and fields by "|"; the first row must end with the current
        // balance, 990.00.
        assertTrue(rows, rows.split("\n")[0].endsWith("|990.00"));
        assertTrue(rows, rows.contains("- 10.00") && rows.contains("+ 10.00"));

        // Row 1 is tapped with no child id, which opens that statement line's detail screen.
        device.tapInRow("listView", 1, null);
        assertTrue(device.top() instanceof ShopPointActivity);
        assertTrue(device.text("tv_detail").contains("玻尿酸补水面膜"));
        assertTrue(device.text("tv_money").endsWith(" 10.00"));

        // a month of last year: nothing was spent then
        device.back();
        device.click("rl_right1");
        View year = device.view("wheelView_alert_year");
        // Dragging the year wheel down by a fifth of its height moves the pick to an earlier year.
        device.drag(year, 0, year.getHeight() / 5f);
        device.click("btnSubmit");
        assertTrue(device.waitFor(() -> device.view("tv_no_record_tip").getVisibility() == View.VISIBLE, 5000));
        // With no records only one row is left in the list.
        assertEquals(1, device.rows(device.view("listView")).split("\n").length);
    }

    @Test
    public void statementRefusedByTheCreditsServiceEndsItsLoading() {
        logInWithPointsAccount();
        api("login/exitLogin"); // the session has ended: the credits service answers 401
        device.click("rl_point");
        assertTrue(device.top() instanceof PersonShopPointActivity);
        assertTrue(device.waitFor(() -> device.windows().size() == 1, 5000)); // the loading dialog has gone
        device.pull(device.view("pull_to_refresh"), true);
        // The pull ends with the failed-refresh header text, and no dialog is left open.
        assertTrue(device.waitFor(() -> device.text("ptr_head_text").equals("刷新失败") && device.windows().size() == 1, 5000));
    }
}
