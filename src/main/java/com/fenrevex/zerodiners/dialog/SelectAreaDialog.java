/*
 * A full-width dialog pinned to the bottom of the screen that lets the user pick one string from a
 * list on a non-cyclic wheel. The constructor stores the list and the starting index, builds the
 * views and shows the dialog, so callers never call show themselves. Each wheel move updates
 * position and name. The submit button dismisses the dialog and then passes that pair to the
 * registered listener, while the cancel text only dismisses.
 */
package com.fenrevex.zerodiners.dialog;

import android.app.Dialog;
import android.content.Context;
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

public class SelectAreaDialog extends Dialog {
    /**
     * Callback for a confirmed choice: the index into the list and the string at that index.
     */
    public interface OnSetRemindListener{

        public void onClick(int position,String name);
    }
    private Context context;

    TextView tv_remind_string;

    private OnSetRemindListener onSetRemindListener;

    /**
     * Index of the selected entry, kept in step with the wheel; a value of -1 passed in is read as
     * the first entry.
     */
    private int position=0;

    /**
     * The constructor replaces this empty list with the caller's list, so the wheel shows the
     * caller's entries.
     */
    private ArrayList<String> list=new ArrayList<>();

    public void addDateToList(){

    }
    /**
     * position and list are stored before initView because initView reads both, and the dialog is
     * already visible when the constructor returns.
     */
    public SelectAreaDialog(Context context, int themeResId, int position, ArrayList<String> list) {
        super(context, themeResId);
        this.context = context;
        this.position=position;
        this.list=list;
        initView(context);
    }

    TextView btnSubmit;
    String name="";
    private void initView(Context context) {
        setContentView(R.layout.view_person_select_area);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = PhoneUtil.getDisplayWidth(context);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        getWindow().setWindowAnimations(R.style.save_dialog_style);
          addDateToList();
          WheelALert wheelView = (WheelALert) findViewById(R.id.wheelView_alert);
        tv_remind_string = (TextView) findViewById(R.id.tv_remind_string);
        btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        // A start index of -1 becomes 0, so name becomes list.get(0); an empty list, or an index
        // past the end, makes list.get throw IndexOutOfBoundsException.
        position=position==-1?0:position;
        name=list.get(position);
        AlertwheelAdapter adapter = new AlertwheelAdapter(list, list.size());
        wheelView.setAdapter(adapter);
        wheelView.setVisibleItems(5);
        wheelView.setCyclic(false);
        wheelView.setCurrentItem(position==-1?0:position);
          wheelView.addChangingListener(new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {


            }
            @Override
            public void onChanged(WheelALert wheel, int oldValue, int newValue) {
                   position=newValue;
                   name=list.get(position);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so the listener runs with the dialog already
                // closed.
                dismiss();
                if(onSetRemindListener != null)
                    onSetRemindListener.onClick(position,name);
            }
        });

        // 取消按钮

        tv_remind_string.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        show();
    }

    /**
     * The listener is read only when submit is tapped, so it can be set after the constructor has
     * shown the dialog; without one, submit only dismisses.
     */
    public void setOnSetReminListener(OnSetRemindListener onSetRemindListener) {
        this.onSetRemindListener = onSetRemindListener;
    }
}
