/*
 * Builds the parameters of an Alipay app payment and turns them into the two strings the payment
 * needs. buildOrderParamMap collects the public parameters plus the JSON biz_content,
 * buildOrderParam gives the URL-encoded query string, and getSign signs the same map with an RSA
 * private key. Both string builders walk the keys in sorted order through sortedKeys. The rsa2
 * flag given to buildOrderParamMap should match the one given to getSign, so that sign_type names
 * the algorithm actually used.
 */
package com.fenrevex.zerodiners.utils.alipay;

import android.util.Base64;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 支付宝 App 支付的订单串: 公共参数 + biz_content, 按 key 排序签名(RSA2 为 SHA256withRSA, 否则 SHA1withRSA)
 */
public class OrderInfoUtil2_0 {

    /**
     * @param totalAmount 金额, 单位元
     * @param outTradeNo  商户订单号
     */
    public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2, String totalAmount,
                                                         String subject, String body, String outTradeNo) {
        // A HashMap is enough because both output methods sort the keys themselves.
        Map<String, String> params = new HashMap<>();
        try {
            JSONObject biz = new JSONObject();
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            biz.put("total_amount", totalAmount);
            biz.put("subject", subject);
            biz.put("body", body);
            biz.put("out_trade_no", outTradeNo);
            // If building the JSON throws, biz_content is left out while the other keys are still
            // added.
            params.put("biz_content", biz.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("app_id", appId);
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        // true gives RSA2, which pairs with SHA256withRSA in getSign; false gives RSA, which pairs
        // with SHA1withRSA.
        params.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // Locale.US keeps the digits ASCII whatever the device language; the time comes from the
        // device clock.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        params.put("version", "1.0");
        return params;
    }

    /**
     * 各参数值 URL 编码后拼成 key=value&...
     */
    public static String buildOrderParam(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (String key : sortedKeys(params)) {
            // Only values are URL-encoded and keys are written as they are, so the space in
            // timestamp becomes + and each colon becomes %3A.
            sb.append(sb.length() == 0 ? "" : "&").append(key).append('=').append(encode(params.get(key)));
        }
        return sb.toString();
    }

    /**
     * 对未编码的 key=value&...(按 key 排序)签名, 返回 "sign=<URL 编码的 Base64 签名>";
     * 私钥(PKCS8, Base64)无效时签名为空, 支付宝会拒绝该订单
     */
    public static String getSign(Map<String, String> params, String privateKey, boolean rsa2) {
        StringBuilder content = new StringBuilder();
        for (String key : sortedKeys(params)) {
            // The signed text uses raw values, not the encoded ones from buildOrderParam; for a
            // map from buildOrderParamMap it starts app_id=...&biz_content=...&charset=utf-8.
            content.append(content.length() == 0 ? "" : "&").append(key).append('=').append(params.get(key));
        }
        String sign = "";
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(key);
            signature.update(content.toString().getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 text on one line; its +, / and = characters are then
            // URL-encoded, + becoming %2B.
            sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "sign=" + encode(sign);
    }

    private static List<String> sortedKeys(Map<String, String> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        // Natural String order, so app_id sorts before biz_content and sign_type before timestamp.
        Collections.sort(keys);
        return keys;
    }

    private static String encode(String value) {
        try {
            // A null value makes URLEncoder throw, which is caught and yields an empty string.
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
