package com.fenrevex.zerodiners.jobs;

import android.view.View;
import android.widget.TextView;

import com.fenrevex.zerodiners.AppTest;
import com.fenrevex.zerodiners.activity.MainActivity;

/** Base of the shop-side job tests: the shown tab. */
public abstract class ShopFrontTest extends AppTest {

    /** The text of the view with that id within the given view. */
    protected String text(View within, String id) {
        return ((TextView) within.findViewById(device.id(id))).getText().toString();
    }

    /** The view of the main tab that shows now. */
    protected View tab() {
        return ((MainActivity) device.top()).currentFragment.getView();
    }
}
