package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

/**
 * 即时通讯 SDK 的替代品 (stubs/): 取或新建和某个用户的会话.
 */
public class YWConversationCreater {

    private final IYWConversationService mService;

    YWConversationCreater(IYWConversationService service) {
        mService = service;
    }

    public YWConversation createConversationIfNotExist(String userId) {
        return mService.getOrCreate(userId);
    }

    public YWConversation createConversationIfNotExist(IYWContact contact) {
        return mService.getOrCreate(contact.getUserId());
    }
}
