/*
 * Tests for the shopping cart screen, with the cart seeded through the backend API. Totals, the
 * checkout button and the badge count must follow the rows selected across shops. Edit mode must
 * change a line's spec, move lines to collections and delete them, and the cart screen opened from
 * a product must stay at the product's stock. Each check compares the screen with what
 * shoppingCart/list returns. Rows are found by product name within the expandable list and tapped
 * on a named child view.
 */
package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.activity.ShoppingCarActivity;
import com.fenrevex.zerodiners.activity.order.ConfirmOrderActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Job 10: the cart tab, drawn with native graphics as the start draws it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartTest extends ShopTestBase {

    /**
     * The seeded cart holds 2 of 1001 at ¥59 and 1 of 1004 at ¥88, so the badge shows 3. Checking
     * the first line gives ¥118 (2 x 59). Select-all gives ¥206 (118 + 88). One more of 1001 gives
     * ¥265 (3 x 59 + 88). Leaving only 1001 checked sends 3 items at ¥177 to checkout.
     */
    @Test
    public void totalsFollowTheSelectionAcrossShopsAndCheckoutTakesTheSelectedLines() {
        // logged in from the me tab, as a user does
        startApp();
        device.click("rl_person");
        logIn();
        // Checkout needs a default address; without one the order screen would not be reached.
        addAddress("中国大陆", "科技园 1 号", true);
        api("shoppingCart/add", "id", "1001", "sku_id", "100101", "join_count", "2");
        api("shoppingCart/add", "id", "1004", "sku_id", "100401", "join_count", "1");
        device.click("rl_car");
        assertEquals("3", device.text("tv_car_num"));
        assertEquals("¥0.00", device.text("shop_new_cart_settle"));
        // With nothing selected the total is zero and the checkout button is disabled.
        assertFalse(device.find("shop_new_cart_settlement_textview").isEnabled());

        device.tapIn(device.rowWith(device.find("shop_new_cart_expandablelistview"), "玻尿酸补水面膜"), "check");
        assertEquals("¥118.00", device.text("shop_new_cart_settle"));
        assertEquals("结算(2)", device.text("shop_new_cart_settlement_textview"));
        device.click("shop_new_cart_settlement_select_textview");
        assertEquals("¥206.00", device.text("shop_new_cart_settle"));
        assertEquals("结算(3)", device.text("shop_new_cart_settlement_textview"));

        device.tapIn(device.rowWith(device.find("shop_new_cart_expandablelistview"), "玻尿酸补水面膜"), "add_count");
        // The added count goes to the backend first; the wait lets its answer update the total and
        // the badge.
        device.settle(500);
        assertEquals("¥265.00", device.text("shop_new_cart_settle"));
        assertEquals("4", device.text("tv_car_num"));
        // The backend now holds joinCount 3 for sku 100101, so the change was not only on screen.
        assertTrue(api("shoppingCart/list").toString().contains("\"joinCount\":\"3\",\"stock\":\"50\",\"skuId\":\"100101\""));

        device.tapIn(device.rowWith(device.find("shop_new_cart_expandablelistview"), "维生素C泡腾片"), "check");
        device.click("shop_new_cart_settlement_textview");
        device.settle(500);
        assertTrue(device.top() instanceof ConfirmOrderActivity);
        assertEquals("x 3", device.text("tv_count"));
        // Only the selected line reaches the order: 3 x 59 = ¥177.
        assertEquals("￥ 177.00", device.text("tv_payment_money"));
        device.back();
        assertTrue(device.top() instanceof MainActivity);
    }

    @Test
    public void editModeChangesTheSkuMovesToCollectionsAndDeletes() {
        startLoggedIn();
        api("shoppingCart/add", "id", "1001", "sku_id", "100101", "join_count", "1");
        api("shoppingCart/add", "id", "1012", "sku_id", "101201", "join_count", "1");
        device.click("rl_car");
        device.click("rl_right1");
        assertEquals("完成", device.text("tv_right1"));

        device.tapIn(device.rowWith(device.find("shop_new_cart_expandablelistview"), "玻尿酸补水面膜"), "arrow");
        // Tapping the arrow must open the same spec choice as tapping the summary.
        assertTrue(device.shows("20片装")); // the arrow beside the spec opens its choice too
        device.back();
        device.tapIn(device.rowWith(device.find("shop_new_cart_expandablelistview"), "玻尿酸补水面膜"), "summary_layout");
        device.tap("20片装");
        device.click("sure");
        device.settle(500);
        assertEquals("规格：20片装", ((android.widget.TextView) device.rowWith(device.find("shop_new_cart_expandablelistview"), "玻尿酸补水面膜")
                .findViewById(device.id("summary"))).getText().toString());
        String cart = api("shoppingCart/list").toString();
        // Changing the spec replaces sku 100101 with 100102 in the backend cart, and does not add
        // a second line.
        assertTrue(cart.contains("100102") && !cart.contains("100101"));

        device.tapIn(device.rowWith(device.find("shop_new_cart_expandablelistview"), "乳木果护手霜"), "check");
        // Moving to collections adds ware 1012 to the collect list and removes its line from the
        // cart.
        device.click("shop_new_cart_edit_to_focus_textview");
        assertEquals("已移入关注", device.newToast());
        assertTrue(api("collect/getList", "time", "").toString().contains("\"ware_id\":\"1012\""));
        assertFalse(api("shoppingCart/list").toString().contains("101201"));

        // Edit mode is toggled again before the remaining line is selected and deleted.
        device.click("rl_right1");
        device.tapIn(device.rowWith(device.find("shop_new_cart_expandablelistview"), "玻尿酸补水面膜"), "check");
        device.click("shop_new_cart_edit_delete_textview");
        device.click("btn_text2");
        // After the delete the cart must be empty in the backend, the empty view must show and the
        // badge must hide.
        device.settle(1500);
        assertFalse(api("shoppingCart/list").toString().contains("skuId"));
        assertEquals(View.VISIBLE, device.find("empty_view").getVisibility());
        assertEquals(View.GONE, device.find("tv_car_num").getVisibility());
    }

    @Test
    public void theCartScreenStopsAtTheStockAndIsLeftRightAfterADelete() {
        // Uncaught exceptions from the app are collected instead of ending the run. The old
        // handler is restored in finally so later tests are not affected.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e)); // on a phone: the app is closed
        try {
            startLoggedIn();
            // 15 fills the stock of 1007, so the add button must leave the count at 15.
            api("shoppingCart/add", "id", "1007", "sku_id", "100701", "join_count", "15"); // the pan's whole stock
            openProduct("炒锅");
            device.click("title_right_image");
            assertTrue(device.top() instanceof ShoppingCarActivity);
            device.tapIn(device.rowWith(device.find("shop_new_cart_expandablelistview"), "麦饭石不粘炒锅"), "add_count");
            assertEquals("15", device.text("buy_count_text"));

            device.click("rl_right1");
            device.tapIn(device.rowWith(device.find("shop_new_cart_expandablelistview"), "麦饭石不粘炒锅"), "check");
            device.click("shop_new_cart_edit_delete_textview");
            device.click("btn_text2");
            // The delete dialog must close, leaving one window, before the back button in the
            // title bar can be reached.
            device.waitFor(() -> device.windows().size() == 1, 5000);
            device.click("rl_left");
            device.settle(1500);
            assertFalse(api("shoppingCart/list").toString().contains("100701"));
            // Leaving right after a delete must not throw on any thread; the collected exceptions
            // are shown if it does.
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(system);
        }
    }
}
