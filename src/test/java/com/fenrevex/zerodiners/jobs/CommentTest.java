/*
 * Checks the comment form of a received order. An order is paid, shipped and confirmed through the
 * backend, and the form is opened from the orders-to-comment tab, filled and sent. The published
 * comment is then read back from the backend's list for product 1001. newestComment takes the
 * first entry at offset 0, so each test relies on its own comment being the newest. One test adds
 * two photos and compares the stored files byte for byte with the gallery's; the other checks that
 * empty text is refused and that the anonymous box changes the flag.
 */
package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RatingBar;

import com.fenrevex.zerodiners.activity.order.MyOrderActivity;
import com.fenrevex.zerodiners.activity.order.PingJiaOrderActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Job 15: a comment on a received order, from its detail: stars, text, a photo uploaded to object storage. */
public class CommentTest extends OrderAppTest {

    private JsonObject newestComment() {
        return api("getCommentList", "id", "1001", "offset", "0").getAsJsonObject("data").getAsJsonArray("array").get(0).getAsJsonObject();
    }

    @Test
    public void commentWithPhotoIsPublished() {
        startLoggedIn();
        byte[] photo = photoOnDevice(0), second = photoOnDevice(1);
        String orderId = receivedOrder();
        openReceivedOrder();
        device.tap("立即评价");
        assertTrue(device.top() instanceof PingJiaOrderActivity);
        assertTrue(device.shows("玻尿酸补水面膜") && device.shows("59.00"));
        pickPhoto("image1", 1);
        // Filling the first slot shows its remove button and opens the second slot, which the next
        // pick needs.
        assertTrue(device.find("x1").isShown() && device.find("image2").isShown());
        pickPhoto("image2", 2);
        ((RatingBar) device.find("rb_xing")).setRating(4);
        device.type("ed_content", "补水效果很好");
        device.click("btn_send");
        device.tap("好的");
        assertTrue(device.top() instanceof MyOrderActivity);

        JsonObject comment = newestComment();
        assertEquals("补水效果很好", comment.get("content").getAsString());
        assertEquals(4, comment.get("star").getAsInt());
        assertEquals("1", comment.get("is_anonymous").getAsString());
        // The photo addresses come joined with @_@ in the order the slots were filled, so urls[0]
        // is the first photo picked.
        String[] urls = comment.get("urls").getAsString().split("@_@");
        assertEquals(2, urls.length);
        assertArrayEquals(photo, fetch(urls[0]));
        assertArrayEquals(second, fetch(urls[1]));
        // Publishing moves the order to status 60, the same status MyOrdersTest gets by ignoring
        // the comment.
        assertEquals(60, order(orderId).get("orderStatus").getAsInt());
    }

    @Test
    public void commentNeedsTextAndMayBeAnonymous() {
        startLoggedIn();
        receivedOrder();
        openReceivedOrder();
        device.tap("立即评价");
        device.click("btn_send");
        // The empty send only shows the toast and keeps the form open, so the same form is used
        // for the second attempt.
        assertEquals("请填写评价内容", device.newToast());
        assertTrue(device.top() instanceof PingJiaOrderActivity);

        device.click("shop_car_checkbox");
        assertTrue(device.find("shop_car_checkbox").isSelected());
        device.type("ed_content", "还行");
        device.click("btn_send");
        device.tap("好的");
        JsonObject comment = newestComment();
        assertEquals("还行", comment.get("content").getAsString());
        // With the box selected the flag is "0", against the "1" the other test gets with the box
        // untouched.
        assertEquals("0", comment.get("is_anonymous").getAsString());
        // With no photo picked, urls is an empty string rather than absent.
        assertEquals("", comment.get("urls").getAsString());
    }
}
