/*
 * Runs a screen that either resets a forgotten password or changes the login password, using phone
 * number, area code and an SMS code, with the mode taken from the "type" extra (0 forget, 1
 * change). initData loads a map from area code to area name out of a raw JSON resource. initView
 * binds the views and picks the title by mode, and initWidgetActions wires the watchers and
 * buttons and pre-fills the saved area code and phone. Requesting a code sends an SMS request and,
 * on success, runs a countdown through the handler, whose time field also blocks repeat requests.
 * Submitting validates the fields and the password rule, hashes the password with MD5 and calls
 * the forget or change endpoint; the change path also logs the user out in shared preferences and
 * returns RESULT_OK.
 */
package com.fenrevex.zerodiners.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.person.SelectAreaNumActivity;
import com.fenrevex.zerodiners.activity.person.UpdateLoginPhone;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.dialog.MyAlertDialog;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.Coder;
import com.fenrevex.zerodiners.utils.LanguageUtil;
import com.fenrevex.zerodiners.utils.LoginUtil;
import com.fenrevex.zerodiners.utils.ResourceUtil;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.utils.network.APIService;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;

public class ForgetPswActivity extends BaseBusinessActivity {
    /**
     * Read from the launching intent in initData; any value other than 0 selects the
     * change-password path in initView, getCode and the submit handler.
     */
    int type = 0;  //  0代表是忘记密码，1代表修改登录密码
    EditText ed_phone;//手机号
    EditText edit_area_code;
    EditText ed_psw;//密码
    TextView tv_country_name;//国家地区
    EditText ed_code;//验证码
    TextView tv_get_code;//获取验证码
    ImageView iv_clear_id;//清除账号
    ImageView iv_clear_psw;//清除密码
    TextView tv_title;
    ImageView iv_look;
    TextView tv_phone_can_not;
    /**
     * Success dialog of the change path, kept in a field so that its own button callback and
     * onDestroy can both dismiss it.
     */
    MyAlertDialog myDialog;

