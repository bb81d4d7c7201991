package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.fenrevex.zerodiners.activity.CommodityDetailActivity;
import com.fenrevex.zerodiners.activity.WebViewJsActivity;
import com.fenrevex.zerodiners.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;

/** Job 30: web pages with the JS bridge: a product link opens its page, a cart link adds it (after a login). */
public class WebPageTest extends ShopFrontTest {

    /** Taps the page's link that calls that bridge handler for that product. */
    private void tapBridgeLink(String handler, String wareId) throws Exception {
        for (String link : device.links()) {
            if (URLDecoder.decode(link, "UTF-8").startsWith("yy://call/" + handler + "?data={\"commodityId\":\"" + wareId + "\"")) {
                device.follow(link);
                return;
            }
        }
        throw new AssertionError("no " + handler + " link for " + wareId + " in\n" + device.tree());
    }

    @Test
    public void pageLinksOpenProductsAndAddToCartAfterLogin() throws Exception {
        startApp();
        device.click("iv_1");
        assertTrue(device.top() instanceof WebViewJsActivity);
        assertEquals("积分商城", device.text("title"));
        // a link to a phone number, on a device with no dialer: no crash, and the page stays
        String page = shadowOf((WebView) device.find("webView")).getLastLoadedUrl();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        device.follow("tel:4008001234");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals(page, shadowOf((WebView) device.find("webView")).getLastLoadedUrl());
        tapBridgeLink("jumpToGoodsDetail", "1005");
        assertTrue(device.top() instanceof CommodityDetailActivity);
        assertEquals("1005", device.top().getIntent().getStringExtra("ware_id"));
        device.back();

        tapBridgeLink("addToShopcart", "1005");
        assertTrue(device.top() instanceof LoginActivity);
        logIn();
        assertTrue(device.top() instanceof WebViewJsActivity);
        tapBridgeLink("addToShopcart", "1005");
        device.click("sure");
        device.settle(500);
        assertEquals("已加入购物车", device.newToast());
        assertEquals("100501", api("shoppingCart/list").getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("dataWares")
                .get(0).getAsJsonObject().getAsJsonArray("dataAttr").get(0).getAsJsonObject().get("skuId").getAsString());

        // the me tab's pages come from the addresses the start got (getDomainName)
        device.click("rl_left");
        device.click("rl_person");
        device.click("rl_coupon");
        assertEquals("我的优惠券", device.text("title"));
        assertEquals(server.url() + "page/customer", shadowOf((WebView) device.find("webView")).getLastLoadedUrl());
    }
}
