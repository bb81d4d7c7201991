package com.fenrevex.zerodiners.jobs;

import com.fenrevex.zerodiners.AppTest;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/** Base of the order tests (jobs 13-16): orders paid from the test (AppTest.buyAndPay) and moved on by the seller, the device's photos. */
public abstract class OrderAppTest extends AppTest {

    /** An order of two masks (59.00 each), paid, that the seller has shipped; its orderId. Needs a logged-in app. */
    protected String shippedOrder() {
        String orderId = buyAndPay("1001", "100101", 2, 0);
        server.ship(orderId);
        return orderId;
    }

    /** A shipped order whose receipt is confirmed: it waits for its comment. */
    protected String receivedOrder() {
        String orderId = shippedOrder();
        api("order/confirmReceiveCommodity", "orderId", orderId);
        return orderId;
    }

    /** The order as the backend now holds it. */
    protected JsonObject order(String orderId) {
        return api("order/getOrderInfo", "orderId", orderId).getAsJsonObject("data");
    }

    /** Opens the detail of the order waiting for its comment: me tab, orders to comment, its row. */
    protected void openReceivedOrder() {
        device.click("rl_person");
        device.click("rl_dai_ping_jia");
        device.tap("玻尿酸补水面膜");
    }

    /** The bytes of the picture in the device's gallery at that place, newest first (0: the one the photo pickers show first). */
    protected byte[] photoOnDevice(int n) {
        try {
            return Files.readAllBytes(device.gallery.get(n).toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Adds a photo to the screen's three photo slots: the picker from that slot, its image at that row (1: the newest), done. */
    protected void pickPhoto(String slot, int row) {
        device.click(slot);
        device.tapInRow("gridView", row, "image");
        device.tap("完成");
    }
}
