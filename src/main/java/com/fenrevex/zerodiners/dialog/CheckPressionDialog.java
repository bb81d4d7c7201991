/*
 * Centered dialog, four fifths of the display wide, showing one of two title-and-image pairs and a
 * single button. The constructors inflate the layout and wire the button. updateDialog then sets
 * the content and the cancel behaviour, and shows the dialog if it is not already showing. The
 * button reports type 1 to the listener set through setMyDialogInterface and does not dismiss the
 * dialog itself.
 */
package com.fenrevex.zerodiners.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.utils.PhoneUtil;

public class CheckPressionDialog extends Dialog {

	private TextView  tv_title;
	private TextView  btn_text1;
	int               type;
	ImageView         iv_type;
	LinearLayout      ll_1;
	private MyDialogInterface listener;
	public interface MyDialogInterface {
		void onClick(int type);
	}

	public void updateDialog(int type, boolean Cancelable, Context context) {
		// Only 0 selects the phone text and image; any other value, such as 1, falls through to
		// the storage variant.
		if (type == 0) {
			tv_title.setText(context.getString(R.string.for_use_phone));
			iv_type.setImageResource(R.drawable.check_pressioon_phone);
		} else {
			tv_title.setText(context.getString(R.string.for_use_chucun));
			iv_type.setImageResource(R.drawable.check_pressioon_chucun);
		}

		ll_1.setVisibility(View.VISIBLE);
		setCanceledOnTouchOutside(Cancelable);
		setCancelable(Cancelable);
		// Guarded so that calling updateDialog again on a visible dialog only refreshes its
		// content instead of showing it twice.
		if (!isShowing()) {
			show();
		}
	}

	public CheckPressionDialog(Context context) {
		super(context);
		initView(context);
	}

	public CheckPressionDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	public CheckPressionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}

	protected void initView(Context context) {
		setContentView(R.layout.dialog_my_check_pression);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Integer arithmetic: on a 1080-pixel-wide display, 4*1080/5 gives 864.
		lp.width = 4*PhoneUtil.getDisplayWidth(context)/5;
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		tv_title = ((TextView) findViewById(R.id.tv_title));
		btn_text1 = (TextView) findViewById(R.id.btn_text1);
		iv_type = (ImageView) findViewById(R.id.iv_type);
		btn_text1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks before setMyDialogInterface is called are ignored, and the listener
				// always receives 1 from this button.
				if (listener != null) {
					listener.onClick(1);
				}
			}
		});
	}

	public void setMyDialogInterface(MyDialogInterface l) {
		listener = l;
	}
}
