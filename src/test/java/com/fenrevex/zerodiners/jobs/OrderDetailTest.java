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
        String orderId = shippedOrder();
        String number = order(orderId).get("orderNumber").getAsString();
        device.click("rl_person");
        device.click("rl_dai_shou_huo");
        tap("玻尿酸补水面膜");
        assertTrue(device.top() instanceof OrderDetailActivity);
        assertTrue(shows("商品已出库") && shows("中国大陆广东省深圳市南山区  科技园 1 号") && shows("订单号：  " + number));
        assertTrue(shows("￥ 118.00") && shows("+￥ 0.00") && device.text("tv_fa_huo_time").startsWith("发货时间："));
        tap("联系客服");
        assertTrue(device.top() instanceof UdeskChatActivity);
        back();

        tap("确认收货");
        assertEquals("确认收货成功", device.newToast());
        assertTrue(device.top() instanceof MyOrderActivity);
        assertEquals(50, order(orderId).get("orderStatus").getAsInt());

        tap("待评价");
        tap("玻尿酸补水面膜");
        assertTrue(shows("交易成功") && shows("退款/退货") && shows("立即评价"));
        tap("忽略评价");
        assertTrue(device.top() instanceof MyOrderActivity);
        assertEquals(60, order(orderId).get("orderStatus").getAsInt());
    }
}
