/*
 * Lets the user change the login password by typing the password in edit_name and a new one twice,
 * then sending all three to the server. initView binds the views and leaves the confirm button
 * disabled, and initWidgetActions wires the watchers and clicks that drive the rest. A confirm
 * click validates the input, hashes each value and passes it to updatePsw. On a reply with code
 * 200, updatePsw clears the stored login state, asks the user to log in again and finishes with
 * RESULT_OK. The "other way" dialog opens ForgetPswActivity with request code 1, and a RESULT_OK
 * from it is passed straight back to this activity's caller.
 */
package com.fenrevex.zerodiners.activity.person;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.login.ForgetPswActivity;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.dialog.ChooseItemDialog;
import com.fenrevex.zerodiners.dialog.MyAlertDialog;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.Coder;
import com.fenrevex.zerodiners.utils.LoginUtil;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.TopView;

import rx.Observer;

/**
 * 修改登录密码
 */

public class UpdatePswActivity extends BaseBusinessActivity {
    TopView topView;
    EditText edit_name;//登录密码
    EditText edit_psw1;//登录密码 第一次
    EditText edit_psw2;//登录密码第二次

    TextView tv_other_way;
    TextView tv_sure;
    ImageView iv_look_psw;
    ImageView iv_clear_name;
    /**
     * Whether edit_name shows its text in plain form; toggled by iv_look_psw and mirrored in that
     * icon's selected state.
     */
    boolean isChecked = false;
    /**
     * Created anew on each tv_other_way click and dismissed in onDestroy if it is still showing.
     */
    ChooseItemDialog userImgDialog;
    /**
     * Only created after a successful update, so it stays null on every other path.
     */
    MyAlertDialog myDialog;

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_update_pasw);
        topView = (TopView) findViewById(R.id.topView);
        topView.setLeftImage(1);
        topView.setTitle(getResources().getString(R.string.update_login_password));
        edit_name = (EditText) findViewById(R.id.edit_name);
        // Only edit_name is masked here; the masking of edit_psw1 and edit_psw2 is left to the
        // layout.
        edit_name.setTransformationMethod(PasswordTransformationMethod.getInstance());//密码不可视
        edit_psw1 = (EditText) findViewById(R.id.edit_psw1);
        edit_psw2 = (EditText) findViewById(R.id.edit_psw2);
        tv_other_way = (TextView) findViewById(R.id.tv_other_way);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        // Stays disabled until checkClicked sees all three fields filled.
        tv_sure.setEnabled(false);
        iv_look_psw = (ImageView) findViewById(R.id.iv_look_psw);
        iv_clear_name = (ImageView) findViewById(R.id.iv_clear_name);
        iv_look_psw.setSelected(isChecked);
    }

    /**
     * Switches edit_name between plain and masked text, then moves the cursor to the end so typing
     * continues after the last character.
     */
    private void isLookPsw() {
        if (isChecked) {
            //设置为密码可见
            edit_name.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            Editable etable = edit_name.getText();
            Selection.setSelection(etable, etable.toString().length());
        } else {
            //设置为密码不可见
            edit_name.setTransformationMethod(PasswordTransformationMethod.getInstance());
            Editable etable = edit_name.getText();
            Selection.setSelection(etable, etable.toString().length());
        }
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        // All three watchers call checkClicked after every edit, so the button state always
        // follows the current field contents.
        edit_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkClicked();
            }
        });
        edit_psw1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkClicked();
            }
        });
        edit_psw2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkClicked();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed, so a field holding only spaces counts as empty and
                // surrounding spaces never reach the checks or the hash.
                String psw = edit_name.getText().toString().trim();
                String psw1 = edit_psw1.getText().toString().trim();
                String psw2 = edit_psw2.getText().toString().trim();
                // The checks run in a fixed order: empty fields first, then a mismatch, then the
                // format rule. For example, "abc123" and "abc124" give the two_psw_diff message
                // before any format check runs.
                if (TextUtils.isEmpty(psw) || TextUtils.isEmpty(psw1) || TextUtils.isEmpty(psw2)) {
                    Toast.makeText(UpdatePswActivity.this, getResources().getString(R.string.please_edit_psw), Toast.LENGTH_SHORT).show();
                } else {
                    if (!psw1.equals(psw2)) {
                        Toast.makeText(UpdatePswActivity.this, getResources().getString(R.string.two_psw_diff), Toast.LENGTH_SHORT).show();
                    } else {
                        // The format rule also applies to the password in edit_name, so an
                        // all-digit value such as "123456" is rejected even there.
                        if (!checkPsw(psw) || !checkPsw(psw1) || !checkPsw(psw2)) {
                            Toast.makeText(UpdatePswActivity.this, getResources().getString(R.string.psw_must_6_12), Toast.LENGTH_SHORT).show();

                        } else {
                            // Only the hashed forms reach updatePsw. Each value's bytes, taken in
                            // the platform default charset, go through Coder.encryptMD5 and
                            // LoginUtil.md5ToString.
                            psw = LoginUtil.md5ToString(Coder.encryptMD5(psw.getBytes()));
                            psw1 = LoginUtil.md5ToString(Coder.encryptMD5(psw1.getBytes()));
                            psw2 = LoginUtil.md5ToString(Coder.encryptMD5(psw2.getBytes()));
                            updatePsw(psw, psw1, psw2);
                        }
                    }
                }

            }
        });
        tv_other_way.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first entry gets a label, and only text1_click acts.
                userImgDialog = new ChooseItemDialog(UpdatePswActivity.this, R.style.my_dialog, getResources().getString(R.string.phone_vertify), "", "");
                userImgDialog.setOnClickEventListener(new ChooseItemDialog.OnClickEventListener() {
                    @Override
                    public void text1_click() {
                        userImgDialog.dismiss();
                        Intent intent = new Intent(UpdatePswActivity.this, ForgetPswActivity.class);
                        intent.putExtra("type", 1);
                        // Request code 1 must match the check in onActivityResult, or a success
                        // from ForgetPswActivity would not close this screen.
                        startActivityForResult(intent, 1);

                    }

                    @Override
                    public void text2_click() {

                    }

                    @Override
                    public void text3_click() {
                    }
                });
            }
        });
        iv_look_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked = !isChecked;
                iv_look_psw.setSelected(isChecked);
                isLookPsw();
            }
        });
        iv_clear_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which disables tv_sure again.
                edit_name.setText("");
            }
        });
    }

    /**
     * Enables tv_sure only when all three trimmed fields are non-empty; format and match checks
     * wait for the click.
     */
    private void checkClicked() {
        String psw = edit_name.getText().toString().trim();
        String psw1 = edit_psw1.getText().toString().trim();
        String psw2 = edit_psw2.getText().toString().trim();

        if (TextUtils.isEmpty(psw) || TextUtils.isEmpty(psw1) || TextUtils.isEmpty(psw2)) {
            tv_sure.setEnabled(false);
        } else {
            tv_sure.setEnabled(true);
        }
    }

    private void updatePsw(String psw, String psw1, String psw2) {
        // The progress dialog opened here is closed first on both the onError and onNext paths.
        showDialog();
        APIService.modifyLoginPwdByPwd(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                Toast.makeText(UpdatePswActivity.this, getResources().getString(R.string.net_not_work), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(BaseModel loginInfo) {
                dismissDialog();
                if (loginInfo != null) {
                    // Code 200 means success; any other code is passed to CodeUtil.getErrorCode.
                    if (loginInfo.code == 200) {

                        // Marks the user as logged out and empties the token and SHOPFRIENDUSERID.
                        // It also sets ISCHANGESETFRAGMENT, MAINCURRENTINDEXL = 1 and SHOWLOGIN
                        // for other screens to read.
                        SpManager.getInstance().putBoolean(SpManager.ISLOGIN, false);
                        SpManager.getInstance().putString(SpManager.TOKEN, "");
                        SpManager.getInstance().putString(SpManager.SHOPFRIENDUSERID, "");
                        SpManager.getInstance().putBoolean(SpManager.ISCHANGESETFRAGMENT, true);
                        SpManager.getInstance().putInt(SpManager.MAINCURRENTINDEXL, 1);
                        SpManager.getInstance().putBoolean(SpManager.SHOWLOGIN, true);
                        myDialog = new MyAlertDialog(UpdatePswActivity.this, R.style.my_dialog);
                        myDialog.updateDialog(getResources().getString(R.string.psw_update_re_login),
                                getResources().getString(R.string.feed_back_ok), "", true, false);
                        myDialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {
                            @Override
                            public void onClick(int index) {
                                myDialog.dismiss();
                                Intent intent = new Intent();
                                // Tells the caller the password was changed before this screen
                                // closes.
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    } else {
                        CodeUtil.getErrorCode(UpdatePswActivity.this, loginInfo);
                    }
                } else {
                    // A null body gets the same message as a network failure.
                    Toast.makeText(UpdatePswActivity.this, getResources().getString(R.string.net_not_work), Toast.LENGTH_SHORT).show();
                }
            }
        }, psw, psw1, psw2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing open dialogs here keeps no dialog window attached to the destroyed activity.
        if (userImgDialog != null && userImgDialog.isShowing()) {
            userImgDialog.dismiss();

        }
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();

        }
        dismissDialog();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards success from ForgetPswActivity so the caller sees the same result as a direct
        // update.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();

        }
    }

    /*
        检查密码
        1.6到12位数字与英文，不能全是数字或全是英文
    */
    private boolean checkPsw(String pwd) {
        // The two lookaheads reject all-digit and all-letter strings, and the body allows 6 to 12
        // ASCII letters or digits. So "abc123" passes, "123456" and "abcdef" fail, "abc12" is too
        // short, and "abc_123" has a disallowed character.
        String regExp = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$";

        return pwd.matches(regExp);
    }
}
