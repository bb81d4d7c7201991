/*
 * Runs the phone registration screen, which also binds a phone number to a WeChat or Facebook
 * account when opened in third-party mode. initData reads the mode and union id from the intent
 * extras and loads the area-code-to-country map. initView finds the views and sets the labels for
 * the mode, and initWidgetActions wires the watchers and clicks. Every text watcher ends in
 * checkIsClick, which enables the submit button only when all fields are filled and the area code
 * is known. The code button starts an SMS request and a 120-second countdown, run by the handler
 * through the shared time field; a successful register stores the session and returns RESULT_OK.
 */
package com.fenrevex.zerodiners.activity.login;

import android.app.Activity;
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

import cn.udesk.model.MsgNotice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.ZeroDinersApplication;
import com.fenrevex.zerodiners.activity.person.SelectAreaNumActivity;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.bean.net.RegisterResponse;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.Coder;
import com.fenrevex.zerodiners.utils.LanguageUtil;
import com.fenrevex.zerodiners.utils.LoginUtil;
import com.fenrevex.zerodiners.utils.NotificationUtils;
import com.fenrevex.zerodiners.utils.ResourceUtil;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.utils.im.AliKeyUtilHelper;
import com.fenrevex.zerodiners.utils.im.UdeskUtils;
import com.fenrevex.zerodiners.utils.network.APIService;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;

/**
 * 注册界面
 */
public class RegistActivity extends BaseBusinessActivity {
    EditText ed_phone;
    EditText edit_area_code;
    EditText ed_psw;
    EditText ed_code;
    TextView tv_get_code;
    TextView tv_country_name;
    /**
     * Chooses the mode: the labels in initView, the channelType sent to the server, the success
     * message, and whether server code 208 gets its own message.
     */
    int type = 0;//0:注册 1:微信2：facebook
    String wx_unionid = "";
    String facebook_unionid = "";
    /**
     * Sent to the server with channelType; it stays empty in plain registration mode (type 0), so
     * only third-party modes pass a union id.
     */
    String unionId = "";
    String channelType = "";//渠道类型(1:微信登录 2:facebook登录)
    TextView tv_login;
    ImageView iv_look;
    boolean isChecked = false;//是否显示密码
    TextView tv_regist_tip;//三方登录未绑定手机号提示语
    TextView tv_title;

    /**
     * Maps an area code such as "86" to the country name shown in tv_country_name; readAreajson
     * replaces it with the parsed raw JSON.
     */
    private Map<String, String> numberAreaMap = new HashMap();
    ImageView iv_clear_id, iv_clear_psw;

