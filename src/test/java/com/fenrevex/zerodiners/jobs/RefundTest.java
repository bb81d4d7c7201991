/*
 * Drives two refund flows through the app's screens against the test server. The first is a return
 * with two photos, which advanceRefund moves first to the merchant's consent, then past the
 * shipped-back goods to the refund. The second is a refund-only application whose progress has no
 * logistics step. Each test logs in, sets up a received order and opens it. `choose` sets a wheel
 * dialog, and `refund` reads the refund through the list API so its id can be passed to
 * server.advanceRefund. The first test ends by stopping the server to check how the list's
 * pull-to-refresh fails.
 */
package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.activity.RefundListActivity;
import com.fenrevex.zerodiners.activity.RefundProgressActivity;
import com.fenrevex.zerodiners.activity.ReturnGoodsDetailActivity;
import com.fenrevex.zerodiners.activity.ReturnGoodsTwoActivity;
import com.fenrevex.zerodiners.activity.order.MyOrderActivity;
import com.fenrevex.zerodiners.activity.order.OrderDetailActivity;
import com.fenrevex.zerodiners.view.view.LoopView;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;

/** Job 16: refunds: the application from the order's detail, the refund list, its progress, the return's logistics. */
public class RefundTest extends OrderAppTest {

    /** In the wheel dialog that the row opens: the item at that position, confirmed. */
    private void choose(String rowId, int position) {
        // The click opens the wheel dialog, so the LoopView is found only after it.
        device.click(rowId);
        ((LoopView) device.find("loopview")).setCurrentItem(position);
        // Confirming takes the wheel's current item, so setCurrentItem must come first.
        device.click("confirm");
    }

    private JsonObject refund() {
        // Takes the first row of the list API's data, which the tests treat as the refund they
        // just applied for.
        return api("refund/getRefundList", "lastDate", "").getAsJsonArray("data").get(0).getAsJsonObject();
    }

    @Test
    public void returnIsAppliedShippedBackAndRefunded() throws Exception {
        startLoggedIn();
        byte[] photo = photoOnDevice(0), second = photoOnDevice(1);
        receivedOrder();
        openReceivedOrder();
        device.tap("退款/退货");
        assertTrue(device.top() instanceof ReturnGoodsDetailActivity);
        choose("ll_tuihuo_type", 0);
        choose("return_goods_type", 1);
        choose("ll_tuihuo", 5);
        // Positions 0, 1 and 5 of the type, count and reason wheels show as 退款退货, 2 and 包装/商品破损,
        // so count position n stands for n+1 items.
        assertTrue(device.shows("退款退货") && device.shows("2") && device.shows("包装/商品破损"));
        device.type("et_shuoming", "外盒压坏");
        pickPhoto("image1", 1);
        pickPhoto("image2", 2);
        device.click("tv_tijiao");
        device.waitFor(() -> device.top() instanceof OrderDetailActivity, 5000);
        assertEquals("退款申请已提交", device.newToast());
        for (byte[] p : new byte[][]{photo, second}) {
            // The server stores each upload under the 32-digit lower-case hex MD5 of its bytes;
            // %032x pads the leading zeros BigInteger drops (a digest beginning 0x0a would
            // otherwise give 31 digits).
            String key = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(p)));
            // Equal bytes show that the upload reached the server unaltered.
            assertArrayEquals(p, fetch(server.url() + "zerodiners/lgsk/Evaluate/" + key + ".jpg"));
        }

        device.backTo(MainActivity.class);
        device.click("rl_refund");
        assertTrue(device.top() instanceof RefundListActivity);
        String refundId = refund().get("refundId").getAsString(), number = refund().get("refundNumber").getAsString();
        // x2 is the count chosen at position 1.
        assertTrue(device.waitShows(number) && device.shows("退款申请已提交，等待商家处理") && device.shows("x2"));
        // After one step the progress screen expects the merchant's consent to the return.
        server.advanceRefund(refundId);
        device.tap("玻尿酸补水面膜");
        assertTrue(device.top() instanceof RefundProgressActivity);
        assertTrue(device.waitShows("商家已同意退货") && device.shows("退款编号：" + number) && device.shows("退款类型：退款退货"));

        device.tap("填写退货物流");
        assertTrue(device.top() instanceof ReturnGoodsTwoActivity);
        assertTrue(device.waitShows("零食客售后部   +86 4008001234\n中国大陆广东省深圳市南山区科技园南路 8 号 3 楼") && device.shows("6") && device.shows("天"));
        device.click("tv_tijiao");
        // With no logistics company the submit is refused and the screen stays.
        assertEquals("请填写物流公司", device.newToast());
        device.type("et_gongsi", "顺丰速运");
        device.type("et_order", "SF1234567890");
        device.click("tv_tijiao");
        assertTrue(device.top() instanceof RefundProgressActivity);
        // Once the goods are sent back, the logistics entry disappears.
        assertTrue(device.waitShows("买家已寄回商品") && device.shows("物流公司：顺丰速运，运单号：SF1234567890") && !device.shows("填写退货物流"));

        server.advanceRefund(refundId);
        device.backTo(RefundListActivity.class);
        device.tap("玻尿酸补水面膜");
        // 118.00 is two items at the 59.00 the search results list for this product.
        assertTrue(device.waitShows("退款成功") && device.shows("退款金额：¥118.00    \n"));

        // the network goes: the list's failed refresh lets go of the pull
        device.backTo(RefundListActivity.class);
        // With the server gone, the refresh fails, and the header must return to its idle text
        // rather than stay refreshing.
        server.stop();
        device.pull(device.find("listView"), true);
        device.settle(500);
        assertEquals("下拉刷新", device.text("xlistview_header_text"));
    }

    @Test
    public void refundOnlyNeedsTypeCountAndReasonAndSkipsTheReturn() {
        startLoggedIn();
        receivedOrder();
        openReceivedOrder();
        device.tap("退款/退货");
        // Each early submit names only the first missing choice, in the order type, count, reason;
        // the description and photos are optional.
        device.click("tv_tijiao");
        assertEquals("请选择退货类型", device.newToast());
        // Position 1 of the type wheel is 只退款, as the progress screen confirms below.
        choose("ll_tuihuo_type", 1);
        device.click("tv_tijiao");
        assertEquals("请选择退货数量", device.newToast());
        choose("return_goods_type", 0);
        device.click("tv_tijiao");
        assertEquals("请选择退货原因", device.newToast());
        choose("ll_tuihuo", 0);
        device.click("tv_tijiao");
        device.waitFor(() -> device.top() instanceof OrderDetailActivity, 5000);
        assertEquals("退款申请已提交", device.newToast());

        device.backTo(MyOrderActivity.class);
        device.tap("玻尿酸补水面膜");
        // While the refund is open, the order offers a review but no second refund.
        assertTrue(device.waitShows("退款中") && device.shows("立即评价") && !device.shows("退款/退货"));
        String refundId = refund().get("refundId").getAsString();
        server.advanceRefund(refundId);
        device.backTo(MainActivity.class);
        device.click("rl_refund");
        device.tap("玻尿酸补水面膜");
        // For a refund-only application, one step leads to the review state with no logistics
        // step.
        assertTrue(device.waitShows("退款审核中") && device.shows("退款类型：只退款") && !device.shows("填写退货物流"));
    }
}
