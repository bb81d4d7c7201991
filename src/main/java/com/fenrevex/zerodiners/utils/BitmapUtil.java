/*
 * Shared singleton offering a stretch-scale into a new ARGB_8888 bitmap and a synchronous PNG
 * write to a path; neither method keeps state.
 */
package com.fenrevex.zerodiners.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.FileOutputStream;

/**
 * 图片缩放和保存
 */
public class BitmapUtil {

    private static BitmapUtil instance;

    public static synchronized BitmapUtil getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapUtil();
        }
        return instance;
    }

    /**
     * 缩放到 width x height, 总是返回新图(调用方会回收它, 原图不受影响)
     */
    public Bitmap zoomBitmap(Bitmap src, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A null source rect draws the whole source into the whole target, so the aspect ratio is
        // not kept: 1000x500 into 200x200 is stretched vertically. FILTER_BITMAP_FLAG smooths the
        // scaling.
        new Canvas(bitmap).drawBitmap(src, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return bitmap;
    }

    /**
     * 同步写成 PNG 文件, 返回是否成功
     */
    public boolean saveBitmap(Context context, Bitmap bitmap, String path, int quality) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
            // Closing after compress finishes the file; any exception, including an unwritable
            // path, ends in false.
            out.close();
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
