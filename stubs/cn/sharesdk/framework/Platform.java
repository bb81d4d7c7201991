package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mob.MobSDK;

import java.util.HashMap;

/**
 * 第三方登录 SDK 的替代品 (stubs/, 替身, 不重建微信和 Facebook 的登录服务): 一个登录平台.
 * showUser 不联网: 替身账号的 id 取自应用的字符串资源 (微信 signin_wechat_unionid, Facebook
 * signin_facebook_id), 在主线程上以 onComplete 交出; 资源为空时以 onError 结束.
 */
public class Platform {

    // 回调里的 action: 取用户资料
    private static final int ACTION_SHOW_USER = 1;

    private final String mIdKey;
    private final String mIdSetting;
    private final PlatformDb mDb = new PlatformDb();
    private PlatformActionListener mListener;
    private boolean mSSODisabled;

    Platform(String idKey, String idSetting) {
        mIdKey = idKey;
        mIdSetting = idSetting;
    }

    /**
     * 已授权 (有账号 id) 时为 true
     */
    public boolean isAuthValid() {
        return mDb.mUserId != null;
    }

    /**
     * 移除授权, 下次 showUser 重新授权
     */
    public void removeAccount(boolean removeCookie) {
        // removeCookie is ignored here; in ShareSDK, true also clears the platform's web login
        // cookies.
        mDb.mUserId = null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * 是否不用客户端授权; 替身没有客户端, 只记下设置
     */
    public void SSOSetting(boolean disable) {
        mSSODisabled = disable;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    /**
     * 授权并取用户资料; account 为 null 时取替身账号自己的
     */
    public void showUser(String account) {
        Context context = MobSDK.getContext();
        final String id = context.getString(context.getResources().getIdentifier(mIdSetting, "string", context.getPackageName()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(id)) {
                    mListener.onError(Platform.this, ACTION_SHOW_USER, new IllegalStateException("no " + mIdSetting));
                    return;
                }
                mDb.mUserId = id;
                HashMap<String, Object> res = new HashMap<>();
                res.put(mIdKey, id);
                mListener.onComplete(Platform.this, ACTION_SHOW_USER, res);
            }
        });
    }

    /**
     * 授权后的账号信息
     */
    public static class PlatformDb {

        private String mUserId;

        public String getUserId() {
            return mUserId;
        }
    }
}
