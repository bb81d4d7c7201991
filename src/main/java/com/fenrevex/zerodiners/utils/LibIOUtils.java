/*
 * Builds absolute file paths under one app-private root, either the external files dir or the
 * internal one, with a named subfolder for each use.
 */
package com.fenrevex.zerodiners.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用文件路径(res/xml/file_paths 已声明, 可经 FileProvider 分享)
 */
public class LibIOUtils {

    /**
     * 更新包的下载路径
     */
    public static String getDownApk(Context context, String fileName) {
        return new File(getDir(context, "apk"), fileName).getAbsolutePath();
    }

    /**
     * 拍照和裁剪后头像的保存路径
     */
    public static String getUploadCameraAvatarPath1(Context context, String fileName) {
        return new File(getDir(context, "avatar"), fileName).getAbsolutePath();
    }

    // 外部存储不可用时退回内部目录; 目录不存在时创建
    private static File getDir(Context context, String name) {
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, and both callers
        // then get paths under the internal files dir.
        File dir = new File(root != null ? root : context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
