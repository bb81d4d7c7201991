/*
 * Shows a centered dialog at four fifths of the screen width holding a FlikerProgressBar; callers
 * drive the bar through setProgress and setFinish.
 */
package com.fenrevex.zerodiners.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.utils.PhoneUtil;
import com.fenrevex.zerodiners.view.FlikerProgressBar;

public class UploadDialog extends Dialog {
    FlikerProgressBar round_flikerbar;

    public UploadDialog(Context context, boolean cancelable,
                        DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    public UploadDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    public UploadDialog(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Blocks cancelling by back press or outside touch, and shows the dialog only if it is not
     * already visible, so repeated calls do not show it twice.
     */
    public void updateDialog() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        if (!isShowing())
            this.show();
    }


    /**
     * Every constructor runs this, so round_flikerbar is bound before setProgress or setFinish can
     * be called. The width is four fifths of the display; for example, 1080 px gives 864 px.
     */
    protected void initView(Context context) {

        setContentView(R.layout.dialog_update_apk);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = PhoneUtil.getDisplayWidth(context) * 4 / 5;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(layoutParams);

        round_flikerbar = (FlikerProgressBar) findViewById(R.id.round_flikerbar);
    }

    public void setProgress(int p) {
        round_flikerbar.setProgress(p);
    }

    public void setFinish() {
        round_flikerbar.finishLoad();
    }

}
