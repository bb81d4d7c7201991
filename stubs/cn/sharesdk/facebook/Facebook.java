package cn.sharesdk.facebook;

/**
 * 第三方登录 SDK 的替代品 (stubs/, 替身): Facebook 平台的名字.
 */
public class Facebook {

    public static final String NAME = "Facebook";
}
