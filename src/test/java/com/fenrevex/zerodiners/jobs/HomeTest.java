/*
 * Checks the home screen under a Chinese locale: category tabs built from the backend, the
 * category grid, the country picker, the reload offered when the backend is unreachable, the login
 * gate on messages and the unread dot. Tests switch the backend by setting the zerodiners.base.url
 * property before the app reads it. They point it at a closed local port to fail and back to
 * server.url() to recover. The chosen country is checked both on screen and through the API.
 */
package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.activity.PersonMsgActivity;
import com.fenrevex.zerodiners.activity.SearchCommodityActivity;
import com.fenrevex.zerodiners.activity.SelectLocationActivity;
import com.fenrevex.zerodiners.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 3: the home page: categories as tabs, the country choice, the unread dot, the search entry. */
@Config(qualifiers = "zh-rCN")
public class HomeTest extends ShopFrontTest {

    @Test
    public void categoriesAreTabsAndCountryIsChosenThroughThePicker() throws Exception {
        startLoggedIn();
        // The tab layout's first child holds one TextView per tab, so reading its children in
        // order gives the titles.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) device.find("tab_layout")).getChildAt(0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.append(((TextView) tabs.getChildAt(i)).getText()).append(' ');
        }
        assertEquals("推荐 美妆个护 食品保健 母婴 家居 ", names.toString());
        device.settle(1000);
        device.tap("母婴");
        ViewPager pager = device.find("viewPager");
        // 母婴 is the fourth tab, pager index 3.
        assertEquals(3, pager.getCurrentItem());
        // the pager scrolls to the page: its first product shows on the screen
        ListView products = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(device.id("elistview"));
        // Holds only once the first product row is at least partly on screen, proving the pager
        // actually scrolled and not just that its index changed.
        assertTrue(device.waitFor(() -> products.getChildAt(0).getGlobalVisibleRect(new Rect()), 5000));
        // 全部: the categories in a grid over the tabs
        device.click("menu_open");
        GridView grid = device.find("gridView");
        assertEquals("推荐\n美妆个护\n食品保健\n母婴\n家居\n", device.rows(grid));
        // Grid cell 4 is 家居, so the pager moves to index 4 and the grid closes, leaving the tabs
        // shown.
        device.tapIn(device.rowAt(grid, 4), null);
        assertEquals(4, pager.getCurrentItem());
        assertTrue(device.find("tab_layout").isShown());

        // the country: the chosen one (the backend's default) first, the others by pinyin
        assertEquals("中国大陆", device.text("location"));
        device.click("location");
        assertTrue(device.top() instanceof SelectLocationActivity);
        assertTrue(device.waitFor(() -> device.find("list") != null, 5000));
        ListView list = device.find("list");
        // The chosen country leads, and the rest follow by pinyin: Aomen, Meiguo, Riben, Taiwan,
        // Xianggang, Xinjiapo.
        assertEquals("中国大陆\n澳门\n美国\n日本\n台湾\n香港\n新加坡\n", device.rows(list));
        // Row 3 is 日本; choosing it returns to the main screen and the backend stores it, with
        // Japan as its English name.
        device.row("list", 3);
        assertTrue(device.top() instanceof MainActivity);
        device.settle(500);
        assertEquals("日本", device.text("location"));
        assertEquals("Japan", api("getHomePage").getAsJsonObject("data").getAsJsonObject("selectedCountry").get("en").getAsString());
    }

    @Test
    public void withoutNetworkHomeOffersReload() throws Exception {
        // Port 1 on the local host refuses connections, so the launch's requests fail.
        System.setProperty("zerodiners.base.url", "http://127.0.0.1:1/");
        startApp();
        assertTrue(device.waitFor(() -> device.find("tv_reload").isShown(), 5000));
        // No tabs exist until the categories load.
        assertEquals(0, ((ViewGroup) ((ViewGroup) device.find("tab_layout")).getChildAt(0)).getChildCount());
        System.setProperty("zerodiners.base.url", server.url());
        device.click("tv_reload");
        device.settle(1000);
        assertEquals(View.GONE, device.find("loadingview").getVisibility());
        // After reloading against the real server, the loading view hides and five tabs appear,
        // one per category.
        assertEquals(5, ((ViewGroup) ((ViewGroup) device.find("tab_layout")).getChildAt(0)).getChildCount());
    }

    @Test
    public void messagesAskForLoginFirst() throws Exception {
        startApp();
        // No country shows while logged out; after login it shows the backend's default.
        assertEquals(View.GONE, device.find("location").getVisibility());
        device.click("iv_message");
        assertTrue(device.top() instanceof LoginActivity);
        logIn();
        assertTrue(device.top() instanceof MainActivity);
        device.settle(1000);
        assertEquals("中国大陆", device.text("location"));
        device.click("iv_message");
        assertTrue(device.top() instanceof PersonMsgActivity);
    }

    @Test
    public void unreadDotShowsWhenASystemMessageComes() throws Exception {
        startLoggedIn();
        View dot = device.find("iv_red");
        assertEquals(View.GONE, dot.getVisibility());
        // an order paid elsewhere: the backend sends the order helper's message
        buyAndPay("1001", "100101", 1, 0);
        // Six seconds of run time let the message reach the app; the dot is checked after coming
        // back from search to the main screen.
        device.settle(6000);

        device.click("iv_search");
        assertTrue(device.top() instanceof SearchCommodityActivity);
        device.click("iv_back");
        assertEquals(View.VISIBLE, dot.getVisibility());
        device.click("iv_message");
        assertTrue(device.top() instanceof PersonMsgActivity);
    }
}
