/*
 * Drives the collections and footprints screens on a logged-in account. Data is set up through the
 * backend API, and results are checked both in the list rows and in the backend's own lists. The
 * helpers all read the screen's listView: row gives a row child's text only while that child is
 * visible, and collected asks the backend what the account still collects. The collections test
 * depends on its order: 12 items added, a first page of 10, a pull-up that appends 2, a two-row
 * delete back to 10, then select-all delete to empty.
 */
package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevex.zerodiners.AppTest;
import com.fenrevex.zerodiners.activity.CommodityDetailActivity;
import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.activity.person.MyCollectActivity;
import com.fenrevex.zerodiners.activity.person.MyZuJiActivity;
import com.google.gson.JsonArray;

import org.junit.Test;

/** Jobs 25 and 26: the collections (list, paging, delete) and the footprints the product pages leave. */
public class CollectAndFootprintTest extends AppTest {

    private ListView list() {
        return device.view("listView");
    }

    /**
     * The position is a child index among the rows now laid out, not an adapter position, so the
     * wanted row must be drawn. A hidden view gives null rather than its stale text.
     */
    private String row(int position, String id) {
        View v = list().getChildAt(position).findViewById(device.id(id));
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    private JsonArray collected() {
        // Sends a time parameter left empty and returns the wares array under data; its size is
        // the count still collected.
        return api("collect/getList", "time", "").getAsJsonObject("data").getAsJsonArray("wares");
    }

    @Test
    public void collectionsPageOnAndCheckedOnesAreDeleted() {
        startLoggedIn();
        for (int id = 1001; id <= 1012; id++) {
            api("collect/addCollect", "id", String.valueOf(id));
        }
        device.click("rl_person");
        device.click("rl_my_collect");
        assertTrue(device.top() instanceof MyCollectActivity);
        // Only 10 of the 12 added items load at first, so the count stops at 10 until the next
        // page is asked for.
        assertTrue(device.waitFor(() -> list().getCount() == 10, 5000));
        assertEquals("乳木果护手霜 3支", row(0, "tv_name"));
        assertEquals("已下架", row(3, "yi_xia_jia"));

        // scrolled to the end, pulled up: the next page is appended
        list().setSelection(9);
        device.settle(100);
        device.drag(list(), 0, -200);
        assertTrue(device.waitFor(() -> list().getCount() == 12, 5000));
        list().setSelection(11);
        device.settle(100);
        // Counts only drawn children, so the last drawn child is used to reach the twelfth item
        // after scrolling to it.
        assertEquals("玻尿酸补水面膜", row(list().getChildCount() - 1, "tv_name"));

        list().setSelection(0);
        device.settle(100);
        device.click("rl_right1");
        assertEquals(View.VISIBLE, device.view("ll_is_select_edit").getVisibility());
        // One row is checked by its check icon and another by its whole layout, so the delete
        // leaves 12 - 2 = 10.
        device.tapInRow("listView", 0, "iv_icon_check");
        device.tapInRow("listView", 2, "rl_layout");
        device.click("tv_delete");
        assertTrue(device.waitFor(() -> list().getCount() == 10, 5000));
        assertEquals("即食燕麦片 1kg", row(0, "tv_name"));
        assertEquals(10, collected().size());

        // Selects every remaining row, so this delete empties the list and the empty view appears,
        // matching 0 on the backend.
        device.click("iv_is_select");
        device.click("tv_delete");
        assertTrue(device.waitFor(() -> device.view("ll_none_collect").getVisibility() == View.VISIBLE, 5000));
        assertEquals(0, collected().size());
    }

    @Test
    public void productPagesReadLeaveFootprintsNewestFirst() {
        startLoggedIn();
        // Reading 1001 through the API leaves its footprint first; opening 1003 from the
        // collections screen leaves the newer one, which therefore lists first.
        api("getCommodityInfo", "id", "1001");
        api("collect/addCollect", "id", "1003");
        device.click("rl_person");
        device.click("rl_my_collect");
        device.tapInRow("listView", 0, "rl_layout");
        assertTrue(device.top() instanceof CommodityDetailActivity);
        device.backTo(MainActivity.class);

        device.click("rl_zu_ji");
        assertTrue(device.top() instanceof MyZuJiActivity);
        assertTrue(device.waitFor(() -> list().getChildCount() == 2, 5000));
        assertEquals("每日坚果礼盒 30袋", row(0, "tv_name"));
        // Fails if the group-buy tag of row 0 is hidden, since row then returns null.
        assertEquals("拼团", row(0, "tv_is_tuan"));
        assertEquals("玻尿酸补水面膜", row(1, "tv_name"));
    }
}
