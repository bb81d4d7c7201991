package com.alibaba.mobileim.conversation;

/**
 * 即时通讯 SDK 的替代品 (stubs/): 自定义消息的消息体, content 是它打包成的文字, summary 是会话列表里显示的摘要.
 */
public class YWMessageBody {

    private String mContent;
    private String mSummary;

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }
}
