/*
 * Decodes a local image in two passes: first only its bounds, then a subsampled bitmap whose long
 * side is at most MAX_SIDE.
 */
package com.fenrevex.zerodiners.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 读取本地图片用于裁剪
 */
public class ImageHandler {

    // 解码后长边不超过此值, 避免相机大图占满内存
    private static final int MAX_SIDE = 1280;

    /**
     * 按 2 的倍数缩小解码, 读不到时返回 null
     */
    public static Bitmap readBitmapFormPath(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles until the long side fits: for 4000x3000 it tries 4000, then 2000, then 1000,
        // stops at 4, and decodes about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
