package com.fenrevex.zerodiners.jobs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.fenrevex.zerodiners.AppTest;
import com.fenrevex.zerodiners.activity.MainActivity;

/** Base of the shop-side job tests: the shown tab, a drawn frame. */
public abstract class ShopFrontTest extends AppTest {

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
