package com.alibaba.mobileim;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationService;

/**
 * 即时通讯 SDK 的替代品 (stubs/): 一个用户的 IM 核心, 持有他的会话服务. 替代品没有 IM 服务器,
 * 登录不验证密码: 登录后会话服务定时向后台替代品取这个用户的系统消息.
 */
public class YWIMCore {

    private final IYWConversationService mConversationService;

    YWIMCore(String userId, String baseUrl) {
        mConversationService = new IYWConversationService(userId, baseUrl);
    }

    public IYWConversationService getConversationService() {
        return mConversationService;
    }

    /**
     * Unlike the library, whose login goes to the IM service and can end in onError, this always
     * posts onSuccess to the main thread once syncing has started.
     */
    public void login(final IWxCallback callback) {
        IYWConversationService.startSync(mConversationService);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }
}