    @Override
    protected void initData() {
        super.initData();
        // Loads the map before any area code is set, since the area-code watcher looks names up in
        // it.
        readAreajson();
        //0代表是忘记密码，1代表修改登录密码
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt yields 0 when the key is absent, so a bundle without "type" also means
            // forget-password mode.
            type = bundle.getInt("type");
        }
    }

    /**
     * Maps a dialing code string, such as "86", to its area name; readAreajson replaces the whole
     * map.
     */
    private Map<String, String> numberAreaMap = new HashMap<>();

    /**
     * 从json中读取地区编号
     */
    private void readAreajson() {
        ResourceUtil mReaderUtil = ResourceUtil.getInstance(this);
        // Chooses the raw resource by device language; both branches parse the same shape, a flat
        // JSON object of code to name.
        if (LanguageUtil.MachineLanguageIsCH(this)) {
            //读取中文区号
            String str = mReaderUtil.readTextFileFromRawResourceId(this, R.raw.num_area_ch);
            //解析json
            numberAreaMap = new Gson().fromJson(str, new TypeToken<Map<String, String>>() {
            }.getType());
        } else {
            String str = mReaderUtil.readTextFileFromRawResourceId(this, R.raw.num_area_en);
            //解析json
            numberAreaMap = new Gson().fromJson(str, new TypeToken<Map<String, String>>() {
            }.getType());
        }
    }

    //是否选中
    boolean isChecked = false;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_forget_psw);

        ed_phone = (EditText) findViewById(R.id.ed_phone);
        //默认是中国 86
        edit_area_code = (EditText) findViewById(R.id.edit_area_code);
        ed_psw = (EditText) findViewById(R.id.ed_psw);
        // The field starts masked, which matches isChecked being false and the eye icon being
        // unselected.
        ed_psw.setTransformationMethod(PasswordTransformationMethod
                .getInstance()); //转为密文
        tv_country_name = (TextView) findViewById(R.id.tv_country_name);
        ed_code = (EditText) findViewById(R.id.ed_code);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_phone_can_not = (TextView) findViewById(R.id.tv_phone_can_not);
        iv_look = (ImageView) findViewById(R.id.iv_look);
        // Needs type to have been set in initData before this runs; the "phone cannot receive
        // code" link is shown only in change mode.
        if (type == 0) {//0代表是忘记密码，1代表修改登录密码
            tv_title.setText(getResources().getString(R.string.forget_psw_tip));
            tv_phone_can_not.setVisibility(View.GONE);
        } else {
            tv_title.setText(getResources().getString(R.string.update_login_password));
            tv_phone_can_not.setVisibility(View.VISIBLE);
        }
        iv_clear_id = (ImageView) findViewById(R.id.iv_clear_id);
        iv_clear_psw = (ImageView) findViewById(R.id.iv_clear_psw);

        iv_look.setSelected(isChecked);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request 1 comes from the area picker below. Setting the code text fires the
            // area-code watcher, which then replaces the picked name with the map's name for that
            // code, or with the error label if the code is not a key.
            if (requestCode == 1) {
                tv_country_name.setText(data.getStringExtra("area"));
                edit_area_code.setText(data.getStringExtra("num"));
            } else if (requestCode == 100) {
                // A result for request 100 closes this screen as well.
                finish();
            }
        }
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        /**
         * 密码
         */
        ed_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text decides the clear icon, so a password made only of spaces keeps
                // it hidden.
                if (TextUtils.isEmpty(ed_psw.getText().toString().trim())) {
                    iv_clear_psw.setVisibility(View.GONE);
                } else {
                    iv_clear_psw.setVisibility(View.VISIBLE);
                }
            }
        });
        ed_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(ed_phone.getText().toString().trim())) {
                    iv_clear_id.setVisibility(View.GONE);
                } else {
                    iv_clear_id.setVisibility(View.VISIBLE);
                }
            }
        });
        //如果手机号无法接收验证码
        tv_phone_can_not.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForgetPswActivity.this, UpdateLoginPhone.class);
                // Opens the phone-update screen with its type extra set to 1.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });


        /**
         * 地区编号
         */
        edit_area_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int
                    after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Looks up the whole current text on every edit, so while a code is being typed
                // each partial value shows its own lookup result, or the error label when it is
                // not a key.
                String num = s.toString();
                // Code 1 is checked before the map lookup and always shows the United States name.
                if (num.equals("1")) {//United States美国
                    tv_country_name.setText(getResources().getString(R.string.united_states));
                } else if (numberAreaMap.containsKey(num)) {
                    tv_country_name.setText(numberAreaMap.get(num));
                } else {
                    // The get-code and submit handlers compare the label with this exact text to
                    // reject an unknown code.
                    tv_country_name.setText(getResources().getString(R.string.area_num_erro));
                }
            }
        });
        //获取区号
        String areaNum = SpManager.getInstance().getString(SpManager.COUNTRYCODE, "86");
        edit_area_code.setText(areaNum);
        String phone = SpManager.getInstance().getString(SpManager.LOGINPHONE, "");
        ed_phone.setText(phone);

        // Sets the clear icons' starting state directly instead of waiting for the user to edit
        // the fields.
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
        //清除密码
        iv_clear_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_psw.setText("");
            }
        });
        iv_clear_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_phone.setText("");
            }
        });
        //选区区号
        findViewById(R.id.ll_select_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择地区编号
                Intent intent = new Intent(ForgetPswActivity.this, SelectAreaNumActivity.class);
                // Request code 1 is matched in onActivityResult, which copies back the area name
                // and number.
                startActivityForResult(intent, 1);
            }
        });
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //获取验证码
        findViewById(R.id.tv_get_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (empty code, empty phone, unknown area); each failure shows
                // a toast and stops the request.
                String tv_area_num = tv_country_name.getText().toString().trim();
                String country = edit_area_code.getText().toString().trim();
                String phone = ed_phone.getText().toString().trim();
                if (TextUtils.isEmpty(country)) {
                    Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.code_is_not_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.phone_is_not_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.equals(tv_area_num, getResources().getString(R.string.area_num_erro))) {
                    Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.area_num_erro), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A time above zero means a countdown or request is in progress, so extra taps are
                // ignored. It is set to 120 before the request so taps during the network call are
                // blocked too; message 2 to the handler puts it back to 0 on failure.
                if (time <= 0) {
                    time = 120;
                    getCode(country, phone);
                }
            }
        });
        //看密码
        findViewById(R.id.iv_look).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag before calling isLookPsw, which applies the new state.
                isChecked = !isChecked;
                iv_look.setSelected(isChecked);
                //默认密码
                isLookPsw();
            }
        });
        //登录
        findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks stop at the first failure, in this order: area code, phone, area name,
                // empty password, password rule, SMS code.
                String country = edit_area_code.getText().toString().trim();
                String phone = ed_phone.getText().toString().trim();
                String psw = ed_psw.getText().toString().trim();
                String code = ed_code.getText().toString().trim();//验证码
                if (TextUtils.isEmpty(country)) {
                    Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.code_is_not_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.phone_is_not_null), Toast.LENGTH_SHORT).show();
                    return;
                }

                String tv_area_num = tv_country_name.getText().toString().trim();
                if (TextUtils.equals(tv_area_num, getResources().getString(R.string.area_num_erro))) {
                    Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.area_num_erro), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(psw)) {
                    Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.psw_is_not_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!checkPsw(psw)) {
                    Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.psw_must_6_12), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.autoCode_is_not_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the MD5 hex of the trimmed password goes to the endpoints; neither request
                // receives the typed text.
                String pswMd5 = LoginUtil.md5ToString(Coder.encryptMD5(psw.getBytes()));

                if (type == 0) {
                    //忘记密码
                    forgetPsw(country, phone, pswMd5, code);
                } else {
                    //修改登录密码
                    updatePsw(country, phone, pswMd5, code);
                }


            }
        });

    }

    /**
     * 看密码
     */
    private void isLookPsw() {
        // Switching the transformation method can move the cursor, so each branch puts it back at
        // the end of the text.
        if (isChecked) {//点选
            ed_psw.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            ed_psw.setSelection(ed_psw.getText().toString().length());
        } else {
            ed_psw.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            ed_psw.setSelection(ed_psw.getText().toString().length());
        }
    }

    /**
     * Seconds left in the SMS countdown; 0 means a new code may be requested.
     */
    int time = 0;//获取验证码
    /**
     * Created while the activity is constructed, so its messages run on that thread's looper and
     * may update views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://开始计时
                    // Trace: after a successful send, time is 120; the first message makes it 119
                    // and shows it, then reposts every 1000 ms. When it reaches 0, message 2
                    // restores the label, so about 119 seconds are shown.
                    time--;
                    if (time == 0) {
                        handler.sendEmptyMessage(2);
                    } else {
                        tv_get_code.setText(getString(R.string.get_code_time, time));
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                case 2:
                    tv_get_code.setText(getResources().getString(R.string.get_code));
                    // getCode's failure paths also send message 2, so resetting here lets the user
                    // retry at once.
                    time = 0;
                    break;
            }
        }
    };

    /**
     * 发送验证码
     *
     * @param country 地区
     * @param phone   手机号
     */
    private void getCode(String country, String phone) {
        // Purpose code sent with the SMS request: 2 in forget mode, 4 in change mode.
        int autoType = 2;
        if (type == 0) {//0代表是忘记密码，1代表修改登录密码
            autoType = 2;
        } else {
            autoType = 4;
        }
        showDialog();
        APIService.sendSms(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                // Network errors go to the same error helper with no model, then reset the
                // countdown.
                CodeUtil.getErrorCode(ForgetPswActivity.this, null);
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onNext(BaseModel baseModel) {
                dismissDialog();
                if (baseModel != null) {
                    // Only code 200 starts the countdown; any other code or a null body resets
                    // time to 0.
                    if (baseModel.code == 200) {
                        //成功
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(2);
                        CodeUtil.getErrorCode(ForgetPswActivity.this, baseModel);
                    }
                } else {
                    CodeUtil.getErrorCode(ForgetPswActivity.this, null);
                    handler.sendEmptyMessage(2);
                }
            }
        }, country, phone, autoType);
    }

    /**
     * @param country  地区编号
     * @param phone    手机号码
     * @param password 密码
     * @param code     验证码
     */
    private void forgetPsw(String country, String phone, String password, String code) {
        showDialog();
        APIService.forgetPassword(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.net_not_work), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(BaseModel baseModel) {
                dismissDialog();
                if (baseModel != null) {
                    if (baseModel.code == 200) {
                        //成功
                        finish();
                    } else {
                        CodeUtil.getErrorCode(ForgetPswActivity.this, baseModel);
                    }
                } else {
                    Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.net_not_work), Toast.LENGTH_SHORT).show();
                }
            }
        }, country, phone, password, code);
    }

    /**
     * 修改登录密码
     *
     * @param country 地区编号
     * @param phone   手机号
     * @param psw     密码
     * @param code    验证码
     */
    private void updatePsw(String country, String phone, String psw, String code) {
        showDialog();
        APIService.modifyLoginPwdByMobile(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.net_not_work), Toast.LENGTH_SHORT).show();
                dismissDialog();
            }

            @Override
            public void onNext(BaseModel baseModel) {
                dismissDialog();
                if (baseModel != null) {
                    if (baseModel.code == 200) {

                        // On success the stored session is cleared (logged-in flag false, token
                        // and user id emptied), so the user counts as logged out.
                        SpManager.getInstance().putBoolean(SpManager.ISLOGIN, false);
                        SpManager.getInstance().putString(SpManager.TOKEN, "");
                        SpManager.getInstance().putString(SpManager.SHOPFRIENDUSERID, "");
                        //改变tab选项
                        SpManager.getInstance().putBoolean(SpManager.ISCHANGESETFRAGMENT, true);
                        //修改tab选项
                        SpManager.getInstance().putInt(SpManager.MAINCURRENTINDEXL, 1);
                        // Together with the two preceding writes, stores flags asking for main tab
                        // index 1 and for the login screen to be shown.
                        SpManager.getInstance().putBoolean(SpManager.SHOWLOGIN, true);
                        // Single-button dialog; the screen closes only when the user taps it, and
                        // then returns RESULT_OK with an empty intent.
                        myDialog = new MyAlertDialog(ForgetPswActivity.this, R.style.my_dialog);
                        //密码已成功更改，请重新登录！
                        myDialog.updateDialog(getResources().getString(R.string.psw_update_re_login)
                                , getResources().getString(R.string.feed_back_ok), "", true, false);
                        myDialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {
                            @Override
                            public void onClick(int index) {
                                myDialog.dismiss();
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });

                    } else {
                        CodeUtil.getErrorCode(ForgetPswActivity.this, baseModel);
                    }
                } else {
                    Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.net_not_work), Toast.LENGTH_SHORT).show();
                }
            }
        }, country, phone, code, psw);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        // Drops pending countdown messages so the handler does not update views after the activity
        // is gone.
        handler.removeMessages(1);
        handler.removeMessages(2);
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }

    }

    /**
     * 判断密码是否符合规则
     *
     * @return true 符合 false不符合
     */
    private boolean checkPsw(String psw) {
        // The pattern allows 6 to 12 letters or digits, and the lookaheads reject strings that are
        // all digits or all letters. Examples: "abc123" passes, "123456" and "abcdef" fail, "ab12"
        // fails on length, and "abc 123" fails on the space.
        String regExp =
                "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$"; //数字和字母的组合并且
        // 长度为6-12位
        return psw.matches(regExp);
    }
}
