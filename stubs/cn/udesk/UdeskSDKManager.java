package cn.udesk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客服 SDK 的替代品 (stubs/): 打开替代品自己的聊天页 (UdeskChatActivity), 每个用户发的文字消息存于内存.
 * 替代品没有客服人员, 不会有对方发来的消息.
 */
public class UdeskSDKManager {

    private static UdeskSDKManager sInstance;

    private final Map<String, List<String>> mMessages = new HashMap<>();
    private String mUserId = "";

    public static synchronized UdeskSDKManager getInstance() {
        if (sInstance == null) {
            sInstance = new UdeskSDKManager();
        }
        return sInstance;
    }

    /**
     * 此后的聊天属于这个用户
     */
    public void setUserId(String userId) {
        mUserId = userId == null ? "" : userId;
    }

    /**
     * 当前用户的消息, 旧的在前
     */
    List<String> getMessages() {
        List<String> messages = mMessages.get(mUserId);
        if (messages == null) {
            messages = new ArrayList<>();
            mMessages.put(mUserId, messages);
        }
        return messages;
    }

    public void entryChat(Context context) {
        context.startActivity(new Intent(context, UdeskChatActivity.class));
    }

    /**
     * 打开聊天页, 先替用户发出一条咨询内容 (如订单的商品和价格)
     */
    public void entryChat(Context context, String message) {
        getMessages().add(message);
        entryChat(context);
    }

    /**
     * 未读的客服消息数: 存下的只有用户自己发的消息, 没有未读的
     */
    public int getCurrentConnectUnReadMsgCount() {
        // This stub always gives 0. The real SDK reports how many agent messages are still unread.
        return 0;
    }
}
