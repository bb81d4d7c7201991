package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 即时通讯 SDK 的替代品 (stubs/): 和一个用户 (系统账号或客服) 的会话, 消息存于内存, 只在主线程上改动.
 * loadMessage 交出的列表是活的: 新消息接在后面, loadMoreMessage 把更早的消息加到前面.
 */
public class YWConversation {

    private static final int PAGE_SIZE = 20;

    private final IYWConversationService mService;
    private final String mConversationId;
    // 全部消息, 旧的在前
    private final List<YWMessage> mMessages = new ArrayList<>();
    // loadMessage 交出的活列表, 总是 mMessages 的末尾一段
    private final List<YWMessage> mLoaded = new ArrayList<>();
    private final List<IYWMessageListener> mListeners = new ArrayList<>();
    private final MessageLoader mLoader = new MessageLoader();
    private final MessageSender mSender = new MessageSender();
    int mUnreadCount;

    YWConversation(IYWConversationService service, String conversationId) {
        mService = service;
        mConversationId = conversationId;
    }

    /**
     * 对方的用户 id
     */
    public String getConversationId() {
        return mConversationId;
    }

    public MessageLoader getMessageLoader() {
        return mLoader;
    }

    public MessageSender getMessageSender() {
        return mSender;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public String getLatestContent() {
        return mMessages.isEmpty() ? "" : mMessages.get(mMessages.size() - 1).getSummary();
    }

    public long getLatestTimeInMillisecond() {
        return mMessages.isEmpty() ? 0 : mMessages.get(mMessages.size() - 1).getTime();
    }

    /**
     * 加一条新消息 (主线程), 收到的计入未读
     */
    void append(YWMessage message, boolean received) {
        mMessages.add(message);
        mLoaded.add(message);
        if (received) {
            mUnreadCount++;
        }
        for (IYWMessageListener listener : mListeners) {
            listener.onItemComing();
        }
    }

    public class MessageLoader {

        /**
         * 交出最近 count 条消息的活列表, 并向后台替代品取新消息; 列表装好由 onItemUpdated 告知 (随后在主线程上)
         */
        public List<YWMessage> loadMessage(int count, final IWxCallback callback) {
            mLoaded.clear();
            mLoaded.addAll(mMessages.subList(Math.max(0, mMessages.size() - count), mMessages.size()));
            mService.sync();
            IYWConversationService.runOnMain(new Runnable() {
                @Override
                public void run() {
                    for (IYWMessageListener listener : mListeners) {
                        listener.onItemUpdated();
                    }
                    if (callback != null) {
                        callback.onSuccess(mLoaded);
                    }
                }
            });
            return mLoaded;
        }

        /**
         * 把更早的一页消息加到活列表前面; 列表变化由 onItemUpdated 告知, 最后总以 onSuccess 结束
         */
        public void loadMoreMessage(final IWxCallback callback) {
            IYWConversationService.runOnMain(new Runnable() {
                @Override
                public void run() {
                    int older = mMessages.size() - mLoaded.size();
                    mLoaded.addAll(0, mMessages.subList(Math.max(0, older - PAGE_SIZE), older));
                    for (IYWMessageListener listener : mListeners) {
                        listener.onItemUpdated();
                    }
                    if (callback != null) {
                        callback.onSuccess(mLoaded);
                    }
                }
            });
        }

        public void addMessageListener(IYWMessageListener listener) {
            mListeners.add(listener);
        }

        public void removeMessageListener(IYWMessageListener listener) {
            mListeners.remove(listener);
        }
    }

    public class MessageSender {

        /**
         * 发出的消息接在本会话后面 (替代品没有对方的服务器, 消息只存于内存)
         */
        public void sendMessage(final YWMessage message, long timeout, final IWxCallback callback) {
            // The timeout is ignored here. The message is appended on the main thread and
            // onSuccess always follows. The real SDK sends the message to its IM server and can
            // report a failed send through onError.
            IYWConversationService.runOnMain(new Runnable() {
                @Override
                public void run() {
                    message.conversationId = mConversationId;
                    mService.add(YWConversation.this, message, false);
                    if (callback != null) {
                        callback.onSuccess(message);
                    }
                }
            });
        }
    }
}
