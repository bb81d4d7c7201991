package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.fenrevex.zerodiners.activity.BuyTogetherActivity;
import com.fenrevex.zerodiners.activity.CommodityDetailActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

/** Job 6: group buying: the group-buy tab and the me tab's 一起买 list, refreshed and paged. */
public class GroupBuyTest extends ShopFrontTest {

    @Test
    public void groupSalesListOnTheTabAndOnTheMeTabsPage() throws Exception {
        startLoggedIn();
        device.click("rl_collect");
        // a main tab: no back button that would close the app
        assertEquals(View.GONE, tab().findViewById(device.id("rl_left")).getVisibility());
        ListView list = tab().findViewById(device.id("elistview"));
        // days left are rounded up: 3, 5 and 2 days less the time since the backend started
        String groupSales = "每日坚果礼盒 30袋|￥99.00|￥159.00|已有1240人参团|剩余|3|天|去参团\n"
                + "轻薄纸尿裤 M码 60片|￥89.00|￥129.00|已有720人参团|剩余|5|天|去参团\n"
                + "蚕丝面膜 5片|￥39.00|￥69.00|已有2100人参团|剩余|2|天|去参团\n";
        assertEquals(groupSales, device.rows(list));
        device.pull(tab().findViewById(device.id("pull_refresh")), false);
        assertTrue(device.waitFor(() -> "加载成功".equals(text(tab(), "ptr_foot_text")), 5000));
        assertEquals(groupSales, device.rows(list));
        device.tapIn(device.rowAt(list, 1), "ll_layout");
        assertTrue(device.top() instanceof CommodityDetailActivity);
        assertEquals("1006", device.top().getIntent().getStringExtra("ware_id"));
        device.back();

        device.click("rl_person");
        device.click("rl_buy_together");
        assertTrue(device.top() instanceof BuyTogetherActivity);
        ListView together = device.find("listView");
        assertEquals("每日坚果礼盒 30袋|￥99.00\n轻薄纸尿裤 M码 60片|￥89.00\n蚕丝面膜 5片|￥39.00\n", device.rows(together));
        device.pull(device.find("pull_refresh"), false);
        assertTrue(device.waitFor(() -> "加载成功".equals(device.text("ptr_foot_text")), 5000));
        assertEquals(3, together.getCount());
    }

    @Test
    public void pullsEndAsFailedWhenTheServerFails() throws Exception {
        startApp();
        device.click("rl_collect");
        assertTrue(device.waitFor(() -> ((ListView) tab().findViewById(device.id("elistview"))).getCount() == 3, 5000));
        // no server: the refresh ends as failed, not as done
        System.setProperty("zerodiners.base.url", "http://127.0.0.1:1/");
        device.pull(tab().findViewById(device.id("pull_refresh")), true);
        assertTrue(device.waitFor(() -> "刷新失败".equals(text(tab(), "ptr_head_text")), 5000));
        device.idle(1500);
        // an answer with an error code at the list's end: the load ends as failed
        HttpServer down = serverAnswering(200, "{\"code\":9999,\"msg\":\"系统维护\"}");
        device.rowAt(tab().findViewById(device.id("elistview")), 2);
        device.pull(tab().findViewById(device.id("pull_refresh")), false);
        assertTrue(device.waitFor(() -> "加载失败".equals(text(tab(), "ptr_foot_text")), 5000));
        down.stop(0);
    }
}
