/*
 * Drives checkout from the product page or the cart through the cashier screen and the pay
 * answers, reading the UI through device and the results through api. The shared flow lives in the
 * helpers. checkoutWholeCart opens or reloads the cart tab, selects all and settles. reachCashier
 * builds on it with a two-product cart and returns the snfId the cashier screen was started with.
 * wechatAnswers feeds a WeChat pay response straight into the app's entry activity. Each test that
 * pays or cancels checks both the screen and the order's state on the server.
 */
package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.activity.order.ConfirmOrderActivity;
import com.fenrevex.zerodiners.activity.order.MyOrderActivity;
import com.fenrevex.zerodiners.activity.order.PaySuccessActivity;
import com.fenrevex.zerodiners.activity.order.SetShopPointActivity;
import com.fenrevex.zerodiners.activity.order.ShouYinTaiActivity;
import com.fenrevex.zerodiners.wxapi.WXPayEntryActivity;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 11 (confirm order) and 12 (pay). */
public class OrderPayTest extends ShopTestBase {

    @Test
    public void confirmOrderTakesPointsAnotherAddressAndAMemo() throws Exception {
        startWithPointsAccount();
        addAddress("中国大陆", "科技园 1 号", true);
        addAddress("中国大陆", "海岸城 2 号", false);
        openProduct("补水");
        device.click("buy_now");
        device.click("add_count");
        device.click("sure");
        assertTrue(device.top() instanceof ConfirmOrderActivity);
        assertTrue(device.text("tv_detail_address").endsWith("科技园 1 号"));
        // The points line shows what the points can take off before any are chosen; the total of
        // 118.00 is two masks at 59.00 each.
        assertEquals("积分可抵扣¥2.00", device.text("tv_user_point"));
        assertEquals("￥ 118.00", device.text("tv_payment_money"));

        // The click is repeated inside waitFor until the points screen is on top, so the test does
        // not rest on when the first click takes effect.
        device.waitFor(() -> {
            device.click("tv_user_shop_point");
            return device.top() instanceof SetShopPointActivity;
        }, 5000);
        assertEquals("积分余额：1000.00   本单可抵扣： 20.00", device.text("tv_miaoshu"));
        device.click("tv_useall");
        device.click("tv_confirm");
        assertEquals("-￥ 2.00", device.text("tv_jifen_point"));
        // 20 points take off 2.00, so 118.00 - 2.00 = 116.00.
        assertEquals("￥ 116.00", device.text("tv_payment_money"));

        device.click("ll_select_address");
        // The address row is found by its text rather than by its position, so the test does not
        // depend on the list's order.
        device.tapIn(device.rowWith(device.find("listView"), "海岸城 2 号"), "rl_address");
        device.settle(500);
        assertTrue(device.text("tv_detail_address").endsWith("海岸城 2 号"));
        // Changing the address leaves the total at 116.00, so the points deduction stays applied.
        assertEquals("￥ 116.00", device.text("tv_payment_money"));

        device.click("tv_content");
        device.type("edit_bei_zhu", "请用顺丰");
        device.click("rl_right1");
        assertEquals("请用顺丰", device.text("tv_content"));

        device.click("tv_confirm_order");
        device.settle(500);
        assertTrue(device.top() instanceof ShouYinTaiActivity);
        assertEquals("￥  116.00", device.text("tv_payment_money"));
        // The balance already reads 980.00 (1000 - 20) before any payment: the points are taken
        // when the order is submitted.
        assertEquals("980.00", creditsBalance());

        wechatAnswers(0);
        String orders = api("order/getOrderList", "type", "", "orderDate", "").toString();
        // The backend keeps the memo and the address the app sent, and stores amounts in
        // hundredths: creditsRMB 200 is the 2.00 taken off and totalAmount 11600 is the 116.00
        // paid.
        assertTrue(orders, orders.contains("\"memo\":\"请用顺丰\"") && orders.contains("\"address\":\"海岸城 2 号\""));
        assertTrue(orders, orders.contains("\"orderStatus\":30") && orders.contains("\"creditsRMB\":200,\"totalAmount\":11600"));
        // Paying does not take the 20 points a second time.
        assertEquals("980.00", creditsBalance());
    }

