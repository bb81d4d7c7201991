/*
 * Lets the user enter how many points to spend on an order and returns that choice to the caller.
 * The points balance, the order's points cap and any amount already chosen arrive as extras; the
 * last two come as integer hundredths. A text watcher limits input to two decimals and strips
 * leading zeros. Confirm checks the amount against both limits and rejects amounts between 0 and
 * 1. It then returns the amount in hundredths along with a derived "allmoney" value.
 */
package com.fenrevex.zerodiners.activity.order;

import android.content.Intent;
import android.icu.math.BigDecimal;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.utils.MyTextUtils;
import com.fenrevex.zerodiners.view.TopView;

/**
 * 积分使用界面 选择积分 抵金额
 */
public class SetShopPointActivity extends BaseBusinessActivity {
    EditText edittext;
    TextView tv_useall, tv_miaoshu;
    TopView topView;

    /**
     * Balance parsed from a string extra; unlike credits and costMoney it is not divided by 100.
     */
    Double userPoint;//用户现有积分
    Double credits;//订单最多使用积分
    Double costMoney;//已有使用的积分
    Double canMoney;//最多能使用多少积分
    /**
     * Scales allmoney relative to credits in the confirm handler.
     */
    int useCredits2RMB;//积分抵金额需积分

    @Override
    protected void initData() {
        super.initData();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userPoint = Double.parseDouble(bundle.getString("userPoint"));
            // Integer hundredths turned into decimals, e.g. 1250 becomes 12.5.
            credits = bundle.getInt("credits") / 100d;
            costMoney = bundle.getInt("costMoney") / 100d;
            useCredits2RMB = bundle.getInt("useCredits2RMB");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_set_shop_point);
        topView = findViewById(R.id.topView);
        topView.setLeftImage(1);
        topView.setTitle(getResources().getString(R.string.shop_record));
        edittext = findViewById(R.id.edittext);

        // A zero amount leaves the field empty instead of showing "0.0".
        if (costMoney == 0) {
            edittext.setText("");
        } else
            edittext.setText(costMoney + "");

        edittext.setSelection(edittext.getText().toString().length());
        tv_useall = findViewById(R.id.tv_useall);
        tv_miaoshu = findViewById(R.id.tv_miaoshu);


        // canMoney is the smaller of the two limits, e.g. a balance of 30 and a cap of 12.5 give
        // 12.5.
        if (userPoint > credits)
            canMoney = credits;
        else
            canMoney = userPoint;

        tv_miaoshu.setText(getResources().getString(R.string.yu_e) + MyTextUtils.getTwoDecimalMoneyNoDiv(userPoint + "") + "   " + getResources().getString(R.string.can_cost_money) + " " + MyTextUtils.getTwoDecimalMoneyNoDiv(canMoney + ""));
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();

        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // 小数点后最多保留两位
                if (s.toString().contains(".")) {
                    // Counts the digits after the dot, e.g. "1.234" has 5-1-1=3, so it is cut to
                    // "1.23"; setText triggers this watcher again with the shorter text.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString()
                                .subSequence(0,
                                        s.toString().indexOf(".") + 1 + 2);
                        edittext.setText(s);
                        edittext.setSelection(s.length());
                    }
                }


                // A lone "." becomes "0." with the cursor after it.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    edittext.setText(s);
                    edittext.setSelection(2);
                }

                // A leading zero not followed by a dot is reduced to "0", e.g. "05" becomes "0".
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        edittext.setText(s.subSequence(0, 1));
                        edittext.setSelection(1);
                        return;

                    }
                }


            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tv_useall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills in canMoney via Double.toString, e.g. "12.5".
                edittext.setText(canMoney + "");
                edittext.setSelection(edittext.getText().toString().length());
            }
        });


        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.N)
            public void onClick(View v) {
                // A local variable that shadows the costMoney field; the field keeps the value
                // passed in.
                Double costMoney = 0D;

                if (!TextUtils.isEmpty(edittext.getText().toString().trim()))
                    costMoney = Double.parseDouble(edittext.getText().toString().trim());

                if (costMoney > credits) {
                    toast(getString(R.string.use_point_error_can_cos));
                    return;
                }
                if (costMoney > userPoint) {
                    toast(getString(R.string.use_point_error_yue));
                    return;
                }

                // Accepts only 0 or at least 1.00; for example, 0.5 gives 50 and is rejected.
                if (((int) (costMoney * 100) >= 100) || (int) (costMoney * 100) == 0) {
                    //  精确计算向下取整，比如0.456，取0.45
                    BigDecimal cost = new BigDecimal(Double.toString(costMoney));
                    BigDecimal hundred = new BigDecimal(Double.toString(100.0));
                    int tempCost = (int) cost.multiply(hundred).doubleValue();


                    // Proportional share truncated to int, e.g. 500*6.25/12.5 = 250; when credits
                    // and costMoney are both 0, 0/0 is NaN, which casts to 0.
                    int allmoney = (int) ((useCredits2RMB * costMoney) / credits);
                    Intent intent = new Intent();
                    // Sent back in hundredths, the same scale as the incoming extras.
                    intent.putExtra("costMoney", tempCost);//使用的积分
                    intent.putExtra("allmoney", allmoney);

                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    toast(getString(R.string.use_point_last_1));
                }
            }
        });

    }
}
