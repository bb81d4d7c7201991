/*
 * Shows a countdown as day, hour, minute and second fields and hides leading units that are zero.
 * setTime stores the remaining milliseconds and restarts the mTimer runnable on this view's
 * message queue. Each run splits mTime into units, updates the fields, subtracts 1000 and posts
 * itself again one second later. When every unit reaches zero it hides the seconds as well, calls
 * OnTimeEndListener and stops reposting. setLayoutId swaps the inflated layout, which must contain
 * all eight countdown ids.
 */
package com.fenrevex.zerodiners.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;

public class CountDownView extends LinearLayout {
    private Context mContext;
    /**
     * Remaining time in milliseconds; -1 until setTime is called.
     */
    private long mTime = -1;
    private int mLayoutId = R.layout.simple_count_down_view;
    private TextView mDay;
    private View mDayUnit;
    private TextView mHour;
    private View mHourUnit;
    private TextView mMinute;
    private View mMinuteUnit;
    private TextView mSecond;
    private View mSecondUnit;
    private Typeface mTypeFace;

    public CountDownView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CountDownView(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // Clears the old children first, so that setLayoutId replaces the layout instead of
        // stacking a second copy.
        removeAllViews();
        // With attach set to true, inflate returns this view itself, so the lookups below search
        // the newly added children.
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, this, true);
        if (view != null) {
            mDay = (TextView) view.findViewById(R.id.countdown_days);
            mDayUnit = view.findViewById(R.id.countdown_days_unit);
            mHour = (TextView) view.findViewById(R.id.countdown_hours);
            mHourUnit = view.findViewById(R.id.countdown_hours_unit);
            mMinute = (TextView) view.findViewById(R.id.countdown_minutes);
            mMinuteUnit = view.findViewById(R.id.countdown_minutes_unit);
            mSecond = (TextView) view.findViewById(R.id.countdown_seconds);
            mSecondUnit = view.findViewById(R.id.countdown_seconds_unit);
        }
    }

    /**
     * mTime and any pending tick are untouched, so a running countdown keeps going and fills the
     * new fields on its next tick.
     */
    public void setLayoutId(int layoutId) {
        mLayoutId = layoutId;
        init();
    }

    public void setTime(long time) {
        mTime = time;
        // Removing pending callbacks first keeps repeated setTime calls from leaving two
        // runnables, each of which would subtract 1000 per second.
        removeCallbacks(mTimer);
        post(mTimer);
    }

    private Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            // Milliseconds are truncated to whole seconds: 90061000 ms gives 90061 s, which is 1
            // day, 1 hour, 1 minute and 1 second by the divisions below; 1500 ms shows as 1
            // second.
            long totalSeconds = mTime / 1000;
            long second = totalSeconds % 60;
            long minute = totalSeconds / 60 % 60;
            long hour = totalSeconds / 3600 % 24;
            long day = totalSeconds / 3600 / 24;
            // A unit is hidden only when it and every larger unit are zero; once a larger unit is
            // shown, a zero in a smaller one is shown as "0".
            if (day <= 0) {
                mDay.setVisibility(View.GONE);
                mDayUnit.setVisibility(View.GONE);
                if (hour <= 0) {
                    mHour.setVisibility(View.GONE);
                    mHourUnit.setVisibility(View.GONE);
                    if(minute<=0){
                        mMinute.setVisibility(View.GONE);
                        mMinuteUnit.setVisibility(View.GONE);
                        // This branch is reached when the truncated total is zero or negative.
                        // Starting from 1000 ms, the view shows 1, then ends on the next tick one
                        // second later. A value under 1000 ms ends at once without showing
                        // anything.
                        if(second<=0){
                            mSecond.setVisibility(View.GONE);
                            mSecondUnit.setVisibility(View.GONE);
                            if(mOnTimeEndListener!=null){
                                mOnTimeEndListener.onTimeEnd();
                            }
                            // countdown finished: stop ticking
                            return;
                        }else{
                            mSecond.setVisibility(View.VISIBLE);
                            mSecondUnit.setVisibility(View.VISIBLE);
                            mSecond.setText(Long.toString(second));
                        }
                    }else{
                        mMinute.setVisibility(View.VISIBLE);
                        mMinuteUnit.setVisibility(View.VISIBLE);
                        mMinute.setText(Long.toString(minute));

                        mSecond.setVisibility(View.VISIBLE);
                        mSecondUnit.setVisibility(View.VISIBLE);
                        mSecond.setText(Long.toString(second));

                    }
                } else {
                    mHour.setVisibility(View.VISIBLE);
                    mHourUnit.setVisibility(View.VISIBLE);
                    mHour.setText(Long.toString(hour));

                    mMinute.setVisibility(View.VISIBLE);
                    mMinuteUnit.setVisibility(View.VISIBLE);
                    mMinute.setText(Long.toString(minute));

                    mSecond.setVisibility(View.VISIBLE);
                    mSecondUnit.setVisibility(View.VISIBLE);
                    mSecond.setText(Long.toString(second));
                }
            } else {
                mDay.setVisibility(View.VISIBLE);
                mDayUnit.setVisibility(View.VISIBLE);
                mDay.setText(Long.toString(day));

                mHour.setVisibility(View.VISIBLE);
                mHourUnit.setVisibility(View.VISIBLE);
                mHour.setText(Long.toString(hour));

                mMinute.setVisibility(View.VISIBLE);
                mMinuteUnit.setVisibility(View.VISIBLE);
                mMinute.setText(Long.toString(minute));

                mSecond.setVisibility(View.VISIBLE);
                mSecondUnit.setVisibility(View.VISIBLE);
                mSecond.setText(Long.toString(second));
            }

            // The runnable keeps rescheduling itself until the end branch returns or setTime
            // removes it, taking a fixed 1000 ms off each time.
            mTime -= 1000;
            CountDownView.this.postDelayed(mTimer, 1000);
        }
    };


    /**
     * Called once when the countdown reaches zero; if none is set, the countdown simply stops.
     */
    private OnTimeEndListener mOnTimeEndListener;

    public void setOnTimeEndListener(OnTimeEndListener onTimeEndListener) {
        mOnTimeEndListener = onTimeEndListener;
    }

    public interface OnTimeEndListener {
        void onTimeEnd();
    }

}
