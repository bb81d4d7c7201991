/*
 * A full-width date picker dialog pinned to the bottom of the screen, with year, month and day
 * wheels driven by a WheelTime. It starts at today's date, can be moved to a given date with
 * SelectBirthdayDay, and mirrors the picker's current text in time_tv after every wheel change.
 * Confirm passes that same text to the listener but does not close the dialog; cancel only
 * dismisses it. Every constructor builds the views and shows the dialog through initView.
 */
package com.fenrevex.zerodiners.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.utils.PhoneUtil;
import com.fenrevex.zerodiners.view.NewWheelView.TimePopupWindow;
import com.fenrevex.zerodiners.view.NewWheelView.WheelTime;

import java.util.Calendar;

public class SelectBirthdayDialog extends Dialog {
    private Context context;
    WheelTime wheelTime;
    private TextView cancel, confirm;
    private TimeSelectListener listener;
    private TextView time_tv;

    /**
     * Receives the text from wheelTime.getTimeBirthday() when confirm is tapped.
     */
    public interface TimeSelectListener {
        public void onChange(String time);
    }

    /**
     * 时间设置完成监听
     *
     * @param listener
     */
    public void setTimeSelectListener(TimeSelectListener listener) {
        // Read at confirm time, so it may be set after the dialog is already showing; if it is
        // null, confirm does nothing.
        this.listener = listener;
    }

    public SelectBirthdayDialog(Context context, boolean flag, DialogInterface.OnCancelListener listener) {
        super(context, flag, listener);
        initView(context);
    }

    public SelectBirthdayDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView(context);

    }

    public SelectBirthdayDialog(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Expects at least three numeric strings: year, month counted from 1, and day. The month is
     * shifted to 0-based for setPicker, so {"1990","05","12"} gives setPicker(1990, 4, 12, 0, 0).
     * Arrays with fewer than three elements are ignored, and any exception from parsing or from
     * setPicker is swallowed.
     */
    public void SelectBirthdayDay(String[] arr) {

        if (arr.length > 2) {
            try {
                int year = Integer.parseInt(arr[0]);
                int month = Integer.parseInt(arr[1]);
                int day = Integer.parseInt(arr[2]);
                wheelTime.setPicker(year, month - 1, day, 0, 0);
            } catch (Exception e) {

            }
        }
    }

    private void initView(Context context) {
        setContentView(R.layout.view_person_select_bithday);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = PhoneUtil.getDisplayWidth(context);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        getWindow().setWindowAnimations(R.style.save_dialog_style);
        View timepickerview = findViewById(R.id.timepicker_bir);
        time_tv = (TextView) findViewById(R.id.time_tv);
        cancel = (TextView) findViewById(R.id.cancel);
        confirm = (TextView) findViewById(R.id.confirm);
        // The context must be an Activity, because the next line casts it to read the screen
        // metrics; any other Context throws ClassCastException.
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        int height = metric.heightPixels;// 屏幕高度（像素）
        wheelTime = new WheelTime(timepickerview, TimePopupWindow.Type.YEAR_MONTH_DAY);
        // The screen height in pixels is handed to the picker.
        wheelTime.screenheight = height;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based and is passed to setPicker as is, which matches the month - 1
        // shift in SelectBirthdayDay.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        wheelTime.setHaveMaxData();
        wheelTime.setPicker(year, month, day, hours, minute);
        // Fills the label before any wheel has moved, so it shows today's date from the start.
        time_tv.setText(wheelTime.getTimeBirthday());
        show();
         wheelTime.setCyclic(true);
        wheelTime.setWheelChangeListener(new WheelTime.WheelChangeListener() {

            @Override
            public void onChange() {
                // Keeps the label equal to the value that confirm will report.
                time_tv.setText(wheelTime.getTimeBirthday());

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after confirm; the listener receives the text and decides
                // whether to dismiss.
                if (listener != null) {
                    listener.onChange(wheelTime.getTimeBirthday());
                }
            }
        });
    }

}
