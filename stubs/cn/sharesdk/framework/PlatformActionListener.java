package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * 第三方登录 SDK 的替代品 (stubs/, 替身): 授权和取用户资料的结果, 在主线程上调用.
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
