/*
 * Read-only order-assistant message body; type only chooses where a tap leads (the order list for
 * "1", the refund list for anything else), while the other fields fill the row.
 */
package com.fenrevex.zerodiners.bean;

/**
 * 订单助手的自定义消息内容；type 为 "1" 时点开订单列表，其他点开退款列表；orderTime 为毫秒数。
 */
public class OrderAssistantModel {

    private String type;
    private String content;
    private String orderTitle;
    private String orderIcon;
    private String orderTime;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public String getOrderIcon() {
        return orderIcon;
    }

    public String getOrderTime() {
        return orderTime;
    }
}
