package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.fenrevex.zerodiners.activity.CommodityDetailActivity;
import com.fenrevex.zerodiners.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

/** Job 4: the recommend page: banners, navigation, the modules' commodities, each opening its product page. */
public class RecommendTest extends ShopFrontTest {

    @Test
    public void recommendPageFillsAndOpensProducts() throws Exception {
        startApp();
        assertEquals(3, ((ViewPager) device.find("viewpager")).getAdapter().getCount());
        ExpandableListView list = device.find("elistview");
        assertEquals("积分商城|团购|全球购|新品\n"
                + "今日推荐\n\n\n"
                + "热销榜\n"
                + "烟酰胺精华液 30ml|¥ 199.00|158人已购买|婴幼儿配方奶粉 1段 800g|¥ 268.00|410人已购买\n"
                + "麦饭石不粘炒锅 32cm|¥ 159.00|210人已购买|乳木果护手霜 3支|¥ 49.00|12人已购买\n"
                + "精选好物\n"
                + "维生素C泡腾片 20片|¥ 88.00|购物车\n"
                + "轻薄纸尿裤 M码 60片|团购|¥ 89.00|购物车\n"
                + "蚕丝面膜 5片|团购|¥ 39.00|购物车\n"
                + "即食燕麦片 1kg|¥ 29.00|购物车\n", device.rows(list));

        // 今日推荐: one picture per product
        ImageView picture = device.rowAt(list, 3).findViewById(device.id("imageview"));
        assertTrue(device.waitFor(() -> picture.getDrawable() != null, 5000));
        assertOpens(picture, "1003");
        // 热销榜: two per row, the right one of the first row is the second product
        assertOpens(device.rowAt(list, 5).findViewById(device.id("second_layout")), "1005");
        assertOpens(device.rowAt(list, 8).findViewById(device.id("ll_layout")), "1004");
    }

    private void assertOpens(View v, String wareId) {
        v.performClick();
        device.settle(500);
        assertTrue(device.top() instanceof CommodityDetailActivity);
        assertEquals(wareId, device.top().getIntent().getStringExtra("ware_id"));
        device.back();
        assertTrue(device.top() instanceof MainActivity);
    }

    @Test
    public void pullsEndAsFailedWhenTheServerFails() throws Exception {
        startApp();
        View pull = device.find("pull_refresh");
        // no server: the refresh ends as failed, not as done
        System.setProperty("zerodiners.base.url", "http://127.0.0.1:1/");
        device.pull(pull, true);
        assertTrue(device.waitFor(() -> "刷新失败".equals(text(pull, "ptr_head_text")), 5000));
        device.idle(1500);
        // an answer with an error code at the list's end: the load ends as failed
        HttpServer down = serverAnswering(200, "{\"code\":9999,\"msg\":\"系统维护\"}");
        device.fling(device.find("elistview"), 0, -3000);
        device.fling(device.find("elistview"), 0, -3000);
        device.pull(pull, false);
        assertTrue(device.waitFor(() -> "加载失败".equals(text(pull, "ptr_foot_text")), 5000));
        down.stop(0);
    }
}
