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
import com.fenrevex.zerodiners.activity.PersonMsgActivity;
import com.fenrevex.zerodiners.activity.RefundListActivity;
import com.fenrevex.zerodiners.activity.login.LoginActivity;
import com.fenrevex.zerodiners.activity.order.MyOrderActivity;
import com.fenrevex.zerodiners.activity.person.FeedBackActivity;
import com.fenrevex.zerodiners.activity.person.MyAddressActivity;
import com.fenrevex.zerodiners.activity.person.MyCollectActivity;
import com.fenrevex.zerodiners.activity.person.MyZuJiActivity;
import com.fenrevex.zerodiners.activity.person.PersonAccountSetActivity;
import com.fenrevex.zerodiners.activity.person.PersonInfoSetActivity;

import org.junit.Test;

/** Job 21: the me tab, the hub the person screens hang from. */
public class PersonCenterTest extends AppTest {

    private String text(String id) {
        View v = device.view(id);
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
        device.click("rl_shop");
        device.click("rl_person");
        assertTrue(device.waitFor(() -> "1".equals(text("tv_dai_fa_huo_num")), 5000));
        assertNull(text("tv_dai_shou_huo_num"));

        device.click("rl_dai_fa_huo");
        assertTrue(device.top() instanceof MyOrderActivity);
        assertEquals(1, ((TabLayout) device.top().findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }

    @Test
    public void entriesOpenThePersonScreens() {
        startLoggedIn();
        device.click("rl_person");
        assertEquals(View.GONE, device.view("rl_point").getVisibility());
        Object[][] entries = {{"rl_person_info", PersonInfoSetActivity.class}, {"rl_refund", RefundListActivity.class},
                {"rl_my_collect", MyCollectActivity.class}, {"rl_zu_ji", MyZuJiActivity.class}, {"rl_address", MyAddressActivity.class},
                {"rl_msg", PersonMsgActivity.class}, {"rl_feed_back", FeedBackActivity.class}, {"rl_right1", PersonAccountSetActivity.class}};
        for (Object[] entry : entries) {
            device.click((String) entry[0]);
            assertEquals(entry[0] + " opens", entry[1], device.top().getClass());
            device.backTo(MainActivity.class);
        }
    }
}
