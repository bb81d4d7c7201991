/*
 * Changes the user's login phone number using an SMS verification code. The user picks or types a
 * country calling code, whose name is looked up in a raw JSON table loaded by readAreajson; the
 * get-code button is enabled only when the code and phone are filled in. Requesting a code calls
 * APIService.sendSms and starts a 120-second countdown driven by handler messages, with time
 * shared between the click handler, getCode and handler. Confirming calls
 * APIService.modifyLoginMobile; on success the screen either just closes or, for other launch
 * types, clears the saved login session, stores the new number and asks the user to log in again.
 */
package com.fenrevex.zerodiners.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.dialog.MyAlertDialog;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.LanguageUtil;
import com.fenrevex.zerodiners.utils.ResourceUtil;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.utils.network.APIService;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;

public class UpdateLoginPhone extends BaseBusinessActivity {

    LinearLayout ll_select_area;
    TextView tv_country_name;
    TextView tv_get_code;
    EditText edit_area_code;
    EditText edit_code;
    EditText ed_phone;
    TextView confirm;
    MyAlertDialog myDialog;
    /**
     * Read from the launching Intent's type extra; 1 makes a successful change just close the
     * screen, while any other value (default 0) clears the session and shows the re-login dialog.
     */
    int type = 0;

    private View mBack;

    @Override
    protected void initData() {
        super.initData();
        // Loads numberAreaMap, which the area code watcher set up in initWidgetActions reads on
        // every change.
        readAreajson();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_update_phone);
        ll_select_area = findViewById(R.id.ll_select_area);
        tv_country_name = findViewById(R.id.tv_country_name);
        tv_get_code = findViewById(R.id.tv_get_code);
        // Stays disabled until checkClick sees both the area code and the phone filled in.
        tv_get_code.setEnabled(false);

        ed_phone = findViewById(R.id.ed_phone);
        edit_area_code = findViewById(R.id.edit_area_code);
        edit_code = findViewById(R.id.edit_code);

        confirm = findViewById(R.id.confirm);

