/*
 * Exercises PullToRefreshLayout around an empty ListView, which is at its top and its bottom at
 * once. It dispatches synthetic drags and records which OnPullListener callback fires. A long drag
 * down must refresh and a long drag up must load more, but not while a refresh is still running. A
 * short drag or a disabled direction starts nothing. After each drag the main looper is idled so
 * that the layout's posted animations settle before the next check.
 */
package com.fenrevex.zerodiners.view.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/** Which pull starts a refresh and which a load-more, on the list screens (orders, favourites, search...). */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {

    private PullToRefreshLayout layout;
    /**
     * Holds the callbacks in the order they fired; a new list for each test.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new PullToRefreshLayout(activity, null);
        // an empty list is at its top and at its bottom at once
        layout.addView(new ListView(activity));
        layout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                calls.add("loadMore");
            }
        });
        // attached, so that its posted work runs
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Ten moves 10 ms apart split the drag evenly: drag(50, 350) steps 30 px at a time, 80,
        // 110 and on to 350, then lifts at 120 ms.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
        // lets the head or foot settle
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void pullDownPastHeadRefreshesAndPullUpPastFootLoadsMore() {
        drag(50, 350);
        // A 300 px drag down passes the head and refreshes.
        assertEquals(Arrays.asList("refresh"), calls);
        // finishing a load that is not running changes nothing
        layout.loadmoreFinish(0);
        // The refresh is still running, so the pull up starts nothing.
        drag(350, 50);
        assertEquals(Arrays.asList("refresh"), calls);

        // refreshFinish ends the refresh, and the two idle seconds let the head go back before the
        // next drag.
        layout.refreshFinish(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        drag(350, 50);
        assertEquals(Arrays.asList("refresh", "loadMore"), calls);
    }

    @Test
    public void shortPullOrDisabledDirectionStartsNothing() {
        // A 50 px pull down stays short of the head and starts nothing.
        drag(50, 100);
        layout.setPullUpEnable(false);
        drag(350, 50);
        assertEquals(new ArrayList<String>(), calls);
        // Disabling the pull up leaves the pull down working.
        drag(50, 350);
        assertEquals(Arrays.asList("refresh"), calls);
    }
}
