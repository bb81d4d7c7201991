/*
 * Binds three WheelViews into a date picker whose rows are zero-padded numbers. setPicker fills
 * the year wheel, then updateRanges rebuilds the month and day lists from the selected year and
 * month. The shared listener repeats that rebuild whenever the year or month wheel moves. An
 * optional cap of today, taken when setHaveMaxData is called, trims the last year, month and day.
 * The selection is read back from the wheel indexes: the year is START_YEAR plus its index, and
 * the month and day are their index plus one.
 */
package com.fenrevex.zerodiners.view.NewWheelView;

import android.view.View;

import com.fenrevex.zerodiners.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 年、月、日三个滚轮（容器里 id 为 year、month、day 的 WheelView）组成的日期选择。
 * 月份的天数随年、月变化；setHaveMaxData 后不能选今天以后的日期。
 * 选中的日期为 "yyyy/MM/dd"。
 */
public class WheelTime {

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    /** 屏幕高度（像素），用来定滚轮文字大小 */
    public int screenheight;
    private final WheelView wv_year;
    private final WheelView wv_month;
    private final WheelView wv_day;
    private Calendar mMaxDate;
    private WheelChangeListener mWheelChangeListener;

    /**
     * @param type 目前只有 YEAR_MONTH_DAY
     */
    public WheelTime(View view, TimePopupWindow.Type type) {
        wv_year = (WheelView) view.findViewById(R.id.year);
        wv_month = (WheelView) view.findViewById(R.id.month);
        wv_day = (WheelView) view.findViewById(R.id.day);
        // A single listener serves all three wheels and tells them apart by identity.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 年、月变了，月份和天数的范围跟着变
                if (wheel != wv_day) {
                    // A day change alone cannot change any range, so it skips the rebuild.
                    updateRanges();
                }
                if (mWheelChangeListener != null) {
                    mWheelChangeListener.onChange();
                }
            }

            @Override
            public void onChanged(WheelALert wheel, int oldValue, int newValue) {
            }
        };
        wv_year.addChangingListener(listener);
        wv_month.addChangingListener(listener);
        wv_day.addChangingListener(listener);
    }

    /** 最晚只能选到今天 */
    public void setHaveMaxData() {
        // The cap is fixed at this moment, and the calendar includes its day-of-month. Call this
        // before setPicker so the year list is built with the cap in place.
        mMaxDate = Calendar.getInstance();
    }

    /**
     * @param month 从 0 起，同 Calendar.MONTH；hours、minute 不用。超出可选范围的日期取最近的一天
     */
    public void setPicker(int year, int month, int day, int hours, int minute) {
        if (screenheight > 0) {
            // Example: a screen height of 1920 px gives 1920 / 100 * 3 = 57.6 px text. WheelView
            // then makes each row twice that height.
            float textSize = screenheight / 100f * 3;
            wv_year.setTextSize(textSize);
            wv_month.setTextSize(textSize);
            wv_day.setTextSize(textSize);
        }
        // Building the year list can move the year wheel and fire the listener, which calls
        // updateRanges before the explicit call below.
        setItems(wv_year, START_YEAR, mMaxDate == null ? END_YEAR : mMaxDate.get(Calendar.YEAR));
        // The index is year minus 1900. A year outside the list is clamped by WheelView, so 1850
        // selects 1900.
        wv_year.setCurrentItem(year - START_YEAR);
        updateRanges();
        wv_month.setCurrentItem(month);
        // The day is set after updateRanges has sized the day list, so it is clamped to the right
        // month. Example: (2001, 1, 31) asks for February 31; index 30 clamps to 27, which is the
        // 28th.
        wv_day.setCurrentItem(day - 1);
    }

    private void updateRanges() {
        int year = START_YEAR + wv_year.getCurrentItem();
        // The month and day caps apply only in the cap's own year.
        boolean maxYear = mMaxDate != null && year == mMaxDate.get(Calendar.YEAR);
        // Replacing the month list can clamp the current month and fire the listener, which runs
        // this method again. The inner call finishes the day list with the clamped month.
        setItems(wv_month, 1, maxYear ? mMaxDate.get(Calendar.MONTH) + 1 : 12);
        int month = wv_month.getCurrentItem();
        Calendar calendar = Calendar.getInstance();
        // clear() removes the time fields taken from now, and day 1 stays valid for every month,
        // so getActualMaximum reads only the month's length. Example: year 2000 with month index 1
        // gives 29.
        calendar.clear();
        calendar.set(year, month, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (maxYear && month == mMaxDate.get(Calendar.MONTH)) {
            days = mMaxDate.get(Calendar.DAY_OF_MONTH);
        }
        setItems(wv_day, 1, days);
    }

    private static void setItems(WheelView wheel, int from, int to) {
        List<String> items = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            // Locale.US keeps the digits ASCII in every locale. Example: 5 becomes "05".
            items.add(String.format(Locale.US, "%02d", i));
        }
        wheel.setAdapter(new AlertwheelAdapter(items));
    }

    public void setCyclic(boolean cyclic) {
        wv_year.setCyclic(cyclic);
        wv_month.setCyclic(cyclic);
        wv_day.setCyclic(cyclic);
    }

    /** 选中的日期，如 "1990/05/12" */
    public String getTimeBirthday() {
        // Rebuilt from the indexes: year index 90, month index 4 and day index 11 give
        // "1990/05/12".
        return String.format(Locale.US, "%d/%02d/%02d", START_YEAR + wv_year.getCurrentItem(),
                wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
    }

    public void setWheelChangeListener(WheelChangeListener wheelChangeListener) {
        mWheelChangeListener = wheelChangeListener;
    }

    public interface WheelChangeListener {
        void onChange();
    }
}
