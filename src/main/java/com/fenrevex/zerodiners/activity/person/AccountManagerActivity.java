/*
 * Account-management screen that links four rows to other screens: the password and login-phone
 * rows open editors for a result under request code 1, and the third-party row opens the binding
 * screen without asking for a result. initWidgetActions uses the rows that initView looks up, so
 * initView must run first. When either result-returning editor comes back with RESULT_OK, this
 * screen returns RESULT_OK with an empty intent and closes, which passes the success up to the
 * screen that opened it.
 */
package com.fenrevex.zerodiners.activity.person;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.view.TopView;

/**
 * 帐号管理界面
 */
public class AccountManagerActivity extends BaseBusinessActivity{
     TopView topView;
     RelativeLayout rl_update_phone,rl_update_psw,rl_update_pay_psw,rl_third_login;
    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_account_manager);
        topView=(TopView)findViewById(R.id.topView);
        topView.setLeftImage(1);
        topView.setTitle(getResources().getString(R.string.account_manager));
        rl_update_psw=(RelativeLayout)findViewById(R.id.rl_update_psw);
        rl_update_phone=(RelativeLayout)findViewById(R.id.rl_update_phone);
        rl_update_pay_psw=(RelativeLayout)findViewById(R.id.rl_update_pay_psw);
        rl_third_login=(RelativeLayout)findViewById(R.id.rl_third_login);
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        rl_update_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses request code 1, the same code as the phone row, so onActivityResult handles
                // both editors in the same way.
                startActivityForResult(new Intent(AccountManagerActivity.this,UpdatePswActivity.class),1);
            }
        });

        rl_update_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AccountManagerActivity.this,UpdateLoginPhone.class);
                // Passes a "type" of 0 and request code 1, so a successful phone change closes
                // this screen just as a password change does.
                intent.putExtra("type",0);
                startActivityForResult(intent,1);
            }
        });

        rl_update_pay_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        rl_third_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with startActivity, so the binding screen's outcome never reaches
                // onActivityResult.
                startActivity(new Intent(AccountManagerActivity.this,ThirdBindActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK under code 1 closes the screen; a cancelled or back-pressed editor
        // leaves the account screen open.
        if (resultCode==RESULT_OK&&requestCode==1){
            Intent intent=new Intent();
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