    /**
     * Seconds left on the SMS countdown. Any value above zero blocks new code requests, including
     * while a request is still in flight, because the click sets it to 120 before calling getCode.
     */
    int time = 0;
    /**
     * Message 1 is one countdown tick and message 2 resets the code button. With time at 120, the
     * first tick shows 119 and then reposts itself every second. The tick that brings time to 0
     * sends message 2 instead, so the label counts 119 down to 1 and then reverts.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://验证码倒计时
                    time -= 1;
                    if (time == 0) {
                        handler.sendEmptyMessage(2);
                    } else {
                        tv_get_code.setText(getString(R.string.get_code_time,time));
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                case 2://重置获取验证码按钮
                    tv_get_code.setText(getResources().getString(R.string.get_code));
                    time = 0;
                    break;
                default:
                    break;
            }
        }

    };


    @Override
    protected void initData() {
        super.initData();
        readAreajson();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // When extras are present, "type" must be a decimal string; values other than 0, 1 and
            // 2 leave channelType and unionId empty.
            type = Integer.parseInt(bundle.getString("type"));
            if(type == 0){
                channelType = "";
            }else if(type == 1) {
                channelType = "1";
                unionId = bundle.getString("unionId");
                wx_unionid = unionId;
            }else if(type == 2){
                channelType = "2";
                unionId = bundle.getString("unionId");
                facebook_unionid = unionId;
            }
        }

    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_regist);

        ed_phone = findViewById(R.id.ed_phone);
        edit_area_code = findViewById(R.id.edit_area_code);
        ed_psw = findViewById(R.id.ed_psw);
        ed_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());

        tv_country_name = findViewById(R.id.tv_country_name);
        ed_code = findViewById(R.id.ed_code);
        tv_get_code = findViewById(R.id.tv_get_code);
        tv_login = findViewById(R.id.tv_login);
        tv_login.setEnabled(false);

        iv_look = findViewById(R.id.iv_look);
        iv_look.setSelected(isChecked);

        tv_regist_tip = findViewById(R.id.tv_regist_tip);

        tv_title = findViewById(R.id.tv_title);

        // Reads type, so the title and button text match the mode only if initData has already set
        // it.
        if(type == 0){
            tv_regist_tip.setVisibility(View.INVISIBLE);
            tv_login.setText(getResources().getString(R.string.regist_account));
            tv_title.setText(getResources().getString(R.string.regist_account));
        }else {
            tv_regist_tip.setVisibility(View.VISIBLE);
            tv_login.setText(getResources().getString(R.string.bind_btn));
            tv_title.setText(getResources().getString(R.string.bind_phone));
        }

        iv_clear_id = findViewById(R.id.iv_clear_id);
        iv_clear_psw = findViewById(R.id.iv_clear_psw);

        // The fields start out empty here, so both clear icons normally begin hidden; the watchers
        // toggle them from then on.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK, such as the user backing out of the area picker, are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1://选择区号返回
                    tv_country_name.setText(data.getStringExtra("area"));
                    // Setting the area code fires its watcher, which re-derives tv_country_name
                    // from numberAreaMap. The watcher's label therefore replaces the "area" text
                    // set just above it.
                    edit_area_code.setText(data.getStringExtra("num"));
                    break;
                // A RESULT_OK result for request 100 simply closes this screen as well.
                case 100:
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        edit_area_code.addTextChangedListener(new TextWatcher() {
                                                  @Override
                                                  public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                                  }

                                                  @Override
                                                  public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                                  }

                                                  @Override
                                                  public void afterTextChanged(Editable editable) {
                                                      // Lookup order: "1" always shows the United States
                                                      // string, then the code is looked up in
                                                      // numberAreaMap, and anything else shows the
                                                      // area_num_erro text. That text is the sentinel that
                                                      // both buttons and checkIsClick compare against to
                                                      // reject an unknown code.
                                                      String num = editable.toString();
                                                      if (num.equals("1")) {
                                                          tv_country_name.setText(getResources().getString(R.string.united_states));
                                                      } else if (numberAreaMap.containsKey(num)) {
                                                          tv_country_name.setText(numberAreaMap.get(num));
                                                      } else {
                                                          tv_country_name.setText(getResources().getString(R.string.area_num_erro));
                                                      }
                                                      checkIsClick();
                                                  }
                                              }
        );
        // Set after the watcher is attached, so the watcher runs at once: the country label
        // resolves for "86" and the submit button state is computed. Setting the code before
        // adding the watcher would leave the label blank.
        edit_area_code.setText("86");
        ed_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkIsClick();
                if (TextUtils.isEmpty(ed_phone.getText().toString().trim())) {
                    iv_clear_id.setVisibility(View.GONE);
                } else {
                    iv_clear_id.setVisibility(View.VISIBLE);
                }
            }
        });
        ed_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkIsClick();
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
                checkIsClick();
                if (TextUtils.isEmpty(ed_psw.getText().toString().trim())) {
                    iv_clear_psw.setVisibility(View.GONE);
                } else {
                    iv_clear_psw.setVisibility(View.VISIBLE);
                }
            }
        });

        iv_clear_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ed_psw.setText("");
            }
        });

        iv_clear_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ed_phone.setText("");
            }
        });

        // Opens the area picker with request code 1, which onActivityResult handles.
        findViewById(R.id.ll_select_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegistActivity.this, SelectAreaNumActivity.class);
                startActivityForResult(intent, 1);

            }
        });

        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.tv_xie_yi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UdeskUtils.looXieyi(RegistActivity.this);
            }
        });

        findViewById(R.id.tv_yinsi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UdeskUtils.looYinsi(RegistActivity.this);
            }
        });

        findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inputs are trimmed before the checks, so a password with leading or trailing
                // spaces is checked and hashed without them.
                String content = tv_country_name.getText().toString().trim();
                String code = edit_area_code.getText().toString().trim();
                String phone = ed_phone.getText().toString().trim();
                String psw = ed_psw.getText().toString().trim();
                String autoCode = ed_code.getText().toString().trim();

                // The checks run in a fixed order and only the first failure is shown: area code,
                // phone, known area, SMS code, password present, password format.
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(RegistActivity.this, getResources().getString(R.string.code_is_not_null), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(RegistActivity.this, getResources().getString(R.string.phone_is_not_null), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(content, getResources().getString(R.string.area_num_erro))) {
                    Toast.makeText(RegistActivity.this, getResources().getString(R.string.area_num_erro), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(autoCode)) {
                    Toast.makeText(RegistActivity.this, getResources().getString(R.string.autoCode_is_not_null), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(psw)) {
                    Toast.makeText(RegistActivity.this, getResources().getString(R.string.psw_is_not_null), Toast.LENGTH_SHORT).show();
                } else if (!checkPsw(psw)) {
                    Toast.makeText(RegistActivity.this, getResources().getString(R.string.psw_must_6_12), Toast.LENGTH_SHORT).show();
                } else {
                    // Only the MD5 result is sent to the server; the plain password never leaves
                    // this method.
                    String pswMd5 = LoginUtil.md5ToString(Coder.encryptMD5(psw.getBytes()));
                    register(code, phone, autoCode, pswMd5);
                }
            }
        });

        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = tv_country_name.getText().toString().trim();
                String code = edit_area_code.getText().toString().trim();
                String phone = ed_phone.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(RegistActivity.this, getResources().getString(R.string.code_is_not_null), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(RegistActivity.this, getResources().getString(R.string.phone_is_not_null), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(content, getResources().getString(R.string.area_num_erro))) {
                    Toast.makeText(RegistActivity.this, getResources().getString(R.string.area_num_erro), Toast.LENGTH_SHORT).show();
                } else if (time <= 0) {
                    time = 120;
                    getCode(code, phone);
                }
            }
        });

        iv_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isChecked = !isChecked;
                iv_look.setSelected(isChecked);
                isLookPsw();
            }
        });
    }

    /**
     * 是否显示密码
     */
    private void isLookPsw() {
        // Changing the transformation method can move the cursor, so both branches put it back at
        // the end of the text.
        if (isChecked) {
            //明文显示
            ed_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ed_psw.setSelection(ed_psw.getText().toString().length());
        } else {
            //密文显示
            ed_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ed_psw.setSelection(ed_psw.getText().toString().length());
        }
    }


