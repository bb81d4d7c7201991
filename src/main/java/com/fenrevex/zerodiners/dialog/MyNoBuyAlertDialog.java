/*
 * Centered dialog that lists NoBuyModel entries through a NoBuyAdapter, with a back button.
 * updateDialog hands new data to the adapter, makes the dialog non-cancelable and shows it if it
 * is hidden. The back button only forwards the tap to the listener, which must dismiss the dialog
 * itself.
 */
package com.fenrevex.zerodiners.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.adapter.order.NoBuyAdapter;
import com.fenrevex.zerodiners.bean.NoBuyModel;

import java.util.List;

public class MyNoBuyAlertDialog extends Dialog {

	private TextView    tv_back;
	ListView        listView;
	NoBuyAdapter adapter;
	private MyDialogInterface listener;
	public interface MyDialogInterface {
		void onClick();
	}

	public void updateDialog(List<NoBuyModel> data) {
		adapter.refrsh(data);

		// The back key and outside taps cannot close it, so the listener or the caller is the only
		// way to dismiss it.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		if (!isShowing()) {
			show();
		}
	}

	public MyNoBuyAlertDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}


	protected void initView(Context context) {
		setContentView(R.layout.dialog_no_buy);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		tv_back  = (TextView) findViewById(R.id.tv_back);
		listView = (ListView) findViewById(R.id.listView);
		// The adapter is created once here; updateDialog only passes new data to it through
		// refrsh.
		adapter  = new NoBuyAdapter(context);
		listView.setAdapter(adapter);
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick();
				}
			}
		});
	}

	public void setMyDialogInterface(MyDialogInterface l) {
		listener = l;
	}
}
