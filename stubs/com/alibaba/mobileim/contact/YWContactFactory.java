package com.alibaba.mobileim.contact;

/**
 * 即时通讯 SDK 的替代品 (stubs/): 建联系人. 替代品只有一个应用, appKey 不影响结果.
 */
public class YWContactFactory {

    public static IYWContact createAPPContact(final String userId, String appKey) {
        return new IYWContact() {
            @Override
            public String getUserId() {
                return userId;
            }
        };
    }
}
