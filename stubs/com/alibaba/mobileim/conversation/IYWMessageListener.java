package com.alibaba.mobileim.conversation;

/**
 * 即时通讯 SDK 的替代品 (stubs/): 一个会话的消息监听, 在主线程上调用.
 * onItemComing: 有新消息 (收到或发出); onItemUpdated: 列表有别的变化 (载入了更早的消息);
 * onInputStatus: 对方输入状态, 替代品里没有对方在输入, 所以不调用.
 */
public interface IYWMessageListener {

    void onItemComing();

    void onItemUpdated();

    void onInputStatus(byte status);
}
