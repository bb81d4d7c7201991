package com.alibaba.mobileim.conversation;

/**
 * 即时通讯 SDK 的替代品 (stubs/): 会话列表有变化 (新消息, 已读, 删除) 时在主线程上调用.
 */
public interface IYWConversationListener {

    void onItemUpdated();
}
