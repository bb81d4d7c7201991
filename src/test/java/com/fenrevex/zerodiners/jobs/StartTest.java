package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.fenrevex.zerodiners.AppTest;
import com.fenrevex.zerodiners.activity.LoadingActivity;
import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.activity.SelectLocationActivity;

import org.junit.Test;

/** Job 1: the start, from the splash through the guide pages on first use to the main tabs. */
public class StartTest extends AppTest {

    @Test
    public void firstStartShowsGuidePagesThenMainTabs() {
        device.launch();
        device.idle(1500);
        assertTrue(device.top() instanceof LoadingActivity);
        device.swipe("view_pager_welcome", true);
        device.swipe("view_pager_welcome", true);
        device.click("btnHome");

        // first use: the home tab asks for the country once the backend's countries have come
        assertTrue(device.waitFor(() -> device.top() instanceof SelectLocationActivity && device.find("list") != null, 5000));
        assertEquals(7, ((ListView) device.find("list")).getCount());
        device.row("list", 3);
        assertTrue(device.top() instanceof MainActivity);
        assertEquals("首页", device.text("tv_shop"));
        assertEquals("我的", device.text("tv_person"));
        assertTrue(device.find("rl_shop").isSelected());
    }

    @Test
    public void laterStartGoesStraightToMainTabs() {
        startApp();
        device.idle(1000);
        assertTrue(device.top() instanceof MainActivity);
    }
}
