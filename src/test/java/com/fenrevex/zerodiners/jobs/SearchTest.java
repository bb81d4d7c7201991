/*
 * Drives the search screen: its hot-key row and history row, searches by a typed key and by a hot
 * key, sorting by sales, a load-more that adds no rows, a key with no match, and clearing the
 * history. `search` submits through the keyboard action and checks that the results screen echoes
 * the key. `tags` reads a row of tag views as one string and gives "" while the row's container is
 * hidden. The history is expected in search order and kept across leaving and reopening the
 * screen.
 */
package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.activity.SearchCommodityActivity;
import com.fenrevex.zerodiners.activity.SearchResultActivity;

import org.junit.Test;

/** Job 7: search: hot keys, history, results by key, sorted and paged. */
public class SearchTest extends ShopFrontTest {

    /** Types the key and presses the keyboard's search key. */
    private void search(String key) {
        // onEditorAction with IME_ACTION_SEARCH runs the field's editor-action listener, as the
        // keyboard's search key would.
        device.type("et_search", key);
        ((EditText) device.find("et_search")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Gives the results activity time to start before it is checked.
        device.settle(500);
        assertTrue(device.top() instanceof SearchResultActivity);
        assertEquals(key, device.text("search_result"));
    }

    /** The tags of that tag row, space-separated; "" when the row is not shown. */
    private String tags(String id, String shownId) {
        // The history row sits in ll_has, which is hidden while empty; for the hot keys the row
        // itself is passed as both ids.
        if (device.find(shownId).getVisibility() != View.VISIBLE) {
            return "";
        }
        ViewGroup row = device.find(id);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Each tag is a group whose first child is the TextView; another layout would throw
            // ClassCastException here.
            sb.append(((TextView) ((ViewGroup) row.getChildAt(i)).getChildAt(0)).getText()).append(' ');
        }
        // trim drops the trailing space, so an empty row gives "".
        return sb.toString().trim();
    }

    @Test
    public void searchByKeyOrHotKeySortsPagesAndKeepsHistory() throws Exception {
        startApp();
        device.click("iv_search");
        assertTrue(device.top() instanceof SearchCommodityActivity);
        assertEquals("面膜 坚果 奶粉 收纳", tags("search", "search"));
        assertEquals("", tags("search_history", "ll_has"));

        search("面膜");
        assertEquals("玻尿酸补水面膜|¥ 59.00|购物车\n蚕丝面膜 5片|团购|¥ 39.00|购物车\n", device.rows(device.find("elistview")));
        // Sorting by sales puts the group-buy mask ahead of the 59.00 one.
        device.click("tv_xiaoliang");
        String bySales = "蚕丝面膜 5片|团购|¥ 39.00|购物车\n玻尿酸补水面膜|¥ 59.00|购物车\n";
        assertEquals(bySales, device.rows(device.find("elistview")));
        device.pull(device.find("pull_refresh"), false);
        // The load-more ends successfully, but the rows stay the same, so this key has no second
        // page.
        assertTrue(device.waitFor(() -> "加载成功".equals(device.text("ptr_foot_text")), 5000));
        assertEquals(bySales, device.rows(device.find("elistview")));
        device.click("iv_back");
        assertEquals("面膜", tags("search_history", "ll_has"));

        // a hot key searches at once and joins the history; a key nothing matches shows the empty page
        ((ViewGroup) device.find("search")).getChildAt(1).performClick();
        device.settle(500);
        assertEquals("坚果", device.text("search_result"));
        assertEquals("每日坚果礼盒 30袋|团购|¥ 99.00|购物车\n", device.rows(device.find("elistview")));
        device.click("iv_back");
        device.idle(1000);
        search("咖啡");
        // A key with no match shows the empty view over the results.
        assertEquals(View.VISIBLE, device.find("ll_emptyview").getVisibility());
        device.click("close");

        // the history outlives the screen, until it is cleared
        device.click("iv_back");
        assertTrue(device.top() instanceof MainActivity);
        device.click("iv_search");
        // 咖啡 joins the history though nothing matched it.
        assertEquals("面膜 坚果 咖啡", tags("search_history", "ll_has"));
        device.click("btn_clear");
        // btn_text2 confirms the clear in its dialog.
        device.click("btn_text2");
        assertEquals("", tags("search_history", "ll_has"));
        device.click("iv_back");
        device.click("iv_search");
        // Reopening the screen shows that the clear was kept.
        assertEquals("", tags("search_history", "ll_has"));
    }
}
