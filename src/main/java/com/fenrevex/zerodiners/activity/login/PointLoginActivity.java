/*
 * A login screen for an account id and a password, with clear buttons and a show/hide toggle for
 * the password. initView binds the views and pre-fills the id from SpManager. initWidgetActions
 * wires the listeners, which read the view fields that initView assigns, so those views must be
 * bound first. The login button encrypts the trimmed password and calls login. On code 200, login
 * saves the returned profile to SpManager, starts the IM and customer-service setup, broadcasts a
 * login-state change and finishes with RESULT_OK.
 */
package com.fenrevex.zerodiners.activity.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.ZeroDinersApplication;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.net.LoginResponse;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.Crypto;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.utils.im.AliKeyUtilHelper;
import com.fenrevex.zerodiners.utils.im.UdeskUtils;
import com.fenrevex.zerodiners.utils.network.APIService;

import rx.Observer;

public class PointLoginActivity extends BaseBusinessActivity {

    EditText ed_phone;
    EditText ed_psw;
    /**
     * Password visibility state: false means masked. It is mirrored in iv_look's selected state so
     * the eye icon matches what isLookPsw applies.
     */
    boolean isChecked = false;

    ImageView iv_clear_id;
    ImageView iv_clear_psw;
    ImageView iv_look;


    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_point_login);

        ed_phone = (EditText) findViewById(R.id.ed_phone);
        ed_psw = (EditText) findViewById(R.id.ed_psw);
        iv_clear_id = (ImageView) findViewById(R.id.iv_clear_id);
        iv_clear_psw = (ImageView) findViewById(R.id.iv_clear_psw);
        iv_look = (ImageView) findViewById(R.id.iv_look);
        iv_look.setSelected(isChecked);
        // USERPOINTID is written from the response's cellphone after a successful login, so the
        // last logged-in account reappears here. With nothing stored, the field starts empty.
        ed_phone.setText(SpManager.getInstance().getString(SpManager.USERPOINTID, ""));

        // The clear icons are synced once here for the pre-filled text, since the watchers are
        // only attached in initWidgetActions. Trimming means whitespace-only text counts as empty
        // and keeps the icon hidden.
        if (TextUtils.isEmpty(ed_phone.getText().toString().trim())) {
            iv_clear_id.setVisibility(View.GONE);
        } else {
            iv_clear_id.setVisibility(View.VISIBLE);

        }
        if (TextUtils.isEmpty(ed_psw.getText().toString().trim())) {
            iv_clear_psw.setVisibility(View.GONE);

        } else {
            iv_clear_psw.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Applies isChecked to the password field: HideReturnsTransformationMethod shows plain text,
     * and PasswordTransformationMethod masks it with dots.
     */
    private void isLookPsw() {
        if (isChecked) {
            //显示密码
            ed_psw.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            // Moves the cursor to the end after the transformation change, so typing continues
            // after the last character.
            ed_psw.setSelection(ed_psw.getText().toString().length());

        } else {
            //隐藏密码
            ed_psw.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            ed_psw.setSelection(ed_psw.getText().toString().length());

        }
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        ed_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the programmatic setText("") from the clear
                // icon, so the icon hides itself once the field is emptied.
                if (TextUtils.isEmpty(ed_phone.getText().toString().trim())) {
                    iv_clear_id.setVisibility(View.GONE);
                } else {
                    iv_clear_id.setVisibility(View.VISIBLE);

                }
            }
        });
        ed_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(ed_psw.getText().toString().trim())) {
                    iv_clear_psw.setVisibility(View.GONE);

                } else {
                    iv_clear_psw.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.tv_forget_psw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast("forget psw ");
            }
        });
        findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are dropped before encryption, so " abc " is sent as
                // the encryption of "abc".
                String psw = ed_psw.getText().toString().trim();

                try {
                    // Code and name are passed empty and the login type is fixed at "3". If
                    // encrypt throws, the catch only prints the trace and login is never reached,
                    // so no dialog is shown and no request is sent.
                    login("", "", Crypto.getInstance().encrypt(psw), ed_phone.getText().toString().trim(), "3");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.iv_look).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the state first, then updates the icon, then re-applies the
                // transformation, so all three stay in step.
                isChecked = !isChecked;
                iv_look.setSelected(isChecked);
                isLookPsw();
            }
        });
        iv_clear_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the password watcher, which then hides iv_clear_psw.
                ed_psw.setText("");
            }
        });
        iv_clear_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_phone.setText("");
            }
        });
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }



    /**
     * Shows the progress dialog, then forwards the arguments after the observer to
     * APIService.login. onError and onNext each dismiss the dialog; onCompleted does nothing.
     */
    private void login(String code, String name, String psw, String cellPhone, String loginType) {

        showDialog();
        APIService.login(new Observer<LoginResponse>() {
            @Override
            public void onCompleted() {


            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                // Any error from the request, whatever its cause, is reported with the same
                // network-failure message.
                Toast.makeText(PointLoginActivity.this, getResources().getString(R.string.net_not_work), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onNext(LoginResponse response) {
                dismissDialog();
                // A null response only dismisses the dialog; the screen stays open with no
                // message.
                if (null != response) {
                    // 200 is success, 209 shows the not-registered message, and every other code
                    // goes to CodeUtil.getErrorCode.
                    if (response.code == 200) {
                        SpManager.getInstance().putString(SpManager.TOKEN, response.data.token);
                        SpManager.getInstance().putString(SpManager.SHOPFRIENDUSERID, response.data.customer_id);
                        SpManager.getInstance().putString(SpManager.PERSONSEX, response.data.sex);
                        SpManager.getInstance().putString(SpManager.PERSONBIRTHDAY, response.data.birthday);
                        SpManager.getInstance().putString(SpManager.PERSONICON, response.data.icon);
                        SpManager.getInstance().putString(SpManager.PERSONNICKNAME, response.data.nickName);
                        // This stored cellphone is what initView pre-fills into the id field on
                        // the next visit.
                        SpManager.getInstance().putString(SpManager.USERPOINTID, response.data.cellphone);//用户名
                        SpManager.getInstance().putString(SpManager.COUNTRYCODE, response.data.countryCode);
                        SpManager.getInstance().putString(SpManager.WEIXINID, response.data.wx_unionid);
                        SpManager.getInstance().putString(SpManager.FACEBOOKID, response.data.facebook_unionid);
                        SpManager.getInstance().putString(SpManager.psw, response.data.password);
                        // Marks the session as logged in and sets the flags that other screens
                        // read from SpManager.
                        SpManager.getInstance().putBoolean(SpManager.ISLOGIN, true);
                        SpManager.getInstance().putBoolean(SpManager.SHOWLOGIN, false);
                        SpManager.getInstance().putBoolean(SpManager.ISCHANGESETFRAGMENT, true);
                        SpManager.getInstance().putInt(SpManager.USERTYPE, response.data.userType);

                        // The static userID and password are assigned before init and LoginIM are
                        // called.
                        AliKeyUtilHelper.userID = response.data.customer_id;
                        AliKeyUtilHelper.password = response.data.password;
                        AliKeyUtilHelper.init(ZeroDinersApplication.getInstance());
                        AliKeyUtilHelper.LoginIM();
                        //登录成功后初始化客服用户信息
                        UdeskUtils.initUdeskInfo(PointLoginActivity.this, response.data.customer_id, name, "", name, "");
                        // setPackage limits delivery to receivers in this app. The extra
                        // LOGIN_STATE_CHANGE=1 signals that the login state changed.
                        Intent intent = new Intent("intent.action.BROADCAST_INTENT_FILTER");
                        intent.putExtra("LOGIN_STATE_CHANGE", 1);
                        intent.setPackage(getPackageName());
                        PointLoginActivity.this.sendBroadcast(intent);
                        // RESULT_OK lets a caller that started this screen for a result know the
                        // login succeeded before the screen closes.
                        PointLoginActivity.this.setResult(RESULT_OK);
                        PointLoginActivity.this.finish();
                    } else if (response.code == 209) {
                        toast(R.string.not_register);
                    } else {
                        CodeUtil.getErrorCode(PointLoginActivity.this, response);
                    }
                }
            }
        }, code, name, psw, cellPhone, loginType);
    }
}
