/*
 * Mutable row model for a system account in the message centre; unlike the message bodies it has
 * setters, so its values can be filled and changed after creation.
 */
package com.fenrevex.zerodiners.bean;

/**
 * 消息中心里系统账号（订单助手、通知、资产管家）的一行。
 */
public class PersonMsgListModel {

    private String msgid;
    private String msg;
    // 未读条数
    private int haveUnread;
    private boolean have;
    // 最后一条消息的时间（毫秒）
    private String time;

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * An int that defaults to 0, meaning no unread messages until it is set.
     */
    public int getHaveUnread() {
        return haveUnread;
    }

    public void setHaveUnread(int haveUnread) {
        this.haveUnread = haveUnread;
    }

    public void setHave(boolean have) {
        this.have = have;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