    /**
     * Picks the Chinese or the English raw file of area names, depending on
     * LanguageUtil.MachineLanguageIsCH. It then parses the file as a JSON object of string keys to
     * string values.
     */
    private void readAreajson() {
        ResourceUtil rUtil = ResourceUtil.getInstance(this);
        String countryJson = "";
        if (LanguageUtil.MachineLanguageIsCH(this)) {
            countryJson = rUtil.readTextFileFromRawResourceId(this, R.raw.num_area_ch);
            numberAreaMap = new Gson().fromJson(countryJson, new TypeToken<Map<String, String>>() {
            }.getType());
        } else {
            countryJson = rUtil.readTextFileFromRawResourceId(this, R.raw.num_area_en);
            numberAreaMap = new Gson().fromJson(countryJson, new TypeToken<Map<String, String>>() {
            }.getType());
        }
    }

    /**
     * 密码由6-12个字母、数字组成，字母、数字必须同时存在
     */
    private boolean checkPsw(String psw) {
        // Two lookaheads reject input that is all digits or all letters, then 6 to 12 ASCII
        // letters or digits must follow. For example, "abc123" passes, while "123456", "abcdef",
        // "abc12" and "abc_123" fail.
        final String regExp = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$";
        return psw.matches(regExp);
    }

    /**
     * 发送验证码
     */
    private void getCode(String countryCode, String phone) {
        // The progress dialog is dismissed in both onNext and onError, so each outcome closes it
        // exactly once.
        showDialog();
        APIService.sendSms(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                CodeUtil.getErrorCode(RegistActivity.this, null);
                // Message 2 sets time back to 0, so the user can request a code again right after
                // a failure.
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onNext(BaseModel baseModel) {
                dismissDialog();
                if (baseModel != null && baseModel.code == 200) {
                    // Restarts the countdown from 120; sending message 1 at once shows 119
                    // immediately.
                    time = 120;
                    handler.sendEmptyMessage(1);
                } else {
                    // A reply that is null or has a code other than 200 also resets the button and
                    // time, then shows the server error.
                    handler.sendEmptyMessage(2);
                    CodeUtil.getErrorCode(RegistActivity.this,baseModel);
                }

            }
        }, countryCode, phone, 1);
    }


    private void register(String code, String phone, String auto, String psw) {
        showDialog();
        APIService.register(new Observer<RegisterResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                CodeUtil.getErrorCode(RegistActivity.this, null);
            }

            @Override
            public void onNext(RegisterResponse registerResponse) {
                dismissDialog();
                if (registerResponse != null) {
                    // On code 200, registerResponse.data is read without a null check.
                    if (registerResponse.code == 200) {
                        //注册或绑定成功
                        toast(type == 0?R.string.register_success:R.string.bind_success);
                        // Saves the session from the response: token, user id, cart count, profile
                        // fields, phone, country code and both third-party ids. It then marks the
                        // user as logged in with user type 0.
                        SpManager.getInstance().putString(SpManager.TOKEN, registerResponse.data.token);//token
                        SpManager.getInstance().putString(SpManager.SHOPFRIENDUSERID, registerResponse.data.customer_id);//用户id
                        SpManager.getInstance().putInt(SpManager.PERSONSHOPCAR, registerResponse.data.shoppingCartCount);//购物车数量
                        SpManager.getInstance().putString(SpManager.PERSONSEX, registerResponse.data.sex);//性别
                        SpManager.getInstance().putString(SpManager.PERSONBIRTHDAY, registerResponse.data.birthday);//生日
                        SpManager.getInstance().putString(SpManager.PERSONICON, registerResponse.data.icon);
                        SpManager.getInstance().putString(SpManager.PERSONNICKNAME, registerResponse.data.nickName);//响应昵称
                        SpManager.getInstance().putString(SpManager.LOGINPHONE, registerResponse.data.cellphone);//电话
                        SpManager.getInstance().putString(SpManager.COUNTRYCODE, registerResponse.data.countryCode);//国家码
                        SpManager.getInstance().putString(SpManager.WEIXINID, registerResponse.data.wx_unionid);//微信id
                        SpManager.getInstance().putString(SpManager.FACEBOOKID, registerResponse.data.facebook_unionid);//facebook  id
                        SpManager.getInstance().putString(SpManager.psw, registerResponse.data.password);//密码
                        SpManager.getInstance().putBoolean(SpManager.ISLOGIN, true); //登录
                        SpManager.getInstance().putBoolean(SpManager.SHOWLOGIN, false);
                        SpManager.getInstance().putBoolean(SpManager.ISCHANGESETFRAGMENT, true);
                        SpManager.getInstance().putInt(SpManager.USERTYPE, 0);
                        // userID and password must be set before init and LoginIM, which run right
                        // after them.
                        AliKeyUtilHelper.userID = registerResponse.data.customer_id;
                        AliKeyUtilHelper.password = registerResponse.data.password;//密码
                        AliKeyUtilHelper.init(ZeroDinersApplication.getInstance());
                        AliKeyUtilHelper.LoginIM();
                        // The phone number is passed twice, in two of the argument positions, and
                        // the other two slots are empty strings.
                        UdeskUtils.initUdeskInfo(RegistActivity.this,registerResponse.data.customer_id ,phone,
                                "",phone,"");
                        Intent intent = new Intent();
                        // The caller receives RESULT_OK with an empty intent to signal a completed
                        // registration or binding.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }else {
                        // Code 208 gets its own message only in third-party mode; in plain
                        // registration it goes to CodeUtil like any other error code.
                        if(type != 0 && registerResponse.code ==208){//三方登陆密码错误
                            toast(R.string.password_error_third_login_if_has_password);
                        }else
                        CodeUtil.getErrorCode(RegistActivity.this, registerResponse);
                    }
                } else {
                    CodeUtil.getErrorCode(RegistActivity.this, registerResponse);
                }

            }
        }, code, phone, auto, psw,channelType,unionId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        // Clearing both message types stops the countdown from reposting ticks and touching the
        // views after the screen is destroyed.
        handler.removeMessages(1);
        handler.removeMessages(2);

    }

    /**
     * Shows a system notification with the notice content; a null notice is ignored.
     */
    public void OnNewMsgNotice(MsgNotice notice) {
        if (notice != null)
            NotificationUtils.getInstance().notifyMsg(getApplicationContext(), notice.getContent());
    }

    /**
     * 有任一项未填写,设置tv_login 是否可点击 状态
     */
    private void checkIsClick() {
        String areaCode = edit_area_code.getText().toString().trim();
        String phone = ed_phone.getText().toString().trim();
        String psw = ed_psw.getText().toString().trim();
        String code = ed_code.getText().toString().trim();
        // The button is disabled if any of the four fields is blank after trimming, or if the
        // country label shows the unknown-area sentinel. Every text watcher calls this, so the
        // state follows each edit.
        if (TextUtils.isEmpty(areaCode) || TextUtils.isEmpty(phone)
                || TextUtils.isEmpty(psw) || TextUtils.isEmpty(code)
                || TextUtils.equals(tv_country_name.getText().toString().trim()
                ,getResources().getString(R.string.area_num_erro))) {
            tv_login.setEnabled(false);
        } else {
            tv_login.setEnabled(true);
        }
    }


}
