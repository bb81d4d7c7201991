/*
 * Opens feedback from the me tab and checks that the send button stays disabled for empty or blank
 * text. It then sends real text, waits for the thank-you dialog and closes it back to the main
 * screen.
 */
package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        assertFalse(device.view("tv_login").isEnabled());
        // Text made only of spaces counts as no text.
        device.type("ed_content", "   ");
        assertFalse(device.view("tv_login").isEnabled());
        device.type("ed_content", "希望多上一些进口零食");
        device.click("tv_login");
        // The dialog's title exists only once the send is answered, so it is polled for before its
        // text is read.
        assertTrue(device.waitFor(() -> device.view("tv_title") != null, 5000));
        assertEquals("感谢您的反馈！", device.text("tv_title"));
        device.click("btn_text3");
        assertTrue(device.top() instanceof MainActivity);
    }
}
