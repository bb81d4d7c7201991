/*
 * Read-only notification message body; the type String decides which fields matter: text only,
 * text with title, or icon with a url.
 */
package com.fenrevex.zerodiners.bean;

/**
 * 通知的自定义消息内容；type "1" 纯文字，"2" 带标题，其他为图片加链接；notifyTime 为毫秒数。
 */
public class NotyfyModel {

    /**
     * Compared as a String; any value other than "1" or "2" falls into the image-and-link case.
     */
    private String type;
    private String content;
    private String notifyTitle;
    private String notifyIcon;
    private String notifyTime;
    private String url;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getNotifyTitle() {
        return notifyTitle;
    }

    public String getNotifyIcon() {
        return notifyIcon;
    }

    public String getNotifyTime() {
        return notifyTime;
    }

    public String getUrl() {
        return url;
    }
}
