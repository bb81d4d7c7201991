package com.mob;

import android.content.Context;

/**
 * 第三方登录 SDK 的替代品 (stubs/, 替身, 不重建登录服务): 记下应用的 Context, 登录替身从它读设置.
 */
public class MobSDK {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
