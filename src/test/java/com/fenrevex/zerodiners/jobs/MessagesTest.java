/*
 * Checks the screens an order's payment and shipment fill: the message screen's header list and
 * conversation list, the order helper and notices screens, the customer-service row and the assets
 * screen. The first test pays for and ships an order through the backend, then follows each row to
 * its screen and back. It checks that an unread mark clears once that conversation is read. The
 * second test opens the assets, helper and notices screens and closes them. It then uses weak
 * references and repeated garbage collection to show that none of the three is kept.
 */
package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.fenrevex.zerodiners.AppTest;
import com.fenrevex.zerodiners.activity.AssetManagerActivity;
import com.fenrevex.zerodiners.activity.FriendNotifyActivity;
import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.activity.OrderAssistantActivity;
import com.fenrevex.zerodiners.activity.PersonMsgActivity;
import com.fenrevex.zerodiners.activity.WebViewJsActivity;
import com.fenrevex.zerodiners.activity.order.MyOrderActivity;

import cn.udesk.UdeskChatActivity;

import org.junit.Test;

import java.lang.ref.WeakReference;

/** Job 29: the messages the backend sends on order changes (order helper, notices, assets), and customer service. */
public class MessagesTest extends AppTest {

    private String rows(String listId) {
        // Gives the list's rows as text, one line per row, for searching a phrase or splitting on
        // newlines.
        return device.rows(device.view(listId));
    }

    @Test
    public void orderChangesArriveAsSystemMessages() {
        startLoggedIn();
        device.click("rl_person");
        device.click("rl_msg");
        assertTrue(device.top() instanceof PersonMsgActivity);
        // no paid order yet: no customer service row, no conversations
        assertEquals(1, ((ListView) device.view("listview")).getHeaderViewsCount());
        assertEquals(View.GONE, device.view("listview_head").getVisibility());
        device.backTo(MainActivity.class);

        String order = buyAndPay("1001", "100101", 1, 0);
        server.ship(order);
        device.click("rl_shop");
        device.click("rl_person");
        device.click("rl_msg");
        // Polls for up to 10 seconds until the shipment message has arrived.
        assertTrue(device.waitFor(() -> rows("listview_head").contains("已发货，请留意收货"), 10000));
        assertTrue(rows("listview_head").contains("订单助手"));
        assertTrue(rows("listview_head").contains("您购买的 玻尿酸补水面膜 已发货。"));
        assertTrue(rows("listview").contains("客服"));

        // The order helper may be either header row, so its index comes from the first line; the
        // notices row is the other, 1 - helper.
        int helper = rows("listview_head").split("\n")[0].contains("订单助手") ? 0 : 1;
        View unread = ((ListView) device.view("listview_head")).getChildAt(helper).findViewById(device.id("iv_red"));
        assertEquals(View.VISIBLE, unread.getVisibility());
        device.tapInRow("listview_head", helper, "layout");
        assertTrue(device.top() instanceof OrderAssistantActivity);
        assertTrue(device.waitFor(() -> rows("listview").contains("订单已发货"), 5000));
        assertTrue(rows("listview").contains("订单支付成功"));
        device.tapInRow("listview", 1, "layout");
        assertTrue(device.top() instanceof MyOrderActivity);
        device.backTo(PersonMsgActivity.class);
        device.tapInRow("listview_head", 1 - helper, "layout");
        assertTrue(device.top() instanceof FriendNotifyActivity);
        assertTrue(device.waitFor(() -> rows("listview").contains("发货通知"), 5000));
        device.tapInRow("listview", 1, "ll_title");
        assertTrue(device.top() instanceof WebViewJsActivity);
        assertEquals("发货通知", device.text("title"));
        device.backTo(PersonMsgActivity.class);
        // The row is fetched again: after the helper was opened, its red dot is hidden.
        assertEquals(View.GONE, ((ListView) device.view("listview_head")).getChildAt(helper).findViewById(device.id("iv_red")).getVisibility());

        // Child 1 comes after the single header and opens the customer-service chat.
        device.tapInRow("listview", 1, null);
        assertTrue(device.top() instanceof UdeskChatActivity);
        device.backTo(MainActivity.class);

        device.click("rl_asset");
        assertTrue(device.top() instanceof AssetManagerActivity);
        assertTrue(device.waitFor(() -> rows("listview").contains("支付成功"), 5000));
    }

    /** The order helper, notices and assets screens that the user has closed are let go, not kept by their conversations. */
    @Test
    public void closedMessageScreensAreReleased() throws InterruptedException {
        startLoggedIn();
        server.ship(buyAndPay("1001", "100101", 1, 0));
        device.click("rl_person");
        device.click("rl_asset");
        // Weak references leave the closed screens collectable, so a later null proves nothing
        // else holds them.
        WeakReference<Activity> asset = new WeakReference<>(device.top());
        device.backTo(MainActivity.class);
        device.click("rl_msg");
        assertTrue(device.waitFor(() -> rows("listview_head").contains("订单助手"), 10000));
        device.tapInRow("listview_head", 0, "layout");
        WeakReference<Activity> first = new WeakReference<>(device.top());
        device.backTo(PersonMsgActivity.class);
        device.tapInRow("listview_head", 1, "layout");
        WeakReference<Activity> second = new WeakReference<>(device.top());
        device.backTo(MainActivity.class);
        // Requests collection up to ten times, 100 ms apart, and stops early once all three are
        // cleared; the assertions then require every reference to be empty.
        for (int i = 0; i < 10 && (asset.get() != null || first.get() != null || second.get() != null); i++) {
            System.gc();
            Thread.sleep(100);
        }
        assertNull(asset.get());
        assertNull(first.get());
        assertNull(second.get());
    }
}
