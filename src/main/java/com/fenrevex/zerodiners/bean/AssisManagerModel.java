/*
 * Read-only message body for the asset-manager system account: text, title and a millisecond
 * timestamp kept as a String.
 */
package com.fenrevex.zerodiners.bean;

/**
 * 资产管家的自定义消息内容；assisTime 为毫秒数。
 */
public class AssisManagerModel {

    private String content;
    private String assisTitle;
    private String assisTime;

    public String getContent() {
        return content;
    }

    public String getAssisTitle() {
        return assisTitle;
    }

    public String getAssisTime() {
        return assisTime;
    }
}
