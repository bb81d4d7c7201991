/*
 * Runs the sign-in screen, where the user signs in with a dial code, phone number and password,
 * through WeChat or Facebook, or through the point login screen. The area-code watcher maps the
 * typed code to a country label using numberAreaMap, and checkIsClick enables the login button
 * only while every field is filled and the label is not the error text. Password logins are
 * validated and MD5-hashed before login() sends them, while third-party logins send the platform's
 * id instead. A 200 reply stores the profile and finishes the screen, and a 209 reply opens
 * registration. initWidgetActions needs the views found in initView and the map filled by
 * initData.
 */
package com.fenrevex.zerodiners.activity.login;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.udesk.model.MsgNotice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mob.MobSDK;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.ZeroDinersApplication;
import com.fenrevex.zerodiners.activity.person.SelectAreaNumActivity;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.net.LoginResponse;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.Coder;
import com.fenrevex.zerodiners.utils.LanguageUtil;
import com.fenrevex.zerodiners.utils.LogUtil;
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
 * 登陆界面
 */
public class LoginActivity extends BaseBusinessActivity {

    /**
     * Input fields for dial code, phone and password, bound in initView.
     */
    EditText ed_phone, edit_area_code, ed_psw;

    /**
     * tv_country_name shows the country for the typed dial code or the area_num_erro text, and
     * tv_login is the login button.
     */
    TextView tv_country_name, tv_login;

    /**
     * Rows for the WeChat, Facebook and point login entries, shown or hidden in initView.
     */
    RelativeLayout rl_weixin, rl_facebook, rl_jifen;

    /**
     * Built on the thread that creates the activity, the main thread, so callbacks posted to it
     * run where views may be touched.
     */
    private Handler handler = new Handler();
    /**
     * Id from the last successful third-party authorization, passed to login() as thirdUserId.
     */
    private String ThirdUserId = "";

    /**
     * Password visibility state: true shows plain text, and iv_look's selected state mirrors it.
     */
    boolean isChecked = false;
    ImageView iv_look, iv_clear_id, iv_clear_psw;
    /**
     * Maps a dial code string to a country name, replaced wholesale by readAreajson.
     */
    private Map<String, String> numberAreaMap = new HashMap<>();

    @Override
    protected void initData() {
        super.initData();
        // Fills numberAreaMap before the area-code watcher looks codes up in it.
        readAreajson();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_login);

        // ShareSDK platforms are fetched in the click handlers below, after this initialization.
        MobSDK.init(this);

        ed_phone = (EditText) findViewById(R.id.ed_phone);
        edit_area_code = (EditText) findViewById(R.id.edit_area_code);
        ed_psw = (EditText) findViewById(R.id.ed_psw);
        tv_country_name = (TextView) findViewById(R.id.tv_country_name);
        iv_look = (ImageView) findViewById(R.id.iv_look);

        // Starts unselected to match the masked password, since isChecked is false.
        iv_look.setSelected(isChecked);
        //登陆按钮
        tv_login = (TextView) findViewById(R.id.tv_login);
        // Sets the initial button state from whatever text the layout starts with, and the text
        // watchers re-run it on every change.
        checkIsClick();

        rl_weixin = findViewById(R.id.rl_weixin);
        rl_facebook = findViewById(R.id.rl_facebook);
        rl_jifen = findViewById(R.id.rl_jifen);
        // A stored value of 0, which is also the default when nothing is stored, shows the WeChat
        // row, and any other value hides it.
        if (SpManager.getInstance().getInt(SpManager.WECHAT_LOGIN_HIDEN, 0) == 0) {
            rl_weixin.setVisibility(View.VISIBLE);
        } else {
            rl_weixin.setVisibility(View.GONE);
        }

        // The Facebook row is always hidden here, though its button still gets a listener below.
        rl_facebook.setVisibility(View.GONE);

