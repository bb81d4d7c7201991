/*
 * Opens a shipped order's detail screen from the me tab's list of orders awaiting receipt and
 * checks its address, order number and amounts. It also goes to customer service and back, then
 * confirms receipt and later ignores the comment. After each of the last two steps it reads the
 * order's status from the backend, so each check shows the tap reached the server and did more
 * than change the screen.
 */
package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrevex.zerodiners.activity.order.MyOrderActivity;
import com.fenrevex.zerodiners.activity.order.OrderDetailActivity;

import org.junit.Test;

import cn.udesk.UdeskChatActivity;

/** Job 14: an order's detail, opened from its row in my orders: receipt confirmed there, later the comment ignored. */
public class OrderDetailTest extends OrderAppTest {

    @Test
    public void detailConfirmsReceiptThenIgnoresComment() {
        startLoggedIn();
        // The order id is kept so the backend can be asked about this order later, and its order
        // number is read from the backend so the detail screen's text can be compared with it.
        String orderId = shippedOrder();
        String number = order(orderId).get("orderNumber").getAsString();
        device.click("rl_person");
        device.click("rl_dai_shou_huo");
        device.tap("玻尿酸补水面膜");
        assertTrue(device.top() instanceof OrderDetailActivity);
        assertTrue(device.shows("商品已出库") && device.shows("中国大陆广东省深圳市南山区  科技园 1 号") && device.shows("订单号：  " + number));
        assertTrue(device.shows("￥ 118.00") && device.shows("+￥ 0.00") && device.text("tv_fa_huo_time").startsWith("发货时间："));
        device.tap("联系客服");
        assertTrue(device.top() instanceof UdeskChatActivity);
        // backTo returns to the detail screen, so the confirm button below acts on the same order.
        device.backTo(OrderDetailActivity.class);

        device.tap("确认收货");
        assertEquals("确认收货成功", device.newToast());
        assertTrue(device.top() instanceof MyOrderActivity);
        // Only the status read from the backend shows that the confirmation was stored; the list
        // screen alone would not show it.
        assertEquals(50, order(orderId).get("orderStatus").getAsInt());

        device.tap("待评价");
        device.tap("玻尿酸补水面膜");
        assertTrue(device.shows("交易成功") && device.shows("退款/退货") && device.shows("立即评价"));
        device.tap("忽略评价");
        assertTrue(device.top() instanceof MyOrderActivity);
        assertEquals(60, order(orderId).get("orderStatus").getAsInt());
    }
}
