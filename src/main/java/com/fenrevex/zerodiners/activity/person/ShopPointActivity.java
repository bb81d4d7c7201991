/*
 * Shows the details of one statement row picked in the credit statement screen: its time, its
 * signed amount and its item name, all taken from intent extras. A name made of "||"-joined parts
 * is shown one part per block, with blank lines between them.
 */
package com.fenrevex.zerodiners.activity.person;

import android.os.Bundle;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.view.TopView;

// 购物赠币
public class ShopPointActivity extends BaseBusinessActivity {
    TopView topView;
    TextView tv_detail;
    String time;
    String name;
    String money;
    TextView tv_time;
    TextView tv_money;
    @Override
    protected void initData() {
        super.initData();
        // The extras must be read here, before initView puts them into the text views.
        Bundle bundle=this.getIntent().getExtras();
        if(bundle!=null){
            time=bundle.getString("time");
            name=bundle.getString("name");
            money=bundle.getString("money");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_shop_point);
        topView = (TopView) findViewById(R.id.topView);
        topView.setLeftImage(1);
        topView.setTitle(getResources().getString(R.string.jiao_yi_detail));
        tv_time=(TextView) findViewById(R.id.tv_time);
        tv_detail=(TextView) findViewById(R.id.tv_detail);
        tv_money=(TextView) findViewById(R.id.tv_money);
        tv_time.setText(time);
        tv_money.setText(money);
        // 需要对 name 进行分割
        LogUtil.e("name  >>>"+name);
        // The pipes are escaped because split takes a regex. For example, "A||B" becomes "A", a
        // blank line, then "B", with no separator after the last part.
        if(name.contains("||")){
            String[] arr= name.split("\\|\\|");
            LogUtil.e("length >>>>>>>>"+arr.length);
            String tempName="";
            for(int i=0;i<arr.length;i++){
                if(i==arr.length-1){
                    tempName=tempName+arr[i];
                }else{
                    tempName=tempName+arr[i]+"\n\n";
                }
            }
            tv_detail.setText(tempName);
        }else{
            tv_detail.setText(name);
        }

    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
    }
}
