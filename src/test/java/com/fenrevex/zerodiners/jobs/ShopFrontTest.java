package com.fenrevex.zerodiners.jobs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenrevex.zerodiners.AppTest;
import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.activity.login.LoginActivity;

/** Base of the shop-side job tests: the login a tab asks for, the shown tab, a drawn frame, a pull on a list. */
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

    /** A finger dragging the list inside that pull-to-refresh layout down (refresh) or up (load more), then letting go. */
    protected void pull(View layout, boolean down) {
        int[] at = new int[2];
        layout.getLocationInWindow(at);
        float x = at[0] + layout.getWidth() / 2f, from = at[1] + layout.getHeight() / 2f;
        float to = from + (down ? 300 : -300) * layout.getResources().getDisplayMetrics().density;
        View root = layout.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, to, 0));
        device.settle(100);
    }
}