    @Test
    public void checkoutAsksForAnAddressAndListsWhatCannotBeDelivered() {
        startLoggedIn();
        api("shoppingCart/add", "id", "1005", "sku_id", "100501", "join_count", "1");
        api("shoppingCart/add", "id", "1001", "sku_id", "100101", "join_count", "1");
        checkoutWholeCart();
        // With no address saved, checkout opens a dialog offering to add one; btn_text1 declines
        // it, and submitting then stops at a toast.
        assertEquals("您还没有收货地址，是否现在添加？", device.text("tv_title"));
        device.click("btn_text1");
        device.click("tv_confirm_order");
        assertEquals("请设置收货地址", device.newToast());

        device.back();
        addAddress("美国", "5th Avenue 1", true);
        checkoutWholeCart();
        device.click("tv_confirm_order");
        // With only a US address, submitting lists the product that cannot be delivered; getCount
        // of 1 shows the other cart product is not listed.
        assertEquals("超出配送范围", ((android.widget.TextView) device.rowWith(device.find("listView"), "婴幼儿配方奶粉").findViewById(device.id("tv_state"))).getText().toString());
        assertEquals(1, ((android.widget.ListView) device.find("listView")).getCount());
        device.click("tv_back");
        assertTrue(device.top() instanceof MainActivity);
        // Nothing was ordered: the backend's order list is empty and the cart still holds sku
        // 100501.
        assertEquals("{\"code\":200,\"msg\":\"\",\"data\":[]}", api("order/getOrderList", "type", "", "orderDate", "").toString());
        assertTrue(api("shoppingCart/list").toString().contains("100501"));
    }

    @Test
    public void anAddressAddedAfterTheOnlyOneWasDeletedShowsTheTaxAgain() {
        startLoggedIn();
        addAddress("中国大陆", "科技园 1 号", true);
        api("shoppingCart/add", "id", "1004", "sku_id", "100401", "join_count", "1");
        checkoutWholeCart();
        // Product 1004 carries an extra 8.00 line with a mainland address; the test checks the
        // line returns once a new address replaces the deleted one.
        assertTrue(device.shows("+ ￥ 8.00"));
        device.click("ll_select_address");
        device.tapInRow("listView", 0, "ll_del_address");
        device.click("btn_text2");
        // Deleting the only address shows the empty-list panel; waitFor gives the delete up to 5
        // seconds.
        device.waitFor(() -> device.view("ll_none_acollect").getVisibility() == View.VISIBLE, 5000);
        device.click("rl_left");
        device.click("btn_text2"); // add one now
        device.type("edit_name", "李四");
        device.click("rl_phone");
        device.type("ed_phone", "13911112222");
        device.click("rl_right1");
        // Each area field opens a wheel picker and btnSubmit takes its current pick; the three are
        // set in province, city, district order.
        for (String area : new String[]{"tv_select_province", "tv_select_city", "tv_select_district"}) {
            device.click(area);
            device.click("btnSubmit");
        }
        device.type("edit_detail_address", "科技园 2 号");
        device.click("rl_right1");
        assertTrue(device.waitFor(() -> device.top() instanceof ConfirmOrderActivity && device.text("tv_detail_address").endsWith("科技园 2 号"), 5000));
        assertTrue(device.shows("+ ￥ 8.00"));
        // The 106.00 total still includes the 8.00 line shown above.
        assertEquals("￥ 106.00", device.text("tv_payment_money"));
    }

    @Test
    public void paySdksAnswerUnpaidUntilWechatReportsSuccess() {
        String snfId = reachCashier();
        device.click("tv_confirm_order");
        // The cashier's first method fails and the screen stays open; waitFor allows up to 10
        // seconds for the toast.
        device.waitFor(() -> "支付失败".equals(device.newToast()), 10000);
        assertTrue(device.top() instanceof ShouYinTaiActivity);
        assertUnpaid(snfId);

        device.click("paypal_pay");
        device.click("tv_confirm_order");
        assertTrue(device.top() instanceof PaymentActivity);
        PayPalPayment payment = device.top().getIntent().getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        // Only the payment's toString is checked: it must hold the amount 32.48 and the currency
        // USD that the app passed to PayPal for the 224.00 order.
        assertTrue(payment.toString(), payment.toString().contains("32.48") && payment.toString().contains("USD"));
        device.back();
        assertTrue(device.top() instanceof ShouYinTaiActivity);
        assertUnpaid(snfId);

        device.click("rl_wei_xin");
        device.click("tv_confirm_order");
        // In the WeChat SDK, errCode -2 is the user's cancel; the app answers with the failure
        // toast and the order stays unpaid.
        wechatAnswers(-2);
        assertEquals("支付失败", device.newToast());
        assertUnpaid(snfId);
        wechatAnswers(0);
        assertTrue(device.top() instanceof PaySuccessActivity);
        assertEquals("实付金额：￥224.00", device.text("tv_money"));
        // After a success code, the order's pay info reports it paid, and the "see order" button
        // leads to my orders.
        assertTrue(api("pay/getPayInfo", "snfId", snfId, "payType", "alipay").toString().contains("订单已支付"));
        device.click("tv_look_order");
        assertTrue(device.top() instanceof MyOrderActivity);
    }

