/*
 * Starts a PayPal SDK checkout for a single sale. The amount string is parsed into a BigDecimal
 * and wrapped with the currency, description and order reference in a PayPalPayment. The SDK's
 * PaymentActivity is then launched for a result, so the calling activity gets the outcome in
 * onActivityResult under the request code it passed. The lazily created single instance holds no
 * state.
 */
package com.fenrevex.zerodiners.utils.paypal;

import android.app.Activity;
import android.content.Intent;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.fenrevex.zerodiners.utils.LogUtil;

import java.math.BigDecimal;

public class PayPalUtil {

    public final static String USD = "USD";

    private static PayPalUtil mPayPalUtil;

    private PayPalUtil() {
    }

    /**
     * The instance is created on the first call and reused afterwards; the class keeps no other
     * fields, so every caller gets the same behaviour.
     */
    public static PayPalUtil getInstance() {
        if (mPayPalUtil == null) {
            mPayPalUtil = new PayPalUtil();
        }
        return mPayPalUtil;
    }

    public void onBuyPressed(
            Activity activity,
            PayPalConfiguration configuration,
            int RequestCode,
            String total,
            String currency,
            String order,
            String desc) {
        try {
            // A malformed or null total makes the BigDecimal constructor throw; the catch below
            // only logs it, so no activity starts and the caller gets no result callback for this
            // request code.
            PayPalPayment payment = new PayPalPayment(new BigDecimal(total),
                    currency, desc, "sale");
            // The order string rides along as the payment's custom field so the result can be
            // matched to an order.
            payment.custom(order);
            Intent intent = new Intent(activity, PaymentActivity.class);
            intent.putExtra("com.paypal.android.sdk.paypalConfiguration",
                    configuration);
            intent.putExtra("com.paypal.android.sdk.payment", payment);
            activity.startActivityForResult(intent, RequestCode);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }


}