        mBack = findViewById(R.id.back);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the area picker started from ll_select_area; its area and num extras fill
        // the country name and code. Writing the code also fires the area watcher, which then
        // replaces the name with its own lookup. A result for request 100 closes this screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                tv_country_name.setText(data.getStringExtra("area"));
                edit_area_code.setText(data.getStringExtra("num"));
            } else if (requestCode == 100) {
                finish();
            }
        }
    }

    private void checkClick() {
        Log.d("LoginPhone", "is empty:" + edit_area_code.getText().toString().trim() + ", phone:" + ed_phone.getText().toString().trim());
        // Trimmed text is checked, so whitespace-only input leaves the button disabled.
        if (!TextUtils.isEmpty(edit_area_code.getText().toString().trim()) && !TextUtils.isEmpty(ed_phone.getText().toString().trim())) {
            tv_get_code.setEnabled(true);
        } else {
            tv_get_code.setEnabled(false);
        }
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String edit_code_string = edit_code.getText().toString().trim();
                String edit_area_code_string = edit_area_code.getText().toString().trim();
                String ed_phone_string = ed_phone.getText().toString().trim();
                // Checks run in order and the first failure shows one toast: empty area code
                // (reusing the code_is_not_null message that also covers the verification code),
                // empty phone, a country label still showing the area_num_erro text, then empty
                // verification code.
                if (TextUtils.isEmpty(edit_area_code_string)) {
                    Toast.makeText(UpdateLoginPhone.this, getResources().getString(R.string.code_is_not_null), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(ed_phone_string)) {
                    Toast.makeText(UpdateLoginPhone.this, getResources().getString(R.string.phone_is_not_null), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(tv_country_name.getText().toString().trim(), getResources().getString(R.string.area_num_erro))) {
                    Toast.makeText(UpdateLoginPhone.this, getResources().getString(R.string.area_num_erro), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(edit_code_string)) {
                    Toast.makeText(UpdateLoginPhone.this, getResources().getString(R.string.code_is_not_null), Toast.LENGTH_SHORT).show();
                } else {
                    updateLoginPhone(edit_area_code_string, ed_phone_string, edit_code_string);
                }
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_select_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UpdateLoginPhone.this, SelectAreaNumActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        //对区号的监听
        edit_area_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String num = editable.toString();
                // Code 1 resolves to the United States string directly, before the map; other
                // codes go through numberAreaMap, and unknown ones show the area_num_erro text,
                // which the confirm and get-code handlers compare against to reject the code.
                if (num.equals("1")) {
                    tv_country_name.setText(getResources().getString(R.string.united_states));
                } else if (numberAreaMap.containsKey(num)) {
                    tv_country_name.setText(numberAreaMap.get(num));
                } else {
                    tv_country_name.setText(getResources().getString(R.string.area_num_erro));
                }
                checkClick();
            }
        });
        // Set after the watcher is attached so the watcher fires and fills in the country name;
        // with no saved COUNTRYCODE the default is 86.
        edit_area_code.setText(SpManager.getInstance().getString(SpManager.COUNTRYCODE,"86"));
        ed_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkClick();
            }
        });
        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = tv_country_name.getText().toString().trim();
                String code = edit_area_code.getText().toString().trim();
                String phone = ed_phone.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(UpdateLoginPhone.this, getResources().getString(R.string.code_is_not_null), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(UpdateLoginPhone.this, getResources().getString(R.string.phone_is_not_null), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(content, getResources().getString(R.string.area_num_erro))) {
                    Toast.makeText(UpdateLoginPhone.this, getResources().getString(R.string.area_num_erro), Toast.LENGTH_SHORT).show();
                } else {
                    // A new request is allowed only when no countdown is running. time is set to
                    // 120 before the call, so repeated taps while the request is pending are
                    // ignored; a failure sends message 2, which resets time to 0.
                    if (time <= 0) {
                        time = 120;
                        getCode(code, phone);
                    }

                }
            }
        });
    }

    private void getCode(String countryCode, String phone) {
        showDialog();
        // Both onNext and onError dismiss the loading dialog; every failure path sends message 2
        // to restore the button label and allow another request.
        APIService.sendSms(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                Toast.makeText(UpdateLoginPhone.this, getResources().getString(R.string.net_not_work), Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onNext(BaseModel base) {
                dismissDialog();
                if (base != null) {
                    // On success message 1 starts the countdown from 120.
                    if (base.code == 200) {
                        time = 120;
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(2);
                        CodeUtil.getErrorCode(UpdateLoginPhone.this, base);
                    }
                } else {
                    handler.sendEmptyMessage(2);
                    Toast.makeText(UpdateLoginPhone.this, getResources().getString(R.string.net_not_work), Toast.LENGTH_SHORT).show();
                }
            }
        }, countryCode, phone, 5);
    }

    /**
     * Sends area code, phone and verification code; on the re-login path the code and phone are
     * also stored as COUNTRYCODE and LOGINPHONE.
     */
    private void updateLoginPhone(final String code, final String phone, String authCode) {
        showDialog();
        APIService.modifyLoginMobile(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                Toast.makeText(UpdateLoginPhone.this, getResources().getString(R.string.net_not_work), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onNext(BaseModel base) {
                dismissDialog();
                if (base != null) {
                    if (base.code == 200) {
                        // Launch type 1 just closes the screen without setting a result.
                        if (type == 1) {
                            finish();
                        } else {
                            // Otherwise the saved session is cleared (ISLOGIN false, TOKEN and
                            // SHOPFRIENDUSERID empty), the other flags are set, and the new code
                            // and phone are stored before the dialog is shown.
                            SpManager.getInstance().putBoolean(SpManager.ISLOGIN, false);
                            SpManager.getInstance().putString(SpManager.TOKEN, "");
                            SpManager.getInstance().putString(SpManager.SHOPFRIENDUSERID, "");
                            SpManager.getInstance().putBoolean(SpManager.ISCHANGESETFRAGMENT, true);
                            SpManager.getInstance().putInt(SpManager.MAINCURRENTINDEXL, 1);
                            SpManager.getInstance().putBoolean(SpManager.SHOWLOGIN, true);
                            SpManager.getInstance().putString(SpManager.COUNTRYCODE,code);
                            SpManager.getInstance().putString(SpManager.LOGINPHONE,phone);
                            myDialog = new MyAlertDialog(UpdateLoginPhone.this, R.style.my_dialog);
                            myDialog.updateDialog(getResources().getString(R.string.phone_update_re_login), getResources().getString(R.string.feed_back_ok), "", true, false);
                            // Any choice in this dialog dismisses it, returns RESULT_OK to the
                            // caller and finishes.
                            myDialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {
                                @Override
                                public void onClick(int which) {
                                    myDialog.dismiss();
                                    Intent intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });
                        }
                    } else {
                        CodeUtil.getErrorCode(UpdateLoginPhone.this, base);
                    }
                } else {
                    Toast.makeText(UpdateLoginPhone.this, getResources().getString(R.string.net_not_work), Toast.LENGTH_SHORT).show();

                }
            }
        }, code, phone, authCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        // Removing pending countdown messages stops handler from touching tv_get_code after the
        // activity is gone.
        handler.removeMessages(1);
        handler.removeMessages(2);
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
    }

    /**
     * Seconds left before another code may be requested; 0 or less means a request is allowed.
     */
    int time = 0;
    /**
     * Message 1 is one countdown tick, message 2 resets the button. Example: after a successful
     * send time is 120; the first tick makes it 119, shows it, and schedules the next tick a
     * second later; after 120 ticks time reaches 0 and message 2 restores the get_code label.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    --time;
                    if (time == 0) {
                        handler.sendEmptyMessage(2);
                    } else {
                        tv_get_code.setText(getString(R.string.get_code_time, time));
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                case 2:
                    tv_get_code.setText(getResources().getString(R.string.get_code));
                    // Resetting to 0 here also covers failed sends, so the next tap may request
                    // again.
                    time = 0;
                    break;
            }
        }
    };

    /**
     * Maps a calling-code string to a country name; keys are matched against the exact text of the
     * area code field.
     */
    private Map<String, String> numberAreaMap = new HashMap<>();

    private void readAreajson() {
        ResourceUtil resourceUtil = ResourceUtil.getInstance(this);
        // The Chinese or English table is chosen by LanguageUtil.MachineLanguageIsCH; both are
        // parsed the same way, as a JSON object of string keys to string names.
        if (LanguageUtil.MachineLanguageIsCH(this)) {
            String numberArea = resourceUtil.readTextFileFromRawResourceId(this, R.raw.num_area_ch);
            Gson gson = new Gson();
            numberAreaMap = gson.fromJson(numberArea, new TypeToken<Map<String, String>>() {
            }.getType());
        } else {
            String numberArea = resourceUtil.readTextFileFromRawResourceId(this, R.raw.num_area_en);
            Gson gson = new Gson();
            numberAreaMap = gson.fromJson(numberArea, new TypeToken<Map<String, String>>() {
            }.getType());
        }
    }

}
