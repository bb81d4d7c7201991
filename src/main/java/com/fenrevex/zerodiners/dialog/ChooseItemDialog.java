/*
 * Bottom sheet spanning the full display width, offering up to three text options and a cancel
 * button. The constructor stores the labels, then initView inflates the layout, dims the
 * background, wires the clicks, fills the labels and shows the dialog. The dialog is therefore
 * already visible when construction returns. Option clicks go to the OnClickEventListener set
 * afterwards through setOnClickEventListener, and only the cancel button dismisses the dialog.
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

public class ChooseItemDialog extends Dialog {

	private Context context;
	private LinearLayout layout_text_bg;
	private TextView      cancel;
	private TextView      text1;
	private TextView      text2;
	private TextView      text3;
	private String        label1;
	private String        label2;
	private String        label3;
	private OnClickEventListener listner;

	public ChooseItemDialog(Context context, int theme, String text_1, String text_2, String text_3) {
		super(context, theme);
		// label1 to label3 must be assigned before initView, because setViewevent reads them there.
		this.context = context;
		label1 = text_1;
		label2 = text_2;
		label3 = text_3;
		initView(context);
	}

	private void initView(Context context) {

		setContentView(R.layout.dialog_choose_item);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = PhoneUtil.getDisplayWidth(context);
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(lp);

		layout_text_bg = (LinearLayout) this.findViewById(R.id.layout_text_bg);
		cancel = (TextView) findViewById(R.id.cancel);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseItemDialog.this.dismiss();
			}
		});

		text1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Option taps do not dismiss the dialog, so the listener must do that if needed;
				// taps before a listener is set do nothing.
				if(listner!=null){
					listner.text1_click();
				}
			}
		});

		text2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listner!=null){
					listner.text2_click();
				}
			}
		});

		text3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listner!=null){
					listner.text3_click();
				}
			}
		});
		getWindow().setWindowAnimations(R.style.save_dialog_style);
		setViewevent();
		// Shown during construction. A listener set after the constructor returns still receives
		// clicks, because each click handler reads listner at the moment it runs.
		show();
	}

	private void setViewevent(){

		text1.setText(label1);
		// Only an exactly empty label hides its row. A null label leaves the row visible, because
		// "".equals(null) is false.
		if("".equals(label2)){
			text2.setVisibility(View.GONE);
		}else{
			text2.setVisibility(View.VISIBLE);
			text2.setText(label2);
		}
		if("".equals(label3)){
			text3.setVisibility(View.GONE);
		}else{
			text3.setVisibility(View.VISIBLE);
			text3.setText(label3);
		}


	}


	/**
	 * Each method matches one option row. Cancel has no callback; it only dismisses.
	 */
	public interface OnClickEventListener{
		void text1_click();
		void text2_click();
		void text3_click();
	}

	public void setOnClickEventListener(OnClickEventListener listner){
		this.listner = listner;
	}
}
