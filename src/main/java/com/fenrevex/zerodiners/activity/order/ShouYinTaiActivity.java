/*
 * Runs a checkout screen for one order: it reads the order id, amount in minor units, remaining
 * pay time and delivery address from the launching intent, then lets the user pick Alipay, WeChat
 * Pay or PayPal and asks the server for payment data for that method. The server response starts
 * the chosen SDK, and each SDK reports back through a different path: an Alipay callback, PayPal's
 * activity result, or a local broadcast for WeChat. Any success leads to connectService, which
 * tells the server to wait for seller confirmation and then opens the success page. A
 * handler-driven countdown closes the screen when the pay time runs out, and cancelling asks the
 * server to cancel the order first.
 */
package com.fenrevex.zerodiners.activity.order;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.bean.PayResultModel;
import com.fenrevex.zerodiners.dialog.MyAlertDialog;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.MyTextUtils;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.utils.alipay.AlipayUtil;
import com.fenrevex.zerodiners.utils.alipay.PayResult;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.utils.paypal.PayPalUtil;
import com.fenrevex.zerodiners.view.TopView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;

import rx.Observer;

public class ShouYinTaiActivity extends BaseBusinessActivity {
    /**
     * Request code for the PayPal payment screen; onActivityResult only handles results that carry
     * this code.
     */
    private static final int CODE_TO_PAY_PALPAL = 1001;

    /**
     * PayPal 配置，使用正式（live）环境
     */
    private static  PayPalConfiguration config = new PayPalConfiguration().environment("live").clientId("YOUR_PAYPAL_CLIENT_ID");
    /**
     * Static, so every instance shares this one object; initData changes it in place by turning
     * card payment off before handing it to PayPalService.
     */
    TopView topView;
    TextView tv_confirm_order;
    RelativeLayout rl_ali_pay;  // 支付宝支付
    RelativeLayout rl_wei_xin;  // 微信支付
    RelativeLayout paypal_pay;  // paypal支付
    TextView tv_payment_money;
    /**
     * Order amount in minor units (hundredths), parsed from the "money" extra and passed unchanged
     * to the success page.
     */
    int money = 0;
    int remainPayTime = 0; // 剩余支付时间（秒）
    String snfId = "";
    String address_ren = "";
    String address_phone = "";
    String address_detail = "";
    TextView time;
    MyAlertDialog FangQiDialog;

