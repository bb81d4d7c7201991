package com.alibaba.mobileim;

import android.content.Context;

import com.alibaba.mobileim.conversation.IYWConversationService;

import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 即时通讯 SDK 的替代品 (stubs/): 一个用户的 IM 入口. 每个用户 (在同一个后台上) 一份, 存于内存,
 * 换用户再换回来时会话还在. 后台地址: 系统属性 zerodiners.base.url, 没有时用应用的字符串资源 base_url.
 */
public class YWIMKit {

    private static final Map<String, YWIMKit> sKits = new HashMap<>();

    private final Context mContext;
    private final YWIMCore mIMCore;

    private YWIMKit(Context context, String userId, String baseUrl) {
        mContext = context.getApplicationContext();
        mIMCore = new YWIMCore(userId, baseUrl);
    }

    public static synchronized YWIMKit getInstance(Context context, String userId) {
        String baseUrl = System.getProperty("zerodiners.base.url");
        if (baseUrl == null) {
            baseUrl = context.getString(context.getResources().getIdentifier("base_url", "string", context.getPackageName()));
        }
        YWIMKit kit = sKits.get(baseUrl + "\n" + userId);
        if (kit == null) {
            kit = new YWIMKit(context, userId, baseUrl);
            sKits.put(baseUrl + "\n" + userId, kit);
        }
        return kit;
    }

    public YWIMCore getIMCore() {
        return mIMCore;
    }

    public IYWConversationService getConversationService() {
        return mIMCore.getConversationService();
    }

    /**
     * 桌面图标上的未读数
     */
    public void setShortcutBadger(int count) {
        ShortcutBadger.applyCount(mContext, count);
    }
}
