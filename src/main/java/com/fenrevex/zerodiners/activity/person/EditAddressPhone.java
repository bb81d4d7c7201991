/*
 * Contact-phone editor: the user types a dialling code and a number, and as the code changes the
 * country label is looked up in a code-to-name map read from a raw JSON resource chosen by device
 * language. Tapping the area row opens SelectAreaNumActivity under request code 1, and its "area"
 * and "num" extras fill the label and the code field. The top bar's right button checks the input
 * and returns the code with a "+" in front, along with the number. initData loads the map before
 * any watcher runs, and initWidgetActions ends by setting "86" so the label is filled as soon as
 * the screen opens.
 */
package com.fenrevex.zerodiners.activity.person;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.utils.LanguageUtil;
import com.fenrevex.zerodiners.utils.ResourceUtil;
import com.fenrevex.zerodiners.view.TopView;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改联系电话
 */
public class EditAddressPhone extends BaseBusinessActivity {
    TopView topView;
    LinearLayout ll_select_area;
    TextView tv_country_name;
    EditText edit_area_code,ed_phone;
    /**
     * readAreajson replaces this map; its keys are compared with the exact text of the code field,
     * and its values are shown in tv_country_name.
     */
    private Map<String,String> numberAreaMap=new HashMap<>();
    @Override
    protected void initData() {
        super.initData();
        readAreajson();
    }
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_select_phone);
        topView=(TopView)findViewById(R.id.topView);
        topView.setLeftImage(1);
        topView.setTitle(getResources().getString(R.string.lian_xi_phone));
        topView.setRightOneText(getResources().getString(R.string.j_pickerview_submit));

        ll_select_area=(LinearLayout)findViewById(R.id.ll_select_area);
        tv_country_name=(TextView)findViewById(R.id.tv_country_name);
        ed_phone=(EditText)findViewById(R.id.ed_phone);
        edit_area_code=(EditText)findViewById(R.id.edit_area_code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK&&requestCode==1){
            // Setting the code on the next line fires the watcher, which overwrites this label
            // with the map lookup for that code, or with the error text.
            tv_country_name.setText(data.getStringExtra("area"));
            edit_area_code.setText(data.getStringExtra("num"));
        }else if (resultCode==RESULT_OK&&requestCode==100){
            finish();
        }
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        topView.setTopBarTitleViewListener(new TopView.TopBarTitleViewListener() {
            @Override
            public void onClickRight(View v) {
                String phone_code=edit_area_code.getText().toString().trim();
                String phone=ed_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone_code)){
                    Toast.makeText(EditAddressPhone.this,getResources().getString(R.string.code_is_not_null),Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(phone)){
                    Toast.makeText(EditAddressPhone.this,getResources().getString(R.string.phone_is_not_null),Toast.LENGTH_SHORT).show();
                }else if (TextUtils.equals(tv_country_name.getText().toString().trim(),getResources().getString(R.string.area_num_erro))){
                    Toast.makeText(EditAddressPhone.this,getResources().getString(R.string.area_num_erro),Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent=new Intent();
                    // For example, a code field holding "44" returns "+44" under "code", with the
                    // trimmed number under "phone".
                    intent.putExtra("code","+"+phone_code);
                    intent.putExtra("phone",phone);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
        ll_select_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(EditAddressPhone.this,SelectAreaNumActivity.class);
                startActivityForResult(intent,1);
            }
        });
        edit_area_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String num=s.toString();
                // "1" is checked before the map, so it always shows united_states, whatever the
                // map holds for "1".
                if (num.equals("1")){
                    tv_country_name.setText(getResources().getString(R.string.united_states));
                }else {
                    // An empty field or an unknown code falls through to the error text.
                    if (numberAreaMap.containsKey(num)){
                        tv_country_name.setText(numberAreaMap.get(num));
                    }else {
                        tv_country_name.setText(getResources().getString(R.string.area_num_erro));
                    }
                }
            }
        });

    // Set after the watcher is attached, so the watcher fires at once and fills the country label
    // for "86".
    edit_area_code.setText("86");
    }

    private void readAreajson() {
        ResourceUtil resourceUtil=ResourceUtil.getInstance(this);
        // Picks the Chinese or the English code-to-name file; both are parsed the same way into
        // the map.
        if (LanguageUtil.MachineLanguageIsCH(this)){
            String response_num_area= resourceUtil.readTextFileFromRawResourceId(this,R.raw.num_area_ch);
            numberAreaMap= new Gson().fromJson(response_num_area, new TypeToken<Map<String,String>>(){}.getType());
        }else {
            String response_num_area= resourceUtil.readTextFileFromRawResourceId(this,R.raw.num_area_en);
            numberAreaMap= new Gson().fromJson(response_num_area, new TypeToken<Map<String,String>>(){}.getType());
        }
    }
}
