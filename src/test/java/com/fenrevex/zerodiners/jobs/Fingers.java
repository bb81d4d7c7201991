package com.fenrevex.zerodiners.jobs;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenrevex.zerodiners.Device;

/** What the harness has no command for: a slow vertical drag. */
final class Fingers {
    private Fingers() {
    }

    /** Drags a finger slowly by dy pixels (negative: up) across the middle of the view, and lets go without a fling. */
    static void drag(Device device, View v, float dy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1400, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y + dy, 0));
        device.idle(500);
    }
}
