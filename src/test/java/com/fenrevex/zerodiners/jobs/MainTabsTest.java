package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.activity.login.LoginActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Job 2: the four main tabs; the cart tab asks for a login, then opens; the cart badge follows what is added. */
public class MainTabsTest extends ShopFrontTest {

    @Test
    public void cartTabAsksForLoginThenOpensAndBadgeFollowsAdds() throws Exception {
        startApp();
        View homeList = tab().findViewById(device.id("elistview"));
        device.click("rl_collect");
        assertTrue(device.find("rl_collect").isSelected());
        assertEquals("一起买", text(tab(), "title"));

        device.click("rl_car");
        assertTrue(device.top() instanceof LoginActivity);
        logIn();
        assertTrue(device.top() instanceof MainActivity);
        assertTrue(device.find("rl_car").isSelected());
        assertEquals("购物车", text(tab(), "title"));
        View badge = device.find("tv_car_num");
        assertEquals(View.GONE, badge.getVisibility());

        // two of a product from the home page's list: the badge counts them
        device.click("rl_shop");
        // the login reloads the home tab, whose pages are made anew
        assertTrue(device.waitFor(() -> tab().findViewById(device.id("elistview")) != homeList, 10000));
        device.rowWith(tab().findViewById(device.id("elistview")), "维生素C泡腾片 20片").findViewById(device.id("iv_car")).performClick();
        device.settle(1000);
        device.click("tag");
        device.click("add_count");
        device.click("sure");
        device.settle(1000);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", device.text("tv_car_num"));
        JsonObject line = api("shoppingCart/list").getAsJsonArray("data").get(0).getAsJsonObject()
                .getAsJsonArray("dataWares").get(0).getAsJsonObject().getAsJsonArray("dataAttr").get(0).getAsJsonObject();
        assertEquals("100401", line.get("skuId").getAsString());
        assertEquals("2", line.get("joinCount").getAsString());

        device.click("rl_person");
        assertTrue(device.top() instanceof MainActivity);
        assertTrue(device.find("rl_person").isSelected());
    }

    @Test
    public void backAfterTheSystemEndedTheAppShowsOneTabAtATime() throws Exception {
        startApp();
        processEndsAndUserReturns();
        assertTrue(device.top() instanceof MainActivity);
        device.click("rl_collect");
        assertEquals("一起买", text(tab(), "title"));
        // the home tab is hidden under the group-buy tab: no home page is left showing over it
        assertFalse(device.find("tab_layout").isShown());
    }
}
