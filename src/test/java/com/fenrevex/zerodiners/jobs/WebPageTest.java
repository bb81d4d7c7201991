package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.fenrevex.zerodiners.activity.CommodityDetailActivity;
import com.fenrevex.zerodiners.activity.WebViewJsActivity;
import com.fenrevex.zerodiners.activity.login.LoginActivity;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 30: web pages with the JS bridge: a product link opens its page, a cart link adds it (after a login). */
public class WebPageTest extends ShopFrontTest {

    /** Taps the page's link that calls that bridge handler for that product (Robolectric's WebView runs no page). */
    private void tapBridgeLink(String handler, String wareId) throws Exception {
        WebView web = device.top().findViewById(device.id("webView"));
        String page = new String(fetch(shadowOf(web).getLastLoadedUrl()), StandardCharsets.UTF_8);
        Matcher link = Pattern.compile("href=\"(yy://call/" + handler + "\\?data=[^\"]*)\"").matcher(page);
        while (link.find()) {
            if (java.net.URLDecoder.decode(link.group(1), "UTF-8").contains("\"commodityId\":\"" + wareId + "\"")) {
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
                device.settle(500);
                return;
            }
        }
        throw new AssertionError("no " + handler + " link for " + wareId + " in\n" + page);
    }

    @Test
    public void pageLinksOpenProductsAndAddToCartAfterLogin() throws Exception {
        startApp();
        device.click("iv_1");
        assertTrue(device.top() instanceof WebViewJsActivity);
        assertEquals("积分商城", device.text("title"));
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
