/*
 * Builds a WheelTime over three bare WheelViews carrying the year, month and day ids, then checks
 * the yyyy/MM/dd string getTimeBirthday gives. setPicker takes a zero-based month. Turning the
 * month wheel must clamp the day to the new month's length and notify the change listener. With
 * setHaveMaxData, a date after today must come back as today.
 */
package com.fenrevex.zerodiners.view.NewWheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.LinearLayout;

import com.fenrevex.zerodiners.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The birthday the picker gives back (SelectBirthdayDialog -> PersonInfoSetActivity splits it on "/"). */
@RunWith(RobolectricTestRunner.class)
public class WheelTimeTest {

    /**
     * JUnit makes a new instance for each test, so each box holds only the three wheels its one
     * wheelTime() call adds.
     */
    private final LinearLayout box = new LinearLayout(RuntimeEnvironment.getApplication());

    private WheelTime wheelTime() {
        Context context = RuntimeEnvironment.getApplication();
        for (int id : new int[]{R.id.year, R.id.month, R.id.day}) {
            WheelView wheel = new WheelView(context, null);
            wheel.setId(id);
            box.addView(wheel);
        }
        // WheelTime is handed only the box, so the wheels must carry exactly these ids.
        return new WheelTime(box, TimePopupWindow.Type.YEAR_MONTH_DAY);
    }

    @Test
    public void dateIsYearSlashMonthFromOneSlashDayAndDaysFollowTheMonth() {
        WheelTime wheelTime = wheelTime();
        wheelTime.setPicker(1990, 4, 12, 0, 0);
        // Month 4 is zero-based, so it shows as 05.
        assertEquals("1990/05/12", wheelTime.getTimeBirthday());

        wheelTime.setPicker(2001, 0, 31, 0, 0);
        assertEquals("2001/01/31", wheelTime.getTimeBirthday());
        final int[] changes = {0};
        wheelTime.setWheelChangeListener(new WheelTime.WheelChangeListener() {
            @Override
            public void onChange() {
                changes[0]++;
            }
        });
        // turning the month wheel to February leaves at most 28 days
        ((WheelView) box.findViewById(R.id.month)).setCurrentItem(1);
        // Item 1 is February; 2001 is no leap year, so day 31 drops to 28.
        assertEquals("2001/02/28", wheelTime.getTimeBirthday());
        // Only that the listener fired is checked, not how often.
        assertTrue(changes[0] > 0);
    }

    @Test
    public void withMaxDataNoDateAfterToday() {
        WheelTime wheelTime = wheelTime();
        wheelTime.setHaveMaxData();
        Calendar today = Calendar.getInstance();
        wheelTime.setPicker(today.get(Calendar.YEAR) + 1, 11, 31, 0, 0);
        // December 31 of next year is past today, so the picker is expected to hold today.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(today.getTime()), wheelTime.getTimeBirthday());
    }
}
