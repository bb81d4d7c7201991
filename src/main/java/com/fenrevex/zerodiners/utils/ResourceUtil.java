/*
 * Reads whole raw resources into strings: one lazily created instance keeps the application
 * context, and readTextFileFromRawResourceId streams the resource into memory and decodes it once
 * as UTF-8. The no-argument getInstance takes its context from ZeroDinersApplication, so whichever
 * overload runs first fixes the context used afterwards.
 */
package com.fenrevex.zerodiners.utils;

import android.content.Context;

import com.fenrevex.zerodiners.ZeroDinersApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 读取 res/raw 下的文本文件(国家区号, 城市数据等 json)
 */
public class ResourceUtil {

    private static ResourceUtil instance;
    private final Context mContext;

    private ResourceUtil(Context context) {
        // Keeping the application context rather than the caller's stops the static instance from
        // holding on to an Activity passed in.
        mContext = context.getApplicationContext();
    }

    public static synchronized ResourceUtil getInstance(Context context) {
        // Once the instance exists, later calls ignore their context argument.
        if (instance == null) {
            instance = new ResourceUtil(context);
        }
        return instance;
    }

    public static ResourceUtil getInstance() {
        return getInstance(ZeroDinersApplication.getInstance());
    }

    public String readTextFileFromRawResourceId(int resId) {
        return readTextFileFromRawResourceId(mContext, resId);
    }

    /**
     * 整个文件按 UTF-8 读成字符串, 读取失败返回 null
     */
    public String readTextFileFromRawResourceId(Context context, int resId) {
        // Uses the context argument, not mContext; the one-argument overload supplies mContext.
        try {
            InputStream is = context.getResources().openRawResource(resId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // Copies in 4096-byte chunks until read returns -1; decoding only after the loop means
            // a multi-byte UTF-8 character split across two chunks still decodes whole.
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            is.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
