package cn.sharesdk.wechat.friends;

/**
 * 第三方登录 SDK 的替代品 (stubs/, 替身): 微信平台的名字.
 */
public class Wechat {

    public static final String NAME = "Wechat";
}
