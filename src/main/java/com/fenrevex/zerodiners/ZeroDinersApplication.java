/*
 * Keeps the one application instance reachable through getInstance and sets up logging and the
 * customer-service helper at startup. attachBaseContext stores the instance and applies the log
 * settings before onCreate runs. Code reached from onCreate can therefore already call getInstance
 * and log. Log output is enabled only when RELEASE is false.
 */
package com.fenrevex.zerodiners;

import android.app.Application;
import android.content.Context;

import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.im.UdeskUtils;

public class ZeroDinersApplication extends Application {

    /**
     * Null until attachBaseContext runs, so getInstance returns null if it is called before then.
     */
    private static ZeroDinersApplication mInstance;
    public static boolean RELEASE = true;

    public synchronized static ZeroDinersApplication getInstance() {
        return mInstance;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Stored before setGlobalConfiguration and onCreate, so anything they reach can use
        // getInstance.
        mInstance = this;
        setGlobalConfiguration();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UdeskUtils.initUdesk(this);
    }

    /**
     * 设置全局属性参数
     */
    private static void setGlobalConfiguration() {
        // The debug flag is the inverse of RELEASE. With RELEASE true, debug is false, so logging
        // is off while tag type and level are still passed on.
        setLogParameter(!RELEASE, LogUtil.TagType.ALL, LogUtil.Level.VERBOSE);
        if (RELEASE) {
        }
    }


    /**
     * 是否开启调试模式，打印log
     */
    public static void setLogParameter(boolean debug, LogUtil.TagType tagType, LogUtil.Level level) {
        LogUtil.setLogOutputParameter(debug, tagType, level);
    }

}
