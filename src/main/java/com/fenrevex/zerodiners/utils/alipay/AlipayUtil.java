/*
 * Starts an Alipay app payment and reports its outcome through a callback. pay builds the order
 * parameter map and signs it with the RSA2 private key. It joins both into one order string and
 * hands the blocking PayTask call to a worker thread. When the SDK returns, the result map is
 * posted to the shared static mHandler. The toast and the PayResultInterface callback therefore
 * run on that handler's looper rather than on the worker thread.
 */
package com.fenrevex.zerodiners.utils.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.fenrevex.zerodiners.ZeroDinersApplication;

import java.util.Map;

public class AlipayUtil {

    // 商户私钥，pkcs8格式
    public static final String RSA_PRIVATE = "YOUR_RSA2_PRIVATE_KEY";

    /**
     * Values passed as the state argument of onPayResult: STATE_SUCCUESS only for result status
     * 9000, STATE_FAIL for every other status.
     */
    public static final int STATE_SUCCUESS = 1;
    public static final int STATE_FAIL = 2;

    /**
     * Returns at once, and the outcome arrives later through payResultInterface.
     * payResultInterface must be non-null, since it is called on both branches. orderId is echoed
     * from this call's own arguments so the caller can match the result to its order.
     */
    public static void pay(final Activity activity, final String price, final String subject, final String content,
                                                final String orderId, final PayResultInterface payResultInterface) {
        final Activity mActivity = activity;
        String appId = APPID;
        String rsa2_private = RSA_PRIVATE;
        boolean rsa2 = true; // RSA2支付方式
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(appId, rsa2, price, subject, content, orderId);
        String sign = OrderInfoUtil2_0.getSign(params, rsa2_private, rsa2);
        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
        // orderParam, then an ampersand, then the sign part: the single string handed to payV2.
        final String orderInfo = orderParam + "&" + sign;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                // payV2 blocks until the payment flow ends, which is why it runs on payThread; the
                // true flag asks the SDK to show its loading UI.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                    // Posting moves result handling from the worker thread to the looper mHandler
                    // was built on, where the Toast and the caller's callback run.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            PayResult payResult2 = new PayResult(result);
                            payResult2.getResult();
                            String resultStatus = payResult2.getResultStatus();
                            // 判断resultStatus 为9000则代表支付成功
                            if (TextUtils.equals(resultStatus, "9000")) {
                                Toast.makeText(ZeroDinersApplication.getInstance(), "支付成功", Toast.LENGTH_SHORT).show();
                                payResultInterface.onPayResult(payResult2, orderId, STATE_SUCCUESS);
                            } else {
                                Toast.makeText(ZeroDinersApplication.getInstance(), "支付失败", Toast.LENGTH_SHORT).show();
                                payResultInterface.onPayResult(payResult2, orderId, STATE_FAIL);
                            }
                        }
                    });
            }
        };
        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 支付宝支付业务入参app_id
     */
    public static final String APPID = "YOUR_ALIPAY_APP_ID";
    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * Implemented by callers of pay; state is STATE_SUCCUESS or STATE_FAIL.
     */
    public interface PayResultInterface {
        void onPayResult(PayResult payResult, String orderId, int state);
    }
}
