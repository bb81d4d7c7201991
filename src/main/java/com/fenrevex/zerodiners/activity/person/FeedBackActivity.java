/*
 * Feedback form: the submit label stays disabled until the trimmed text is non-empty, and tapping
 * it sends the text through APIService.feedback while a progress dialog shows. A response with
 * code 200 opens a thank-you MyAlertDialog, and clicking it closes the dialog and the screen. Any
 * other code goes to CodeUtil.getErrorCode, and a null response or a request error shows the
 * network toast. onDestroy closes both the alert and the progress dialog, so neither one stays
 * open after the activity is gone.
 */
package com.fenrevex.zerodiners.activity.person;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.dialog.MyAlertDialog;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.TopView;

import rx.Observer;

/**
 * 意见反馈界面
 */
public class FeedBackActivity extends BaseBusinessActivity{
    TopView topView;
    EditText ed_content;
    TextView tv_login;
    /**
     * Created only after a successful response; kept in a field so that onDestroy can close it.
     */
    MyAlertDialog myDialog;
    @Override
    protected void initData() {
        super.initData();
    }
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_feed_back);
        topView=(TopView)findViewById(R.id.topView);
        topView.setLeftImage(1);
        topView.setTitle(getResources().getString(R.string.feed_back));
        ed_content=(EditText)findViewById(R.id.ed_content);
        tv_login=(TextView)findViewById(R.id.tv_login);
        // Starts disabled because the field starts empty; the text watcher turns it on.
        tv_login.setEnabled(false);
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    String content=ed_content.getText().toString().trim();
                // Repeats the watcher's trimmed-empty check just before sending.
                if (TextUtils.isEmpty(content)){
                    toast(getResources().getString(R.string.please_edit_feed_back));
                }else {
                    feedback(content);
                }
            }
        });
        ed_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Enabled only when the trimmed text is non-empty, so a field holding only
                    // spaces keeps submit disabled.
                    tv_login.setEnabled(!TextUtils.isEmpty(ed_content.getText().toString().trim()));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception leaves submit disabled.
                    tv_login.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myDialog!=null&&myDialog.isShowing()){
            myDialog.dismiss();
        }
        dismissDialog();
    }

    /**
     * 意见反馈接口
     */
    private void feedback(String content) {
        // Each failure or response path below closes this progress dialog; onCompleted does
        // nothing.
        showDialog();
        APIService.feedback(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                showTast(getResources().getString(R.string.net_not_work));
            }
            @Override
            public void onNext(BaseModel baseModel) {
                dismissDialog();
                // A null body is treated like a network failure and gets the same toast as
                // onError.
                if (baseModel!=null){
                    // Only code 200 counts as success; the dialog's click handler closes it and
                    // then finishes the screen.
                    if (baseModel.code==200){
                        myDialog=new MyAlertDialog(FeedBackActivity.this,R.style.my_dialog);
                        myDialog.updateDialog(getResources().getString(R.string.thank_you_feed_back),getResources().getString(R.string.feed_back_ok),"",true,true);
                        myDialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {
                            @Override
                            public void onClick(int id) {
                                myDialog.dismiss();
                                finish();
                            }
                        });
                    }else {
                        // Every code other than 200 is handled by CodeUtil.
                        CodeUtil.getErrorCode(FeedBackActivity.this,baseModel);
                    }
                }else {
                    showTast(getResources().getString(R.string.net_not_work));
                }
            }
        },content);
    }

    /**
     * A short toast used for network failures; the empty-input check uses the base class's toast
     * instead.
     */
    private void showTast(String value){
        Toast.makeText(FeedBackActivity.this,value,Toast.LENGTH_SHORT).show();
    }
}
