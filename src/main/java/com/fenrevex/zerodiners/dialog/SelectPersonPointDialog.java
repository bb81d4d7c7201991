/*
 * A bottom, full-width dialog with two linked wheels for picking a year and a month, reported as
 * "year-month". The years run in ascending order from 2017 to the current year. getMonthList
 * limits the months so the current year stops at the current month and 2017 offers only 11 and 12.
 * The starting selection comes from a "yyyy-MM" string, or from the current date when that string
 * is empty. Moving the year wheel rebuilds the month wheel and resets it to the first month.
 * Submit dismisses the dialog and then reports the entries under both wheels.
 */
package com.fenrevex.zerodiners.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.utils.PhoneUtil;
import com.fenrevex.zerodiners.view.NewWheelView.AlertwheelAdapter;
import com.fenrevex.zerodiners.view.NewWheelView.OnWheelChangedListener;
import com.fenrevex.zerodiners.view.NewWheelView.WheelALert;
import com.fenrevex.zerodiners.view.NewWheelView.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class SelectPersonPointDialog extends Dialog {
    public interface OnSetRemindListener{
        public void onClick(String time);
    }
    private Context context;

    TextView tv_remind_string;

    private OnSetRemindListener onSetRemindListener;

    /**
     * Either empty or "year-month"; the month part must be zero-padded like the wheel entries for
     * the initial selection to be found.
     */
    private String timeString="";

    private ArrayList<String> listYear=new ArrayList<>();
    private ArrayList<String> listMonth=new ArrayList<>();

    /**
     * Counts month down to 1, or from 12 down, adding zero-padded strings, then reverses the list
     * into ascending order. It reads currentYear, so currentYear must be set first. Examples: a
     * past year other than 2017 gives "01".."12"; the current year with month 3 gives
     * "01","02","03"; 2017 as a past year gives "11","12"; 2017 as the current year with month at
     * most 10 gives an empty list.
     */
    public ArrayList<String> getMonthList(int year,int month) {
        ArrayList<String> list = new ArrayList<String>();

        if(year==2017){
            if(currentYear==2017) {
                // 2017 only lists the months after October
                while (month>10) {
                    list.add(month > 9 ? month + "" : "0" + month);

                    month--;
                }
            }else {
                int max=12;
                while (max>10) {
                    list.add(max > 9 ? max + "" : "0" + max);

                    max--;
                }
            }
         }else {
            if(year==currentYear){
            while (month>0) {
                list.add(month > 9 ? month + "" : "0" + month);

                month--;
            }
        }else {
            int max=12;
            while (max>0) {
                list.add(max > 9 ? max + "" : "0" + max);

                max--;
            }
        }
    }
        Collections.reverse(list);
        return list;
    }

    /**
     * Set once in initView from the clock, with the month counted from 1, and read by getMonthList
     * and by the year-wheel listener.
     */
    int currentYear=0;
    int currentMonth=0;
    /**
     * time is stored before initView because initView reads it, and the dialog is already showing
     * when the constructor returns.
     */
    public SelectPersonPointDialog(Context context, int themeResId, String time) {
        super(context, themeResId);
        this.context = context;
        this.timeString=time;
        initView(context);
    }
    String selectYear="";
    String selectMonth="";


    AlertwheelAdapter adapterYear;
    AlertwheelAdapter adapterMonth;
    WheelALert wheelViewYear;
    WheelALert wheelViewMonth;


    TextView btnSubmit;
    private void initView(Context context) {
        setContentView(R.layout.view_person_select_month);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = PhoneUtil.getDisplayWidth(context);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        getWindow().setWindowAnimations(R.style.save_dialog_style);
        tv_remind_string = (TextView) findViewById(R.id.tv_remind_string);
        btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
         currentYear=year;
         currentMonth=month;

        // Collects the years from the current year down to 2017; with a current year of 2019 the
        // list is "2019","2018","2017". The list is empty if the clock is before 2017.
        if(year-2017>=0) {
            while (year-2017>=0) {
                listYear.add( year+"");
                year--;
            }
        }
       // TextUtils.isEmpty covers both null and "", and either starts the dialog at the current
       // year and month.
       if(TextUtils.isEmpty(timeString)){
           listMonth=getMonthList(currentYear,currentMonth);
           selectYear=currentYear+"";
           selectMonth=currentMonth>9?currentMonth+"":"0"+currentMonth;
       }else {
           // A year part that is not a number throws NumberFormatException, and a string without
           // "-" throws ArrayIndexOutOfBoundsException on the month part.
           int y=Integer.parseInt(timeString.split("-")[0]);
           selectYear=timeString.split("-")[0];
           selectMonth=timeString.split("-")[1];
           listMonth=getMonthList(y,currentMonth);
       }
        // Puts the years in ascending order, with 2017 first.
        Collections.reverse(listYear);
         wheelViewYear = (WheelALert) findViewById(R.id.wheelView_alert_year);
        wheelViewMonth = (WheelALert) findViewById(R.id.wheelView_alert_month);
        adapterYear = new AlertwheelAdapter(listYear);
        wheelViewYear.setAdapter(adapterYear);
        wheelViewYear.setVisibleItems(5);
        wheelViewYear.setCyclic(false);
        wheelViewYear.setCurrentItem(listYear.indexOf(selectYear));
        wheelViewYear.addChangingListener(new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {


            }
            @Override
            public void onChanged(WheelALert wheel, int oldValue, int newValue) {
                // Replaces listMonth and the month adapter together, so submit's listMonth lookup
                // always matches the month wheel the user sees.
                listMonth=getMonthList(Integer.parseInt(listYear.get(newValue)),currentMonth);
                adapterMonth = new AlertwheelAdapter(listMonth);
                wheelViewMonth.setAdapter(adapterMonth);
                wheelViewMonth.setVisibleItems(5);
                wheelViewMonth.setCyclic(false);
                wheelViewMonth.setCurrentItem(0);

                wheelViewMonth.addChangingListener(new OnWheelChangedListener() {

                    public void onChanged(WheelView wheel, int oldValue, int newValue) {


                    }
                    @Override
                    public void onChanged(WheelALert wheel, int oldValue, int newValue) {

                    }
                });
            }
        });
        adapterMonth = new AlertwheelAdapter(listMonth);
        wheelViewMonth.setAdapter(adapterMonth);
        wheelViewMonth.setVisibleItems(5);
        wheelViewMonth.setCyclic(false);
        // Positions the month wheel by matching the zero-padded selectMonth against the month
        // entries.
        wheelViewMonth.setCurrentItem(listMonth.indexOf(selectMonth));
        wheelViewMonth.addChangingListener(new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {


            }
            @Override
            public void onChanged(WheelALert wheel, int oldValue, int newValue) {
            }
        });
        tv_remind_string.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   dismiss();
                if(onSetRemindListener != null) {
                    // Builds the result from the current wheel indices, for example "2018-03";
                    // selectYear and selectMonth are used only for the starting position.
                    onSetRemindListener.onClick(listYear.get(wheelViewYear.getCurrentItem())+"-"+listMonth.get(wheelViewMonth.getCurrentItem()));
                }
            }
        });

         show();
    }

    /**
     * The listener is read only when submit is tapped, so setting it after construction still
     * works; without one, submit only dismisses.
     */
    public void setOnSetReminListener(OnSetRemindListener onSetRemindListener) {
        this.onSetRemindListener = onSetRemindListener;
    }
}
