package com.fenrevex.zerodiners.jobs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenrevex.zerodiners.AppTest;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;

/** Base of the order tests (jobs 13-16): orders paid from the test (AppTest.buyAndPay) and moved on by the seller, a photo on the device. */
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

    /** A JPEG in the device's media store, as the camera leaves it; its bytes. */
    protected byte[] photoOnDevice() {
        try {
            BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            img.setRGB(3, 4, 0xff8800);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", jpeg);
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_0001.jpg");
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            try (Cursor row = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                row.moveToFirst();
                File file = new File(row.getString(0));
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), jpeg.toByteArray());
            }
            return jpeg.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Adds a photo to the screen's three photo slots: the picker, its first image, done. */
    protected void pickPhoto() {
        device.click("image1");
        device.tapInRow("gridView", 1, "image");
        device.tap("完成");
    }
}
