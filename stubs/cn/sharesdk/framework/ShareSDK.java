package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * 第三方登录 SDK 的替代品 (stubs/, 替身): 按名字取平台, 每个平台一个, 授权状态留在它上面.
 */
public class ShareSDK {

    private static final Map<String, Platform> sPlatforms = new HashMap<>();

    static {
        // 微信的资料以 "unionid" 给出账号 id, Facebook 以 "id"; 替身账号的 id 来自字符串资源
        sPlatforms.put(Wechat.NAME, new Platform("unionid", "signin_wechat_unionid"));
        sPlatforms.put(Facebook.NAME, new Platform("id", "signin_facebook_id"));
    }

    public static Platform getPlatform(String name) {
        return sPlatforms.get(name);
    }
}