        if (SpManager.getInstance().getInt(SpManager.COIN_LOGIN_HIDEN, 0) == 0) {
            rl_jifen.setVisibility(View.VISIBLE);
        } else {
            rl_jifen.setVisibility(View.GONE);
        }
        //微信登陆按钮
        findViewById(R.id.iv_login_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorize(ShareSDK.getPlatform(Wechat.NAME), "wx");
            }
        });
        //Facebook登陆按钮
        findViewById(R.id.iv_login_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorize(ShareSDK.getPlatform(Facebook.NAME), "facebook");
            }
        });
        //积分登录
        findViewById(R.id.iv_login_jifen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 101 makes onActivityResult finish this screen when the point login
                // returns RESULT_OK.
                startActivityForResult(new Intent(LoginActivity.this, PointLoginActivity.class), 101);
            }
        });

        iv_clear_id = (ImageView) findViewById(R.id.iv_clear_id);
        iv_clear_psw = (ImageView) findViewById(R.id.iv_clear_psw);
    }


    /**
     * Enables login only when code, phone and password are non-empty after trimming and the
     * country label is not the error text, for example a code missing from numberAreaMap keeps the
     * button disabled.
     */
    private void checkIsClick() {
        String code = edit_area_code.getText().toString().trim();
        String phone = ed_phone.getText().toString().trim();
        String psw = ed_psw.getText().toString().trim();
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(psw) || TextUtils.equals(tv_country_name.getText().toString().trim(), getResources().getString(R.string.area_num_erro))) {
            //置灰
            tv_login.setEnabled(false);
        } else {
            //启用
            tv_login.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, and request codes 1, 100 and 101 come from the
        // area picker, registration and point login.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                //选择国家码完成
                tv_country_name.setText(data.getStringExtra("area"));
                // Setting the code fires the area-code watcher, which replaces the label just set
                // with the result of its own lookup.
                edit_area_code.setText(data.getStringExtra("num"));
            } else if (requestCode == 100) {
                //注册登录成功
                Intent intent = new Intent("intent.action.BROADCAST_INTENT_FILTER");
                intent.putExtra("LOGIN_STATE_CHANGE", 1);
                sendBroadcast(intent);
                setResult(RESULT_OK);
                LoginActivity.this.finish();
            } else if (requestCode == 101) {
                LoginActivity.this.finish();
            }
        }
    }

    /**
     * 是否查看密码
     */
    private void isLookPsw() {
        // Changing the transformation moves the cursor, so both branches put it back at the end of
        // the text.
        if (isChecked) {
            ed_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ed_psw.setSelection(ed_psw.getText().toString().length());
        } else {
            ed_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ed_psw.setSelection(ed_psw.getText().toString().length());
        }
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();

        findViewById(R.id.iv_look).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips visibility, updates the icon, then applies the matching transformation.
                isChecked = !isChecked;
                iv_look.setSelected(isChecked);
                isLookPsw();
            }
        });

        //输入国家码变化
        edit_area_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String num = editable.toString();
                // Code "1" is resolved to the united_states string before the map is consulted.
                if (num.equals("1")) {
                    tv_country_name.setText(getResources().getString(R.string.united_states));
                } else if (numberAreaMap.containsKey(num)) {
                    tv_country_name.setText(numberAreaMap.get(num));
                } else {
                    tv_country_name.setText(getResources().getString(R.string.area_num_erro));
                }
                // Re-checked here because the button state depends on the label just set.
                checkIsClick();
            }
        });

        //手机号变化
        ed_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while the trimmed phone text is non-empty.
                if (TextUtils.isEmpty(ed_phone.getText().toString().trim())) {
                    iv_clear_id.setVisibility(View.GONE);
                } else {
                    iv_clear_id.setVisibility(View.VISIBLE);
                }
                checkIsClick();
            }
        });

        //密码变化
        ed_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-evaluates the button, then shows the clear icon only for non-blank password
                // text.
                checkIsClick();
                if (TextUtils.isEmpty(ed_psw.getText().toString().trim())) {
                    iv_clear_psw.setVisibility(View.GONE);
                } else {
                    iv_clear_psw.setVisibility(View.VISIBLE);
                }
            }
        });

        // Falls back to "86" both when nothing is stored and when an empty string is stored, and
        // setText fires the watcher so label and button state follow.
        String tempCountryCode = SpManager.getInstance().getString(SpManager.COUNTRYCODE, "86");
        edit_area_code.setText(TextUtils.isEmpty(tempCountryCode) ? "86" : tempCountryCode);
        // Prefills the phone saved by the last successful login, and the password field is never
        // restored.
        ed_phone.setText(SpManager.getInstance().getString(SpManager.LOGINPHONE, ""));

        if (TextUtils.isEmpty(ed_phone.getText().toString().trim())) {
            iv_clear_id.setVisibility(View.GONE);
        } else {
            iv_clear_id.setVisibility(View.VISIBLE);
        }

        // The password field is normally empty at this point, so its clear icon starts hidden.
        if (TextUtils.isEmpty(ed_psw.getText().toString().trim())) {
            iv_clear_psw.setVisibility(View.GONE);
        } else {
            iv_clear_psw.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.ll_select_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, SelectAreaNumActivity.class);
                // Request code 1 makes onActivityResult copy the picked "area" and "num" extras
                // into the form.
                startActivityForResult(intent, 1);
            }
        });

        iv_clear_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the password watcher, which hides the icon and disables the
                // button.
                ed_psw.setText("");
            }
        });

        iv_clear_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_phone.setText("");
            }
        });

        //登陆
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failure is shown, e.g. an empty code is
                // reported even when the phone is also empty.
                String code = edit_area_code.getText().toString().trim();
                String phone = ed_phone.getText().toString().trim();
                String psw = ed_psw.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    //不能为空
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.code_is_not_null), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(phone)) {
                    //手机号不为空
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.phone_is_not_null), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(tv_country_name.getText().toString().trim(), getResources().getString(R.string.area_num_erro))) {
                    //区号错误
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.area_num_erro), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(psw)) {
                    //密码不为空
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.psw_is_not_null), Toast.LENGTH_SHORT).show();
                } else if (!checkPsw(psw)) {
                    //密码为6-12位的字母和数字组合
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.psw_must_6_12), Toast.LENGTH_SHORT).show();
                } else {
                    //请求登陆
                    String pswMd5 = LoginUtil.md5ToString(Coder.encryptMD5(psw.getBytes()));
                    // Empty thirdUserId and loginType mark a phone-and-password login.
                    login(code, phone, pswMd5, "", "");
                }
            }
        });

        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击返回
                LoginActivity.this.finish();
            }
        });

        findViewById(R.id.tv_forget_psw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //忘记密码
                Intent intent = new Intent(LoginActivity.this, ForgetPswActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });

        findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击注册
                Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
                intent.putExtra("type", "0");
                // Request code 100 makes a successful registration broadcast the login change and
                // finish this screen.
                startActivityForResult(intent, 100);
            }
        });
    }

    /**
     * 读取区号json
     */
    private void readAreajson() {

        // Picks the Chinese or English raw file by device language, and Gson parses its JSON
        // object into a code-to-name map.
        ResourceUtil resourceUtil = ResourceUtil.getInstance(LoginActivity.this);
        if (LanguageUtil.MachineLanguageIsCH(this)) {
            String numberArea = resourceUtil.readTextFileFromRawResourceId(this, R.raw.num_area_ch);
            numberAreaMap = new Gson().fromJson(numberArea, new TypeToken<Map<String, String>>() {
            }.getType());
        } else {
            String numberArea = resourceUtil.readTextFileFromRawResourceId(this, R.raw.num_area_en);
            numberAreaMap = new Gson().fromJson(numberArea, new TypeToken<Map<String, String>>() {
            }.getType());
        }
    }

    /**
     * 登陆
     *
     * @param code        区号
     * @param phone       手机号
     * @param psw         密码
     * @param thirdUserId 第三方id
     */
    private void login(String code, String phone, String psw, String thirdUserId, String loginType) {
        // The dialog opened here is dismissed in onError and at the start of onNext, whatever the
        // reply.
        showDialog();
        APIService.login(new Observer<LoginResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                //网络不给力
                dismissDialog();
                // Any failure of the request itself, as opposed to an error code in the reply,
                // ends here.
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.net_not_work), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(LoginResponse loginResponse) {
                dismissDialog();
                // A null reply only closes the dialog, with no message.
                if (loginResponse != null) {
                    if (loginResponse.code == 200) {
                        //登陆成功
                        SpManager.getInstance().putString(SpManager.TOKEN, loginResponse.data.token);
                        SpManager.getInstance().putString(SpManager.SHOPFRIENDUSERID, loginResponse.data.customer_id);
                        SpManager.getInstance().putString(SpManager.PERSONSEX, loginResponse.data.sex);
                        SpManager.getInstance().putString(SpManager.PERSONBIRTHDAY, loginResponse.data.birthday);
                        SpManager.getInstance().putString(SpManager.PERSONICON, loginResponse.data.icon);
                        SpManager.getInstance().putString(SpManager.PERSONNICKNAME, loginResponse.data.nickName);
                        SpManager.getInstance().putString(SpManager.LOGINPHONE, loginResponse.data.cellphone);
                        SpManager.getInstance().putString(SpManager.COUNTRYCODE, loginResponse.data.countryCode);
                        SpManager.getInstance().putString(SpManager.WEIXINID, loginResponse.data.wx_unionid);
                        SpManager.getInstance().putString(SpManager.FACEBOOKID, loginResponse.data.facebook_unionid);
                        SpManager.getInstance().putString(SpManager.psw, loginResponse.data.password);
                        SpManager.getInstance().putInt(SpManager.USERTYPE, loginResponse.data.userType);
                        // Flags the session as logged in for other screens.
                        SpManager.getInstance().putBoolean(SpManager.ISLOGIN, true);
                        SpManager.getInstance().putBoolean(SpManager.SHOWLOGIN, false);
                        SpManager.getInstance().putBoolean(SpManager.ISCHANGESETFRAGMENT, true);

                        // The IM credentials are assigned to these static fields before init and
                        // LoginIM run.
                        AliKeyUtilHelper.userID = loginResponse.data.customer_id;
                        AliKeyUtilHelper.password = loginResponse.data.password;
                        AliKeyUtilHelper.init(ZeroDinersApplication.getInstance());
                        AliKeyUtilHelper.LoginIM();

                        // Registers the user with the Udesk helper, using the customer id and the
                        // cellphone.
                        UdeskUtils.initUdeskInfo(LoginActivity.this, loginResponse.data.customer_id, loginResponse.data.cellphone, "", loginResponse.data.cellphone, "");

                        // Same broadcast and result as after registration, letting listeners
                        // refresh their login state before the screen closes.
                        Intent intent = new Intent("intent.action.BROADCAST_INTENT_FILTER");
                        intent.putExtra("LOGIN_STATE_CHANGE", 1);
                        sendBroadcast(intent);
                        setResult(RESULT_OK);
                        LoginActivity.this.finish();
                    } else if (loginResponse.code == 209) {
                        //需要注册
                        Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
                        intent.putExtra("type", loginType);
                        intent.putExtra("unionId", thirdUserId);
                        startActivityForResult(intent, 100);
                    } else {
                        //通用错误
                        CodeUtil.getErrorCode(LoginActivity.this, loginResponse);
                    }
                }
            }
        }, code, phone, psw, thirdUserId, loginType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog from login() in case a request is still pending.
        dismissDialog();
    }

    /**
     * 检验密码是否符合6-12位的字母和数字组合
     */
    private boolean checkPsw(String psw) {
        // The lookaheads reject all-digit and all-letter strings, and the class allows 6 to 12
        // ASCII letters or digits. For example "abc123" passes, "123456" and "abcdefg" fail, and
        // "abc_12" fails on the underscore.
        String regExp = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$";
        return psw.matches(regExp);
    }

    /**
     * A non-null notice becomes a system notification with its content, and null is ignored.
     */
    public void OnNewMsgNotice(final MsgNotice msgNotice) {
        if (msgNotice != null) {
            NotificationUtils.getInstance().notifyMsg(getApplicationContext(), msgNotice.getContent());
        }
    }

    /**
     * Drops any still-valid authorization first, so every tap starts a fresh sign-in on the
     * platform.
     */
    private void authorize(Platform plat, final String channelType) {
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }

        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(final Platform platform, int action, final HashMap<String, Object> hashMap) {
                // Platform callbacks are posted to the main-thread handler before touching views
                // or starting login().
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("==========hashMap====>" + new Gson().toJson(hashMap));

                        // WeChat needs the "unionid" entry and other platforms need "id". Without
                        // it the callback returns silently and no login request is sent.
                        if (channelType.equals("wx")) {
                            if (hashMap != null && hashMap.containsKey("unionid")) {
                                ThirdUserId = (String) hashMap.get("unionid");
                            } else {
                                return;
                            }
                        } else {
                            ThirdUserId = platform.getDb().getUserId();

                            if (hashMap != null && hashMap.containsKey("id")) {
                                ThirdUserId = (String) hashMap.get("id");
                            } else {
                                return;
                            }
                        }

                        // The channel picks loginType "1" for WeChat and "2" otherwise, with code,
                        // phone and password left empty.
                        if (channelType.equals("wx")) {
                            login("", "", "", ThirdUserId, "1");
                        } else {
                            login("", "", "", ThirdUserId, "2");
                        }

                    }
                });
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Authorization errors only show a toast, and no login request is sent.
                        Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int action) {
                // Cancelling does nothing visible.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
        plat.SSOSetting(false);
        // Requests the user's details, and the result arrives in onComplete above with the map of
        // user fields.
        plat.showUser(null);
    }
}
