/*
 * Reads the installed version name; a null versionName and any lookup exception both become "", so
 * callers never get null.
 */
package com.fenrevex.zerodiners.utils;

import android.content.Context;

/**
 * 应用信息
 */
public class AppUtil {

    /**
     * 版本名, 作为每个请求的 app-version 头; 取不到时为 ""
     */
    public static String getVersionName(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (Exception e) {
            return "";
        }
    }
}
