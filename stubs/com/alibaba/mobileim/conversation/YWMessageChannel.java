package com.alibaba.mobileim.conversation;

import com.google.gson.JsonObject;

/**
 * 即时通讯 SDK 的替代品 (stubs/): 建各类要发送的消息. 图片和语音消息只带文件路径, 替代品不上传文件.
 */
public class YWMessageChannel {

    public static YWMessage createCustomMessage(YWMessageBody body) {
        JsonObject content = new JsonObject();
        content.addProperty("customize", body.getContent());
        return new YWMessage(YWMessage.SUB_TYPE_CUSTOM, content.toString(), body.getSummary());
    }

    public static YWMessage createTextMessage(String text) {
        return new YWMessage(YWMessage.SUB_TYPE_TEXT, text, text);
    }

    /**
     * Duration, size and MIME type are dropped here; the real SDK's audio message keeps them.
     */
    public static YWMessage createAudioMessage(String path, int duration, int size, String mimeType) {
        return new YWMessage(YWMessage.SUB_TYPE_AUDIO, path, "[语音]");
    }

    public static YWMessage createImageMessag(String path, String previewPath, int width, int height, int size,
                                              String mimeType) {
        return new YWMessage(YWMessage.SUB_TYPE_IMAGE, path, "[图片]");
    }
}
