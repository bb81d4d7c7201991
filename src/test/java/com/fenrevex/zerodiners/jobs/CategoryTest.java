package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

/** Job 5: a category's list: by second-level type, sorted, refreshed and paged. */
public class CategoryTest extends ShopFrontTest {

    /** The view of the home page's category page that shows now. */
    private View page() {
        ViewPager pager = device.find("viewPager");
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    @Test
    public void categoryListFiltersSortsAndPages() throws Exception {
        startApp();
        ((ViewGroup) ((ViewGroup) device.find("tab_layout")).getChildAt(0)).getChildAt(1).performClick();
        device.settle(500);
        ListView list = page().findViewById(device.id("elistview"));
        // the first type (面膜) is chosen at first
        assertEquals("玻尿酸补水面膜|¥ 59.00|购物车\n蚕丝面膜 5片|团购|¥ 39.00|购物车\n", device.rows(list));
        ViewGroup types = page().findViewById(device.id("search"));
        types.getChildAt(1).performClick();
        device.settle(500);
        assertEquals("烟酰胺精华液 30ml|¥ 199.00|购物车\n乳木果护手霜 3支|¥ 49.00|购物车\n", device.rows(list));

        page().findViewById(device.id("rl_all")).performClick();
        device.settle(300);
        device.rowAt(device.find("listview"), 2).performClick();
        device.settle(500);
        assertEquals("乳木果护手霜 3支|¥ 49.00|购物车\n烟酰胺精华液 30ml|¥ 199.00|购物车\n", device.rows(list));
        // the chosen type again: no type, the whole category, still by price
        types.getChildAt(1).performClick();
        device.settle(500);
        assertEquals("蚕丝面膜 5片|团购|¥ 39.00|购物车\n乳木果护手霜 3支|¥ 49.00|购物车\n玻尿酸补水面膜|¥ 59.00|购物车\n烟酰胺精华液 30ml|¥ 199.00|购物车\n", device.rows(list));
        page().findViewById(device.id("tv_xiaoliang")).performClick();
        device.settle(500);
        String bySales = "蚕丝面膜 5片|团购|¥ 39.00|购物车\n玻尿酸补水面膜|¥ 59.00|购物车\n烟酰胺精华液 30ml|¥ 199.00|购物车\n乳木果护手霜 3支|¥ 49.00|购物车\n";
        assertEquals(bySales, device.rows(list));

        // at the end: load more finds no more (the next page starts after these); at the top: refresh gives the same
        device.pull(page().findViewById(device.id("pull_refresh")), false);
        assertTrue(device.waitFor(() -> "加载成功".equals(text(page(), "ptr_foot_text")), 5000));
        assertEquals(bySales, device.rows(list));
        device.idle(1500);
        device.rowAt(list, 0);
        device.pull(page().findViewById(device.id("pull_refresh")), true);
        assertTrue(device.waitFor(() -> "刷新成功".equals(text(page(), "ptr_head_text")), 5000));
        assertEquals(bySales, device.rows(list));
    }

    @Test
    public void pullsEndAsFailedWhenTheServerFails() throws Exception {
        startApp();
        ((ViewGroup) ((ViewGroup) device.find("tab_layout")).getChildAt(0)).getChildAt(1).performClick();
        device.settle(500);
        // no server: the refresh ends as failed
        System.setProperty("zerodiners.base.url", "http://127.0.0.1:1/");
        device.pull(page().findViewById(device.id("pull_refresh")), true);
        assertTrue(device.waitFor(() -> "刷新失败".equals(text(page(), "ptr_head_text")), 5000));
        device.idle(1500);
        // an answer with an error code: the load ends as failed
        HttpServer down = serverAnswering(200, "{\"code\":9999,\"msg\":\"系统维护\"}");
        device.pull(page().findViewById(device.id("pull_refresh")), false);
        assertTrue(device.waitFor(() -> "加载失败".equals(text(page(), "ptr_foot_text")), 5000));
        down.stop(0);
    }
}