    @Override
    protected void initData() {
        super.initData();
        // Extras are read only when present; without a bundle the fields keep their defaults, so
        // remainPayTime stays 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            snfId = bundle.getString("snfId");
            // The "money" extra must be an integer string, because parseInt throws
            // NumberFormatException on null or on text such as "12.50".
            money = Integer.parseInt(bundle.getString("money"));
            remainPayTime = bundle.getInt("remainPayTime");
            address_ren = bundle.getString("address_ren");
            address_phone = bundle.getString("address_phone");
            address_detail = bundle.getString("address_detail");
            // The extra is in milliseconds and the countdown ticks in seconds, e.g. 125000 becomes
            // 125.
            remainPayTime = remainPayTime/1000;
        }
        config.acceptCreditCards(false);
        Intent intent = new Intent(getApplicationContext(),PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION,config);
        // The PayPal service is started here and stopped in onDestroy, so the two calls must stay
        // paired.
        startService(intent);
        IntentFilter filter = new IntentFilter("intent.action.BROADCAST_INTENT_FILTER");
        // Receives the WeChat Pay outcome; the same filter action is checked again inside
        // mReceiver, and the receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,filter);
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_shou_yin_tai);
        topView = (TopView) findViewById(R.id.topView);
        topView.setLeftImage(1);
        topView.setTitle(getResources().getString(R.string.shou_yin_tai));
        time = (TextView) findViewById(R.id.time);
        rl_ali_pay = (RelativeLayout) findViewById(R.id.rl_ali_pay);
        rl_wei_xin = (RelativeLayout) findViewById(R.id.rl_wei_xin);
        paypal_pay = (RelativeLayout) findViewById(R.id.paypal_pay);
        // A stored flag of 0, or no stored value, shows the Alipay row; any other value hides it.
        // The two checks below follow the same rule for WeChat and PayPal.
        if(SpManager.getInstance().getInt(SpManager.ALIPAY_PAY_HIDEN,0) == 0) {
            rl_ali_pay.setVisibility(View.VISIBLE);
        } else {
            rl_ali_pay.setVisibility(View.GONE);
        }
        if(SpManager.getInstance().getInt(SpManager.WECHAT_PAY_HIDEN,0) == 0) {
            rl_wei_xin.setVisibility(View.VISIBLE);
        } else {
            rl_wei_xin.setVisibility(View.GONE);
        }
        if(SpManager.getInstance().getInt(SpManager.PAYPAL_PAY_HIDEN,0) == 0) {
            paypal_pay.setVisibility(View.VISIBLE);
        } else {
            paypal_pay.setVisibility(View.GONE);
        }
        tv_confirm_order = (TextView) findViewById(R.id.tv_confirm_order);
        tv_payment_money = (TextView) findViewById(R.id.tv_payment_money);
        FangQiDialog = new MyAlertDialog(this,R.style.my_dialog);
        // Preselects Alipay, which overwrites the -1 start value of payType, so the "no method
        // chosen" toast in the confirm handler only shows if payType is set back to -1.
        payType = 0;
        setPayTypeView(payType);



        // Needs money and remainPayTime to have been read from the extras already.
        tv_payment_money.setText("￥  " + MyTextUtils.getTwoDecimalMoney(money+""));
        setTime();
    }

    /**
     * 设置时间
     */
    private void setTime() {
        // Splits the seconds into a zero-padded minutes : seconds display, e.g. 125 gives "02 :
        // 05", then queues the next tick one second later.
        int min = remainPayTime/60;
        int second = remainPayTime%60;
        time.setText((min < 10 ? ("0" + min) : min) + " : " + (second < 10 ? ("0" + second) : second) );
        handler.sendEmptyMessageDelayed(1,1000);
    }

    /**
     * Marks only the chosen row as selected so its layout can show the selected state; a type
     * outside 0 to 2 leaves every row unchanged.
     */
    private void setPayTypeView(int type) {
        switch (type) {
            case 0:   // 支付宝
                    rl_ali_pay.setSelected(true);
                    rl_wei_xin.setSelected(false);
                    paypal_pay.setSelected(false);
                break;
            case 1:  // 微信
                    rl_ali_pay.setSelected(false);
                    rl_wei_xin.setSelected(true);
                    paypal_pay.setSelected(false);
                break;
            case 2:  // paypal
                rl_ali_pay.setSelected(false);
                rl_wei_xin.setSelected(false);
                paypal_pay.setSelected(true);
                break;
        }

    }

    /**
     * Holds the method chosen by the row click handlers; the confirm button maps it to the payWay
     * string sent to the server.
     */
    int payType = -1; // -1未选择, 0支付宝, 1微信支付 2 paypal支付

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        tv_confirm_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 提交支付：按所选支付方式向服务端获取支付信息
                if(payType == -1) {
                    Toast.makeText(ShouYinTaiActivity.this,getResources().getString(R.string.please_pay_way),Toast.LENGTH_SHORT).show();
                    return;
                }
                switch (payType) {
                    case 0: // 支付宝
                        // The payWay strings here must match the ones getPayInfoByServer compares
                        // against to pick an SDK.
                        getPayInfoByServer("alipay");
                        break;
                    case 1: // 微信支付
                        getPayInfoByServer("wechatpay");
                        break;
                    case 2: //  paypl支付
                        getPayInfoByServer("paypal");
                        break;
                }
            }
        });

        rl_ali_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 0;
                setPayTypeView(payType);
            }
        });

        rl_wei_xin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 1;
                setPayTypeView(payType);
            }
        });
        paypal_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 2;
                setPayTypeView(payType);
            }
        });

        // The back arrow and the hardware back key show the same confirmation dialog; only the
        // button reported as 1 cancels the order on the server.
        topView.setTopBarLeftListener(new TopView.TopBarLeftListener() {
            @Override
            public void onClickLeft() {
                FangQiDialog.updateDialog(getResources().getString(R.string.really_cancle_order),getResources().getString(R.string.really_cancle_order_yes),getResources().getString(R.string.really_cancle_order_no),false,false);
                FangQiDialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {
                    @Override
                    public void onClick(int which) {
                        FangQiDialog.dismiss();
                        if(which == 1) {
                            closeOrderPay();
                        }
                    }
                });
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued countdown tick so the handler cannot call finish on a destroyed
        // activity.
        handler.removeMessages(1);
        if(loadingDialog  != null && loadingDialog.isShowing()) loadingDialog.dismiss() ;
        if(FangQiDialog  != null && FangQiDialog.isShowing()) FangQiDialog.dismiss() ;
        stopService(new Intent(getApplicationContext(),PayPalService.class));
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down event is handled, so holding back does not reopen the dialog.
        // Returning true consumes the key, so the screen stays open until the server confirms the
        // cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            FangQiDialog.updateDialog(getResources().getString(R.string.really_cancle_order),getResources().getString(R.string.really_cancle_order_yes),getResources().getString(R.string.really_cancle_order_no),false,false);
            FangQiDialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {
                @Override
                public void onClick(int which) {
                    FangQiDialog.dismiss();
                    if(which == 1) {
                        closeOrderPay();
                    }
                }
            });
            return true;
        }else
            return super.onKeyDown(keyCode,event);
    }

    /**
     * 关闭订单
     */
    private void closeOrderPay() {
        showDialog();
        // The screen closes only when the server answers with code 200; any other code is passed
        // to CodeUtil, and a null body or a failed call only shows the network toast.
        APIService.cancelOrder(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                Toast.makeText(ShouYinTaiActivity.this,getResources().getString(R.string.net_not_work),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(BaseModel baseModel) {
                dismissDialog();
                if (baseModel != null) {
                    if (baseModel.code == 200) {
                        finish();
                    } else {
                        // 获取错误码
                        CodeUtil.getErrorCode( ShouYinTaiActivity.this, baseModel) ;
                    }
                } else {
                    Toast.makeText(ShouYinTaiActivity.this,getResources().getString(R.string.net_not_work),Toast.LENGTH_SHORT).show();
                }
            }
        },snfId);

    }
    /**
     * 同服务端确定客户是否支付
     * @param snfId
     */
    private void connectService(String snfId){
        // onError also calls goToActivity, so the user reaches the success page whether this
        // server call succeeds or fails.
        APIService.waitSellerConfirm(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                goToActivity();
            }

            @Override
            public void onNext(BaseModel baseModel) {
                dismissDialog();
                // 不管服务端接收不接收成功，都进入支付成功的页面
                        goToActivity();
            }
        },snfId);
    }

    /**
     * 跳转到支付成功页面
     */
    private void goToActivity() {
        // The amount passed on is still in minor units. finish() is called after startActivity so
        // that back from the success page does not return to checkout.
        Intent intent = new Intent(this, PaySuccessActivity.class);
        intent.putExtra("address_ren" , address_ren);
        intent.putExtra("address_phone" , address_phone);
        intent.putExtra("address_detail" , address_detail);
        intent.putExtra("payMent" , money);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result with a non-null confirmation moves on; a cancel or
        // invalid-config result is just logged and the user stays on this screen.
        if (requestCode == CODE_TO_PAY_PALPAL) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm =
                        data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        LogUtil.d("ShouYinTaiActivity", "paymentExample:" + confirm.toJSONObject().toString(4));
                        // This sits after the JSON logging inside the try block, so if toString
                        // throws JSONException the server is not asked to confirm the payment.
                        connectService(snfId);
                    } catch (JSONException e) {
                        LogUtil.d("ShouYinTaiActivity","paymentExample，an extremely unlikely failure occurred: " , e);
                    }
                }
            }else if (resultCode == Activity.RESULT_CANCELED) {
                LogUtil.d("ShouYinTaiActivity","paymentExample，The user canceled.");
            }else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                LogUtil.d("ShouYinTaiActivity","paymentExample，An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }

        }
    }

    /**
     * Message 1 is one countdown tick and message 2 ends the screen. Each tick subtracts one
     * second and calls setTime again while time remains, so ticks keep going until the count
     * reaches 0, e.g. from 2 there is one more tick and then the screen closes after the next one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 倒计时
                    remainPayTime--;
                    if(remainPayTime > 0) {
                        setTime();
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                    break;
                case 2: // 订单超时
                    finish();
                    break;
            }
        }
    };


    /**
     * The loading dialog opened here is dismissed when the server answers. Only a non-null
     * response with data and code 200 starts a payment SDK; anything else shows the network toast.
     */
    public void getPayInfoByServer(final String payWay) {
        // 获取数据
        showDialog();
        APIService.getPayInfo(new Observer<PayResultModel>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                Toast.makeText(ShouYinTaiActivity.this,getResources().getString(R.string.net_not_work),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(PayResultModel payResultModel) {
                dismissDialog();
                if (payResultModel != null && payResultModel.data != null && payResultModel.code == 200) {
                    if("alipay".equals(payWay)) {
                        // moneyCount comes as an integer string in minor units, and dividing by
                        // 100d gives the major-unit amount text the SDK gets, e.g. "1250" becomes
                        // "12.5".
                        AlipayUtil.pay(ShouYinTaiActivity.this, Integer.parseInt(payResultModel.data.moneyCount) / 100d + "", payResultModel.data.orderTitle, payResultModel.data.introduce,snfId,new AlipayUtil.PayResultInterface() {
                            @Override
                            public void onPayResult(PayResult payResult, String orderInfo, int statue) {
                                // A status of 1 means the payment succeeded and leads to
                                // connectService; any other value shows the pay-fail toast and
                                // keeps the screen open.
                                if(statue == 1){
                                    connectService(snfId);
                                }else{
                                    dismissDialog();
                                    Toast.makeText(ShouYinTaiActivity.this , getResources().getString(R.string.pay_fail) , Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else if("paypal".equals(payWay)) {
                        // The result comes back asynchronously in onActivityResult under
                        // CODE_TO_PAY_PALPAL, and the amount is converted from minor units in the
                        // same way as for Alipay.
                        PayPalUtil.getInstance().onBuyPressed(ShouYinTaiActivity.this,config,CODE_TO_PAY_PALPAL,Integer.parseInt(payResultModel.data.moneyCount) / 100d + "","USD",snfId,payResultModel.data.introduce);
                    }else if("wechatpay".equals(payWay)) {
                        // The WeChat request fields are copied from prePayData, not from data; the
                        // outcome arrives later through mReceiver, not through a return value.
                        IWXAPI msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
                        msgApi.registerApp("YOUR_WECHAT_APP_ID");
                        PayReq req = new PayReq();
                        req.appId = payResultModel.prePayData.appid;
                        req.partnerId = payResultModel.prePayData.partnerid;
                        req.prepayId = payResultModel.prePayData.prepayid;
                        req.nonceStr = payResultModel.prePayData.noncestr;
                        req.timeStamp = payResultModel.prePayData.timestamp;
                        req.packageValue = payResultModel.prePayData.packagevalue;
                        req.sign = payResultModel.prePayData.sign;
                        LogUtil.e("request.appid:" + req.appId + ", req.partnerId:" + req.partnerId + ", prepayId:" + req.prepayId
                                + ", packageValue:" + req.packageValue + ", nonceStr:" + req.nonceStr
                                + ", timeStamp:" + req.timeStamp + ", sign:" + req.sign);
                        msgApi.sendReq(req);
                    }
                } else {
                    Toast.makeText(ShouYinTaiActivity.this,getResources().getString(R.string.net_not_work),Toast.LENGTH_SHORT).show();
                }
            }
        },snfId,payWay);
    }
    /**
     * The action is checked again so that only intents with the registered action are handled.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null || !"intent.action.BROADCAST_INTENT_FILTER".equals(intent.getAction())){
                LogUtil.d("intent is not BROADCAST_INTENT_FILTER");
                return ;
            }
            // A missing extra reads as -1, so only an explicit 0 counts as success; any other
            // value shows the pay-fail toast.
            if(intent.getIntExtra("PAY_WECHAT_RESULT" , -1) == 0) {// 成功
                connectService(snfId);
                // finish runs as soon as the confirmation request starts and does not wait for its
                // answer; connectService's callbacks still open the success page later.
                finish();
            }else {// 失败
                Toast.makeText(getApplicationContext(),R.string.pay_fail, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