    @Test
    public void leavingTheCashierCancelsTheOrderAndTheCountdownClosesIt() {
        String snfId = reachCashier();
        device.back();
        device.click("btn_text2");
        assertTrue(device.top() instanceof ShouYinTaiActivity);
        device.back();
        // On leaving the cashier, btn_text2 of the dialog stays, while btn_text1 leaves for the
        // main screen and the order is closed.
        device.click("btn_text1");
        assertTrue(device.top() instanceof MainActivity);
        assertTrue(api("pay/getPayInfo", "snfId", snfId, "payType", "alipay").toString().contains("订单已关闭"));
        // Once the order is closed, the test expects 1004's stock at 40.
        assertTrue(api("ware/getCommodityNorms", "id", "1004").toString().contains("\"stock\":\"40\""));

        // device.top() is MainActivity now, so reachCashier skips login and address setup and only
        // refills the cart.
        reachCashier();
        int left = secondsLeft();
        // More than 29 minutes (1740 seconds) must be left when the cashier opens.
        assertTrue(left > 29 * 60);
        device.idle(60_000);
        // After one idle minute the countdown has dropped by 60 seconds, give or take 2.
        assertEquals(left - 60, secondsLeft(), 2);
        // Idling through the rest of the countdown makes the cashier give way to the main screen.
        device.idle(left * 1000L);
        assertTrue(device.top() instanceof MainActivity);
    }

    /** Address and cart set up through the backend, then cart tab, select all, checkout, submit: the cashier's snfId. */
    private String reachCashier() {
        // Only a fresh app logs in and adds the address, so a second call in the same test does
        // not add a duplicate.
        if (!(device.top() instanceof MainActivity)) {
            startLoggedIn();
            addAddress("中国大陆", "科技园 1 号", true);
        }
        api("shoppingCart/add", "id", "1001", "sku_id", "100101", "join_count", "2");
        api("shoppingCart/add", "id", "1004", "sku_id", "100401", "join_count", "1");
        checkoutWholeCart();
        device.click("tv_confirm_order");
        device.settle(500);
        assertTrue(device.top() instanceof ShouYinTaiActivity);
        // The total is two masks at 59.00 (118.00) plus the 106.00 that 1004 came to with its 8.00
        // line: 224.00.
        assertEquals("￥  224.00", device.text("tv_payment_money"));
        // The snfId is taken from the intent that started the cashier screen, which is the id the
        // pay-info queries use.
        return device.top().getIntent().getStringExtra("snfId");
    }

    /** The cashier's countdown, "mm : ss", in seconds. */
    private int secondsLeft() {
        String[] time = device.text("time").split(" : ");
        // For "29 : 45" this gives 29 × 60 + 45 = 1785 seconds; the text must hold exactly one " :
        // ".
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
    }

    private void checkoutWholeCart() {
        if (device.find("rl_car").isSelected()) {
            device.pull(device.find("shop_new_cart_expandablelistview"), true); // the cart tab shows (its tab is disabled): a pull reloads it
            device.settle(500);
        } else {
            device.click("rl_car");
        }
        device.waitFor(() -> device.windows().size() == 1, 5000); // the cart's loading dialog has gone
        // Select-all is a toggle, so it is clicked only when off; clicking it while on would clear
        // the selection.
        if (!device.find("shop_new_cart_settlement_select_textview").isSelected()) {
            device.click("shop_new_cart_settlement_select_textview");
        }
        device.click("shop_new_cart_settlement_textview");
        device.settle(500);
    }

    private void assertUnpaid(String snfId) {
        String info = api("pay/getPayInfo", "snfId", snfId, "payType", "alipay").toString();
        // An unpaid order's pay info answers with code 200; the paid and closed checks look for a
        // message in the answer instead.
        assertTrue(info, info.startsWith("{\"code\":200"));
    }

    /** WeChat's answer to the pay request, delivered to the app's WXPayEntryActivity (test code only). */
    private void wechatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // A new WXPayEntryActivity is created only to receive onResp, and the settle gives the app
        // a second to act on the answer.
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(resp);
        device.settle(1000);
    }
}
