package cn.udesk.model;

/**
 * 客服 SDK 的替代品 (stubs/): 客服新消息的通知. 替代品里没有客服人员发来的消息, 所以不发出它.
 */
public interface MsgNotice {

    String getContent();
}
