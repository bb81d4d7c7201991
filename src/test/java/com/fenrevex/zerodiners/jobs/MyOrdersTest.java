/*
 * Checks my orders from the me tab: a shipped order's logistics page and customer-service card,
 * confirming receipt, ignoring the comment, and paging of the all-orders list. Orders are made
 * through the backend with OrderAppTest, and each action is checked against the backend's order
 * status. The flow test depends on its order of steps. The order leaves the to-receive tab once
 * confirmed, then shows under the to-comment tab, and after ignoring the comment it shows as done
 * under all.
 */
package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;

import com.fenrevex.zerodiners.activity.WebViewJsActivity;
import com.fenrevex.zerodiners.activity.order.MyOrderActivity;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import cn.udesk.UdeskChatActivity;

/** Job 13: my orders from the me tab: the tabs by state, logistics, customer service, confirm receipt, ignore the comment. */
public class MyOrdersTest extends OrderAppTest {

    @Test
    public void shippedOrderIsReceivedThenItsCommentIgnored() {
        startLoggedIn();
        String orderId = shippedOrder();
        String number = order(orderId).get("orderNumber").getAsString();
        device.click("rl_person");
        device.click("rl_dai_shou_huo");
        assertTrue(device.top() instanceof MyOrderActivity);
        device.tap("查看物流");
        assertTrue(device.top() instanceof WebViewJsActivity);
        // Fetches the logistics address from the intent and decodes it as UTF-8 to check that it
        // names this order and its shipping state.
        String page = new String(fetch(device.top().getIntent().getStringExtra("url")), StandardCharsets.UTF_8);
        assertTrue(page.contains("订单 " + number) && page.contains("已发货，运输中"));
        device.backTo(MyOrderActivity.class);
        device.tap("联系客服");
        assertTrue(device.top() instanceof UdeskChatActivity);
        // The chat opens with a card giving the product, order number and unit price.
        assertTrue(device.shows("玻尿酸补水面膜  (订单号 : " + number + " )\n ¥ 59.00"));
        device.backTo(MyOrderActivity.class);

        // Two masks at 59.00 each: 2 × 59.00 = 118.00.
        assertTrue(device.waitShows("订单号：  " + number) && device.shows("配送中") && device.shows("共2件商品　合计：￥118.00"));
        device.tap("确认收货");
        device.tap("确定");
        assertEquals("确认收货成功", device.newToast());
        // The status is 50 after confirming and 60 after ignoring the comment.
        assertEquals(50, order(orderId).get("orderStatus").getAsInt());
        // Its only order moved on, so the to-receive tab is left empty.
        assertTrue(device.waitShows("暂无订单，去逛逛"));

        device.tap("待评价");
        device.tap("忽略评价");
        device.tap("确定");
        assertEquals(60, order(orderId).get("orderStatus").getAsInt());
        device.tap("全部");
        // Under all, the order shows as done and no longer offers to ignore the comment, but it
        // keeps the logistics button.
        assertTrue(device.waitShows("交易成功") && device.shows("订单号：  " + number) && !device.shows("忽略评价") && device.shows("查看物流"));
    }

    @Test
    public void pullingUpAppendsTheNextPageOfOrders() {
        startLoggedIn();
        // Eleven orders is one more than the first page of 10, so the pull-up must append exactly
        // one.
        for (int i = 0; i < 11; i++) {
            buyAndPay("1001", "100101", 2, 0);
        }
        device.click("rl_person");
        device.click("rl_all_order");
        ExpandableListView list = device.top().findViewById(device.id("lv_all_order"));
        // The wait's result is not asserted; the assertEquals after it catches a page that never
        // loaded.
        device.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0, 5000);
        assertEquals(10, list.getExpandableListAdapter().getGroupCount());

        list.setSelection(list.getCount() - 1);
        device.settle(200);
        // The pull goes to the list's parent container, with false for a pull-up at the end, as
        // GroupBuyTest's load-more uses.
        device.pull((View) list.getParent(), false);
        device.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 10, 5000);
        assertEquals(11, list.getExpandableListAdapter().getGroupCount());
    }
}
