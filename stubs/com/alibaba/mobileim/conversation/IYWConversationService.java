package com.alibaba.mobileim.conversation;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.mobileim.IYWPushListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 即时通讯 SDK 的替代品 (stubs/): 一个登录用户的会话服务, 会话和消息存于内存, 只在主线程上改动,
 * 监听也在主线程上调用.
 * 系统会话 (lgsk_order_helper 订单助手, lgsk_notify 公告, ywcustomfund 资产管家) 的消息来自后台替代品
 * (stubs/server): GET &lt;base&gt;stub/im/messages?userId=&lt;用户 id&gt;&amp;after=&lt;已收到的最大 msgId, 起初 0&gt;,
 * 回答 {"messages":[{"msgId":long,"conversationId":"...","time":毫秒,"subType":66,"content":"{\"customize\":\"...\"}"}]},
 * msgId 升序. 登录后每 5 秒取一次, loadMessage 时也取.
 */
public class IYWConversationService {

    private static final String TAG = "IMStub";
    private static final long SYNC_PERIOD_SECONDS = 5;
    // 所有网络请求都在这一个后台线程上, 一次一个
    private static final ScheduledExecutorService sNetwork = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, TAG);
                    thread.setDaemon(true);
                    return thread;
                }
            });
    private static final OkHttpClient sClient = new OkHttpClient();
    // 已登录的用户的服务, 定时同步的就是它
    private static volatile IYWConversationService sLoggedIn;
    private static boolean sTimerStarted;

    private final String mUserId;
    private final String mBaseUrl;
    private final Map<String, YWConversation> mConversations = new HashMap<>();
    // 有消息的会话, 最近有消息的在前; getConversationList 交出的就是它
    private final List<YWConversation> mConversationList = new ArrayList<>();
    private final List<IYWConversationListener> mListeners = new ArrayList<>();
    private final YWConversationCreater mCreater = new YWConversationCreater(this);
    private volatile long mLastMsgId;

    public IYWConversationService(String userId, String baseUrl) {
        mUserId = userId;
        mBaseUrl = baseUrl;
    }

    static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * 登录: 此后定时向后台替代品取这个用户的新消息
     */
    public static synchronized void startSync(IYWConversationService service) {
        sLoggedIn = service;
        if (!sTimerStarted) {
            sTimerStarted = true;
            sNetwork.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    sLoggedIn.fetch();
                }
            }, SYNC_PERIOD_SECONDS, SYNC_PERIOD_SECONDS, TimeUnit.SECONDS);
        }
        service.sync();
    }

    /**
     * 在后台线程上取一次新消息
     */
    void sync() {
        sNetwork.execute(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        });
    }

    /**
     * This stub asks the backend replacement over HTTP for new system messages. The real SDK gets
     * its messages from Alibaba's IM service.
     */
    private void fetch() {
        String url = mBaseUrl + "stub/im/messages?userId=" + Uri.encode(mUserId) + "&after=" + mLastMsgId;
        try (Response response = sClient.newCall(new Request.Builder().url(url).build()).execute()) {
            final Messages result = new Gson().fromJson(response.body().string(), Messages.class);
            if (result != null && result.messages != null) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        receive(result.messages);
                    }
                });
            }
        } catch (Exception e) {
            Log.w(TAG, "GET " + url + " failed: " + e);
        }
    }

    /**
     * 并入取到的消息 (主线程); 两次请求重叠时已收到的跳过
     */
    private void receive(List<YWMessage> messages) {
        boolean changed = false;
        for (YWMessage message : messages) {
            if (message.msgId > mLastMsgId && message.conversationId != null) {
                mLastMsgId = message.msgId;
                add(getOrCreate(message.conversationId), message, true);
                changed = true;
            }
        }
        if (changed) {
            notifyConversationListeners();
        }
    }

    void add(YWConversation conversation, YWMessage message, boolean received) {
        mConversationList.remove(conversation);
        mConversationList.add(0, conversation);
        conversation.append(message, received);
        if (!received) {
            notifyConversationListeners();
        }
    }

    private void notifyConversationListeners() {
        for (IYWConversationListener listener : mListeners) {
            listener.onItemUpdated();
        }
    }

    YWConversation getOrCreate(String userId) {
        YWConversation conversation = mConversations.get(userId);
        if (conversation == null) {
            conversation = new YWConversation(this, userId);
            mConversations.put(userId, conversation);
        }
        return conversation;
    }

    public YWConversationCreater getConversationCreater() {
        return mCreater;
    }

    /**
     * 没有这个会话时返回 null. 替代品只有一个应用, appKey 不影响结果.
     */
    public YWConversation getConversationByUserId(String userId, String appKey) {
        return mConversations.get(userId);
    }

    public YWConversation getConversationByUserId(String userId) {
        return mConversations.get(userId);
    }

    /**
     * 有消息的会话的活列表, 并向后台替代品取新消息
     */
    public List<YWConversation> getConversationList() {
        sync();
        return mConversationList;
    }

    public void addConversationListener(IYWConversationListener listener) {
        mListeners.add(listener);
    }

    public void removeConversationListener(IYWConversationListener listener) {
        mListeners.remove(listener);
    }

    /**
     * 替代品不推送 (IYWPushListener 没有事件), 登记与否都没有作用
     */
    public void addPushListener(IYWPushListener listener) {
    }

    public void removePushListener(IYWPushListener listener) {
    }

    public void markReaded(YWConversation conversation) {
        if (conversation != null && conversation.mUnreadCount > 0) {
            conversation.mUnreadCount = 0;
            notifyConversationListeners();
        }
    }

    public void markAllReaded() {
        for (YWConversation conversation : mConversationList) {
            conversation.mUnreadCount = 0;
        }
        notifyConversationListeners();
    }

    /**
     * 删去会话和它的消息; 以后再有它的新消息时重新建立
     */
    public void deleteConversation(YWConversation conversation) {
        mConversations.values().remove(conversation);
        if (mConversationList.remove(conversation)) {
            notifyConversationListeners();
        }
    }

    public int getAllUnreadCount() {
        int count = 0;
        for (YWConversation conversation : mConversationList) {
            count += conversation.mUnreadCount;
        }
        return count;
    }

    private static class Messages {
        List<YWMessage> messages;
    }
}
