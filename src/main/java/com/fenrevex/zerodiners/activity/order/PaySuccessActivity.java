/*
 * Shows the amount paid and the delivery address passed in by the caller, then offers to open the
 * order list or simply close. initData copies the extras into fields with empty or zero defaults,
 * and initView writes them into the layout. The fields must therefore be filled before the views
 * are set, which BaseActivity's call order ensures.
 */
package com.fenrevex.zerodiners.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.utils.MyTextUtils;
import com.fenrevex.zerodiners.view.TopView;

/**
 * 支付成功: 显示实付金额和收货地址, 可查看订单或继续购物
 */
public class PaySuccessActivity extends BaseBusinessActivity {
    TopView topView;
    // 金额(分): 确认订单页(无需支付)传 String "money", 收银台传 int "payMent"
    String money = "0";
    String address_ren = "";
    String address_phone = "";
    String address_detail = "";

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The "money" string wins when present. Otherwise the int "payMent" becomes text, and
            // a missing "payMent" gives "0". Example: with only payMent 1250 sent, money becomes
            // "1250".
            money = bundle.getString("money", String.valueOf(bundle.getInt("payMent")));
            address_ren = bundle.getString("address_ren", "");
            address_phone = bundle.getString("address_phone", "");
            address_detail = bundle.getString("address_detail", "");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_pay_success);
        topView = (TopView) findViewById(R.id.topView);
        topView.setLeftImage(1);
        topView.setTitle(getResources().getString(R.string.pay_success));
        ((TextView) findViewById(R.id.tv_money)).setText(getString(R.string.pay_success_money, MyTextUtils.getTwoDecimalMoney(money)));
        ((TextView) findViewById(R.id.tv_address_ren)).setText(address_ren + "  " + address_phone);
        ((TextView) findViewById(R.id.tv_address_detail)).setText(address_detail);
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        findViewById(R.id.tv_look_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PaySuccessActivity.this, MyOrderActivity.class));
                // Closing this page means going back from the order list does not return here.
                finish();
            }
        });
        findViewById(R.id.tv_go_shopping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
