/*
 * Thin wrappers over the support-library permission calls: check one permission, request one with
 * a request code, and read the grant array delivered to onRequestPermissionsResult.
 */
package com.fenrevex.zerodiners.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限: 检查, 申请(结果回到 activity 的 onRequestPermissionsResult), 判断结果
 */
public class PermissionHelper {

    public static boolean checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, int requestCode, String permission) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * 全部授予才返回 true
     */
    public static boolean verifyPermission(int[] grantResults) {
        // An empty array arrives when the request is interrupted, so it counts as denied rather
        // than as granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
