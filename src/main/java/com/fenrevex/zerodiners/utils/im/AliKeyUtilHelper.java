/*
 * Holds the IM kit for the current user in static state. userID must be set first, init then
 * creates the kit for that id, and LoginIM logs it in through the kit's core. Calling LoginIM or
 * getImcore before init reaches a null mIMKit.
 */
package com.fenrevex.zerodiners.utils.im;

import android.content.Context;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.fenrevex.zerodiners.utils.LogUtil;

/**
 * 即时通讯(IM)账号: 当前用户的 IM 入口和登录. 用户 id 即 customer_id
 */
public class AliKeyUtilHelper {

    /**
     * Read only when init runs; changing it later does not affect a kit already created.
     */
    public static String userID;
    public static String password;

    private static YWIMKit mIMKit;

    /**
     * 取当前用户 (userID) 的 IM 入口, 登录前先调用
     */
    public static void init(Context context) {
        mIMKit = YWIMKit.getInstance(context, userID);
    }

    public static void LoginIM() {
        // The outcome is only logged, and callers get no callback, so success cannot be awaited
        // through this method.
        mIMKit.getIMCore().login(new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                LogUtil.e("=====IM login==success");
            }

            @Override
            public void onError(int code, String info) {
                LogUtil.e("=====IM login==failed " + info);
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * init 之前调用会抛出异常
     */
    public static YWIMCore getImcore() {
        return mIMKit.getIMCore();
    }

    public static YWIMKit getKit() {
        return mIMKit;
    }
}
