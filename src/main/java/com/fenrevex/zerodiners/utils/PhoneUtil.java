/*
 * Device helpers: screen width in pixels from the display metrics, and an id string for request
 * headers that falls back from the telephony id to ANDROID_ID.
 */
package com.fenrevex.zerodiners.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 设备信息
 */
public class PhoneUtil {

    /**
     * 屏幕宽度(像素)
     */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 设备号, 作为每个请求的 device-id 头; 没有权限或取不到时用 ANDROID_ID, 不返回 null
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        String id = null;
        // Any exception, such as a SecurityException when phone permission is missing, leaves id
        // null and sends it to the fallback.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
        } catch (Exception e) {
            // Android 10 起普通应用读不到 IMEI
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // ANDROID_ID can still be null, and "" is returned in that case.
        return id == null ? "" : id;
    }
}
