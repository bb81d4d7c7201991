/*
 * Bottom sheet at full display width with a dimmed background, letting the user pick one string
 * from a LoopView wheel. The constructor only builds and wires the views. showData must then be
 * called to load the items, reset the wheel to the first entry and show the dialog. Confirm passes
 * the selected index and its string to the listener and then dismisses, while cancel only
 * dismisses.
 */
package com.fenrevex.zerodiners.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.utils.PhoneUtil;
import com.fenrevex.zerodiners.view.view.LoopView;

import java.util.ArrayList;
import java.util.List;

public class ChooseWheelItemDialog extends Dialog {

	private Context context;
	private LinearLayout layout_text_bg;
	LoopView loopView;
	TextView cancel;
	TextView confirm;
	/**
	 * Starts empty, so pressing confirm before showData fails the size check and no callback
	 * fires.
	 */
	List<String>  list1=new ArrayList<>();
	private OnClickEventListener listner;

	public ChooseWheelItemDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView(context);
	}

	private void initView(Context context) {

		setContentView(R.layout.choose_wheel_item);

		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = PhoneUtil.getDisplayWidth(context);
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(lp);

		layout_text_bg = (LinearLayout) this.findViewById(R.id.layout_text_bg);
		loopView = (LoopView) this.findViewById(R.id.loopview);
		cancel = (TextView) this.findViewById(R.id.cancel);
		confirm = (TextView) this.findViewById(R.id.confirm);

		getWindow().setWindowAnimations(R.style.save_dialog_style);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseWheelItemDialog.this.dismiss();
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(listner!=null){
					// Bounds check against list1: with three items, only indices 0 to 2 reach the
					// listener; any other index closes the dialog without a callback.
					if(loopView.getSelectedItem()<list1.size()) {
						listner.itemselect(loopView.getSelectedItem(),list1.get(loopView.getSelectedItem()));
					}
				}
				// Dismisses whether or not a listener is set or an item was reported.
				ChooseWheelItemDialog.this.dismiss();
			}
		});
	}

	public interface OnClickEventListener{
		void itemselect(int pos,String value);
	}

	public void showData(List<String> items) {

		// list1 refers to the caller's own list, so confirm reads whatever that list holds at the
		// time of the tap.
		list1=items;
		loopView.setItems(list1);
		loopView.setCurrentItem(0);
		loopView.setNotLoop();
		show();
	}
	public void setOnClickEventListener(OnClickEventListener listner){
		this.listner = listner;
	}
}
