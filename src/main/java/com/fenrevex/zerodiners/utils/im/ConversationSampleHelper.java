package com.fenrevex.zerodiners.utils.im;

import com.alibaba.mobileim.conversation.YWConversation;

/**
 * IM 会话的对方信息
 */
public class ConversationSampleHelper {

    /**
     * 对方的用户 id, 会话为 null 时返回 null
     */
    public static String getUserIdFromConversation(YWConversation conversation) {
        return conversation == null ? null : conversation.getConversationId();
    }

    /**
     * 对方的名字: IM 里没有对方的资料, 显示他的用户 id
     */
    public static String getUserNameFromConversation(YWConversation conversation) {
        return getUserIdFromConversation(conversation);
    }

    /**
     * 对方的头像: IM 里没有对方的资料, 返回 null (显示默认头像)
     */
    public static String getUserIconFromConversation(YWConversation conversation) {
        return null;
    }

    public static YWConversation getConversation(String userId) {
        return AliIMUtilsHelper.getConversation(userId);
    }
}
