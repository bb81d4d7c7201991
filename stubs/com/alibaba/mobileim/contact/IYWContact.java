package com.alibaba.mobileim.contact;

/**
 * 即时通讯 SDK 的替代品 (stubs/): 联系人, 会话按它的用户 id 建立.
 */
public interface IYWContact {

    String getUserId();
}
