/*
 * Logs in from the me tab and checks the profile fields and the awaiting-shipment count. The count
 * shows only after an order paid through the backend exists and the tab is shown again. Hidden
 * views read as null, so assertNull checks that a view is hidden, not that it is empty.
 */
package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.fenrevex.zerodiners.AppTest;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.activity.login.LoginActivity;
import com.fenrevex.zerodiners.activity.order.MyOrderActivity;

import org.junit.Test;

/** Job 21: the me tab, the hub the person screens hang from. */
public class PersonCenterTest extends AppTest {

    private String text(String id) {
        View v = device.view(id);
        // Returns null for a view that is not VISIBLE; for a visible view that is not a TextView
        // the cast throws.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    @Test
    public void meTabAsksForLoginThenShowsProfileAndOrderCounts() {
        startApp();
        device.click("rl_person");
        assertTrue(device.top() instanceof LoginActivity);
        logIn();
        assertTrue(device.waitFor(() -> device.top() instanceof MainActivity && device.view("tv_nick_name") != null, 10000));
        assertTrue(device.view("rl_person").isSelected());
        assertEquals("小零", text("tv_nick_name"));
        assertEquals(PHONE, text("tv_phone"));
        assertNull(text("tv_login"));
        assertNull(text("tv_dai_fa_huo_num"));

        // an order paid elsewhere: the counts follow when the tab shows again
        buyAndPay("1001", "100101", 1, 0);
        // Switching to the shop tab and back makes the me tab load the counts again, so the new
        // order shows within the 5-second wait.
        device.click("rl_shop");
        device.click("rl_person");
        assertTrue(device.waitFor(() -> "1".equals(text("tv_dai_fa_huo_num")), 5000));
        assertNull(text("tv_dai_shou_huo_num"));

        device.click("rl_dai_fa_huo");
        assertTrue(device.top() instanceof MyOrderActivity);
        // The awaiting-shipment entry opens my orders with the tab at position 1 selected.
        assertEquals(1, ((TabLayout) device.top().findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }
}
