package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fenrevex.zerodiners.AppTest;
import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.activity.person.FeedBackActivity;

import org.junit.Test;

/** Job 27: feedback from the me tab. */
public class FeedbackTest extends AppTest {

    @Test
    public void feedbackIsSentOnceThereIsTextAndThanked() {
        startLoggedIn();
        device.click("rl_person");
        device.click("rl_feed_back");
        assertTrue(device.top() instanceof FeedBackActivity);
        assertFalse(Fingers.view(device, "tv_login").isEnabled());
        device.type("ed_content", "   ");
        assertFalse(Fingers.view(device, "tv_login").isEnabled());
        device.type("ed_content", "希望多上一些进口零食");
        device.click("tv_login");
        assertTrue(device.waitFor(() -> Fingers.view(device, "tv_title") != null, 5000));
        assertEquals("感谢您的反馈！", ((TextView) Fingers.view(device, "tv_title")).getText().toString());
        device.click("btn_text3");
        assertTrue(device.top() instanceof MainActivity);
    }
}
