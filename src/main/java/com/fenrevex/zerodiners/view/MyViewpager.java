/*
 * A ViewPager that pages forward on a timer. One Runnable posted on the view's own queue drives
 * it: it is scheduled when the view is attached, cancelled while a finger is down and when the
 * view is detached, and scheduled again when the finger lifts. The mAutoScroll flag only gates
 * rescheduling. After stopAutoScrollEnable, no later touch or attach restarts the timer.
 */
package com.fenrevex.zerodiners.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的 ViewPager：每 4 秒翻到下一页，最后一页之后回到第一页；手指按住时暂停。
 * stopAutoScrollEnable 关闭轮播。
 */
public class MyViewpager extends ViewPager {

    private static final long INTERVAL = 4000;
    private boolean mAutoScroll = true;

    /**
     * The task reposts itself every time it runs, so after one start it keeps ticking until
     * removeCallbacks clears it. Examples: with 3 pages, page 2 goes to (2 + 1) % 3 = 0; with 0 or
     * 1 page it only waits.
     */
    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public MyViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void stopAutoScrollEnable() {
        mAutoScroll = false;
        removeCallbacks(mScrollTask);
    }

    private void startAutoScroll() {
        // Clearing any pending post first means a later call never leaves two copies of the task
        // queued.
        removeCallbacks(mScrollTask);
        if (mAutoScroll) {
            postDelayed(mScrollTask, INTERVAL);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Pausing on DOWN keeps the page from turning while the user drags it.
            removeCallbacks(mScrollTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // CANCEL resumes as well, so the timer restarts when a parent takes over the gesture.
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the callback before detach stops the task from running against a view that is
        // no longer in a window.
        removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }
}
