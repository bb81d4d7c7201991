/*
 * Centered alert, four fifths of the display wide, with a title and either two buttons in ll_1 or
 * one button in ll_2. The constructors inflate the layout and wire all three buttons. updateDialog
 * sets the title, picks which row to show, sets the cancel behaviour and shows the dialog if it is
 * not already showing. The buttons report 1, 2 or 3 to the listener set through
 * setMyDialogInterface and never dismiss the dialog themselves.
 */
package com.fenrevex.zerodiners.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.utils.PhoneUtil;

public class MyAlertDialog extends Dialog {

	private TextView  tv_title;
	private TextView  btn_text1;
	private TextView  btn_text2;
	private TextView  btn_text3;
	int               type;
	LinearLayout      ll_1;
	LinearLayout      ll_2;
	private MyDialogInterface listener;
	/**
	 * type is 1 or 2 for the two ll_1 buttons and 3 for the single ll_2 button.
	 */
	public interface MyDialogInterface {
		void onClick(int type);
	}

	/**
	 * When isbig is true, only ll_2 shows, labelled with buttonText1, and buttonText2 is ignored.
	 * Otherwise ll_1 shows buttonText1 and buttonText2. Calling this again while the dialog is
	 * showing updates it without showing it a second time.
	 */
	public void updateDialog(String title, String buttonText1, String buttonText2, boolean isbig, boolean Cancelable) {
		tv_title.setText(title);
		// Both rows are set on every call, so switching isbig between calls never leaves both rows
		// visible at once.
		if (isbig) {
			ll_2.setVisibility(View.VISIBLE);
			ll_1.setVisibility(View.GONE);
			// The single button is btn_text3, so its click reports 3 even though its label comes
			// from buttonText1.
			btn_text3.setText(buttonText1);
		} else {
			ll_1.setVisibility(View.VISIBLE);
			ll_2.setVisibility(View.GONE);
			btn_text1.setText(buttonText1);
			btn_text2.setText(buttonText2);
		}
		// With Cancelable false, neither the back key nor an outside tap closes the dialog, so the
		// caller or the listener must dismiss it.
		setCanceledOnTouchOutside(Cancelable);
		setCancelable(Cancelable);
		if (!isShowing()) {
			show();
		}
	}

	public MyAlertDialog(Context context) {
		super(context);
		initView(context);
	}

	public MyAlertDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	public MyAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}

	protected void initView(Context context) {
		setContentView(R.layout.dialog_my_alert);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Integer arithmetic: a 720-pixel-wide display gives 4*720/5 = 576.
		lp.width = 4*PhoneUtil.getDisplayWidth(context)/5;
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		tv_title = ((TextView) findViewById(R.id.tv_title));
		btn_text1 = (TextView) findViewById(R.id.btn_text1);
		btn_text2 = (TextView) findViewById(R.id.btn_text2);
		btn_text3 = (TextView) findViewById(R.id.btn_text3);
		btn_text1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks before a listener is set are ignored.
				if (listener != null) {
					listener.onClick(1);
				}
			}
		});
		btn_text2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(2);
				}
			}
		});
		btn_text3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(3);
				}
			}
		});
	}

	public void setMyDialogInterface(MyDialogInterface l) {
		listener = l;
	}
}
