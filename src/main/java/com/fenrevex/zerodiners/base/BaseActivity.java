/*
 * Gives every screen a fixed start-up order and shared helpers: a loading dialog, toasts and a
 * bottom-up open animation. onCreate first builds the non-cancellable loading dialog, then calls
 * initData, initView and initWidgetActions. A subclass can thus read extras before building views
 * and wire listeners only once its views exist. onDestroy dismisses the dialog before the activity
 * goes away.
 */
package com.fenrevex.zerodiners.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.fenrevex.zerodiners.R;

/**
 * 所有页面的基类: onCreate 依次调用 initData、initView(子类在其中 setContentView)、initWidgetActions
 */
public abstract class BaseActivity extends FragmentActivity {

    // 加载中对话框, 在 initData 之前创建
    protected Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the hooks run, so showDialog may be called from any of them.
        loadingDialog = new Dialog(this, R.style.my_dialog);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        initData();
        initView();
        initWidgetActions();
    }

    /**
     * 读取传入的数据
     */
    protected void initData() {
    }

    /**
     * 设置布局, 查找控件
     */
    protected void initView() {
    }

    /**
     * 设置控件事件
     */
    protected void initWidgetActions() {
    }

    /**
     * 显示加载中
     */
    public void showDialog() {
        // Skips showing when the dialog is already visible or the activity is finishing.
        if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    /**
     * 隐藏加载中
     */
    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 也可在后台线程调用(如上传图片的回调)
     */
    public void toast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void toast(int resId) {
        // Unlike the String version, this shows the toast directly, so call it from the main
        // thread.
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 从下往上打开页面
     */
    public void startActivityUpDown(Intent intent) {
        startActivity(intent);
        // An exit animation of 0 leaves the current screen still while the new one enters with
        // dialog_enter.
        overridePendingTransition(R.anim.dialog_enter, 0);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super so the dialog is not left showing over a destroyed activity.
        dismissDialog();
        super.onDestroy();
    }
}
