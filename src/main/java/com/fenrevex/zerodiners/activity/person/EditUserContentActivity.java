/*
 * Nickname editor: it takes the current name from the "name" extra, fills the field with it and
 * puts the cursor at the end. Save returns the trimmed text under "data" with RESULT_OK. An empty
 * name shows a toast and keeps the screen open, and the clear icon empties the field. initData
 * must run before initView, which reads the name field.
 */
package com.fenrevex.zerodiners.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.view.TopView;

/**
 * 修改个人中心用户名
 */
public class EditUserContentActivity extends BaseBusinessActivity{
    TopView topView;
    EditText edit_name;
    ImageView iv_clear_name;
    /**
     * Defaults to an empty string, so initView skips filling the field when no extras arrive.
     */
    String name ="";
    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            name=bundle.getString("name");
        }
    }
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_edit_user_name);
        topView=(TopView)findViewById(R.id.topView_topView);
        topView.setLeftImage(1);
        topView.setTitle(getResources().getString(R.string.user_nick_name));
        topView.setRightOneText(getResources().getString(R.string.save));
        edit_name=(EditText)findViewById(R.id.edit_name);
        iv_clear_name=(ImageView)findViewById(R.id.iv_clear_name);
        if (!"".equals(name)){
            edit_name.setText(name);
            // Puts the cursor after the last character so that typing continues the existing name.
            edit_name.setSelection(edit_name.getText().toString().length());
        }
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        topView.setTopBarTitleViewListener(new TopView.TopBarTitleViewListener() {
            @Override
            public void onClickRight(View v) {
                // This local name hides the field; the trimmed text is what is checked and
                // returned, so spaces at the start and end are dropped.
                String name=edit_name.getText().toString().trim();
                if (TextUtils.isEmpty(name)){
                    Toast.makeText(EditUserContentActivity.this,getResources().getString(R.string.nickname_not_null),Toast.LENGTH_SHORT).show();
                }else if (name.length()<1||name.length()>16){
                    toast(getResources().getString(R.string.name_must_2_15));
                }else {
                    Intent intent=new Intent();
                    intent.putExtra("data",name);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });

        iv_clear_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clears the field; nothing is returned until save is pressed.
                edit_name.setText("");
            }
        });
    }
}
