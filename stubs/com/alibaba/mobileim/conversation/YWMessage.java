package com.alibaba.mobileim.conversation;

import com.google.gson.JsonParser;

/**
 * 即时通讯 SDK 的替代品 (stubs/): 一条消息. 字段名就是后台替代品回答里的键 (msgId, conversationId, time,
 * subType, content), Gson 直接读写它. subType 66 是自定义消息, content 为 {"customize":"<内容 JSON>"}.
 */
public class YWMessage {

    static final int SUB_TYPE_TEXT = 0;
    static final int SUB_TYPE_IMAGE = 1;
    static final int SUB_TYPE_AUDIO = 2;
    static final int SUB_TYPE_CUSTOM = 66;

    long msgId;
    String conversationId;
    long time;
    int subType;
    String content;
    // 会话列表里显示的摘要, 后台来的消息没有, 由 content 得出
    String summary;

    YWMessage(int subType, String content, String summary) {
        this.subType = subType;
        this.content = content;
        this.summary = summary;
        this.time = System.currentTimeMillis();
    }

    public int getSubType() {
        return subType;
    }

    public String getContent() {
        return content;
    }

    long getTime() {
        return time;
    }

    /**
     * 自定义消息取内容 JSON 里的 "content" 作摘要, 取不到就用消息本身的 content
     */
    String getSummary() {
        if (summary == null && subType == SUB_TYPE_CUSTOM) {
            try {
                String customize = new JsonParser().parse(content).getAsJsonObject().get("customize").getAsString();
                summary = new JsonParser().parse(customize).getAsJsonObject().get("content").getAsString();
            } catch (Exception e) {
                summary = content;
            }
        }
        return summary == null ? content : summary;
    }
}
