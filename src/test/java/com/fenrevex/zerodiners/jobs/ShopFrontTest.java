package com.fenrevex.zerodiners.jobs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.fenrevex.zerodiners.AppTest;
import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.activity.login.LoginActivity;

/** Base of the shop-side job tests: the login a tab asks for, the shown tab, a drawn frame. */
public abstract class ShopFrontTest extends AppTest {

    /** Fills in the login screen that the app has opened with the seed account and logs in. */
    protected void logIn() {
        device.type("edit_area_code", "86");
        device.type("ed_phone", PHONE);
        device.type("ed_psw", PASSWORD);
        device.click("tv_login");
        if (!device.waitFor(() -> !(device.top() instanceof LoginActivity), 10000)) {
            throw new AssertionError("login did not end:\n" + device.tree());
        }
    }

    /** The text of the view with that id within the given view. */
    protected String text(View within, String id) {
        return ((TextView) within.findViewById(device.id(id))).getText().toString();
    }

    /** The view of the main tab that shows now. */
    protected View tab() {
        return ((MainActivity) device.top()).currentFragment.getView();
    }

    /** Draws the screen once, as the display does: scrolls and animations driven by drawing catch up (a pager's page change). */
    protected void frame() {
        View root = device.screen();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        device.settle(100);
    }
}
