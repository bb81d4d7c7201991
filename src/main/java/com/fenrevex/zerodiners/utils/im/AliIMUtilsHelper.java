/*
 * Wraps the IM SDK to send text, audio, image and custom messages, load message history, attach
 * listeners and read unread counts. The senders share one path: build a YWMessage through
 * YWMessageChannel, then get or create a conversation from the creater reached through
 * AliKeyUtilHelper.getImcore(). That conversation is keyed by a user id or an EServiceContact, and
 * the message is sent asynchronously with a callback that only logs or does nothing. Image senders
 * first run getWidthHeight for scaled display dimensions and read the file's byte size.
 * Conversation lookup, unread counts and push listeners go through AliKeyUtilHelper.getKit()
 * instead. Every method relies on AliKeyUtilHelper returning live IM objects when called.
 */
package com.fenrevex.zerodiners.utils.im;

import android.graphics.BitmapFactory;

import com.alibaba.mobileim.IYWPushListener;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationCreater;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.fenrevex.zerodiners.bean.BitmapHightWightModel;
import com.fenrevex.zerodiners.bean.CustomMessageBoby;
import com.fenrevex.zerodiners.utils.LogUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AliIMUtilsHelper {

    /**
     * Send timeout passed by every sender except sentSpecil, which passes 10000 directly; 20 *
     * 1000 gives 20000.
     */
    public static long TIMEOUT = 20 * 1000;

    /**
     * Sends a custom message built from fixed sample values to the fixed conversation id 9915. The
     * body's content is replaced by the JSON string from pack, and the send result is only logged.
     */
    public static void sentSpecil() {
        YWMessageBody messageBody = new CustomMessageBoby("123", "lala", "nihao");
        messageBody.setSummary(messageBody.getSummary());
        messageBody.setContent(pack(messageBody));
        YWMessage message = YWMessageChannel.createCustomMessage(messageBody);

        YWConversation conversation = AliKeyUtilHelper.getImcore().getConversationService()
                .getConversationCreater().createConversationIfNotExist("9915");

        conversation.getMessageSender().sendMessage(message, 10000, new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                LogUtil.e("===成功====》》》》》》》》》》》");
            }

            @Override
            public void onProgress(int arg0) {

            }

            @Override
            public void onError(int code, String info) {
                LogUtil.e("===失败====》》》》》》》》》》》" + info);
            }
        });
    }

    /**
     * Serializes the body's imageUrl and itemId into a JSON object string. The body must be a
     * CustomMessageBoby, or the cast throws ClassCastException. If a put fails, the error is
     * printed and the JSON built so far is returned, so callers get a string, possibly just {},
     * rather than an exception.
     */
    public static String pack(YWMessageBody messageBody) {
        JSONObject json = new JSONObject();
        try {
            json.put("imageUrl", ((CustomMessageBoby)messageBody).getImageUrl());
            json.put("itemId", ((CustomMessageBoby)messageBody).getItemId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    //发信息
    public static void sendTextMessage(String message, String receiveUserID) {
        // Works by receiver user id, and the conversation is created if none exists yet, so
        // sending to a new id opens a new chat. The outcome is only logged, never returned to the
        // caller.
        YWMessage textMsg = YWMessageChannel.createTextMessage(message);
        //根据ContactId创建YWConversation实例
        YWConversationCreater couc = AliKeyUtilHelper.getImcore()
                .getConversationService().getConversationCreater();
        YWConversation conversation = couc.createConversationIfNotExist(receiveUserID);

        conversation.getMessageSender().sendMessage(textMsg, TIMEOUT, new IWxCallback() {

            @Override
            public void onSuccess(Object... arg0) {
                LogUtil.e("=====sendmessage==success");
            }

            @Override
            public void onProgress(int arg0) {
                LogUtil.e("=====sendmessage==progress");
            }

            @Override
            public void onError(int code, String info) {
                LogUtil.e("=====sendmessage==filed");
            }
        });
    }

    //发信息
    public static void sentTextKEfu(String message, EServiceContact contact) {
        // Same flow as sendTextMessage, but the conversation is keyed by an EServiceContact
        // through that overload of createConversationIfNotExist.
        YWMessage textMsg = YWMessageChannel.createTextMessage(message);
        //根据ContactId创建YWConversation实例
        YWConversationCreater couc = AliKeyUtilHelper.getImcore()
                .getConversationService().getConversationCreater();
        YWConversation conversation = couc.createConversationIfNotExist(contact);

        conversation.getMessageSender().sendMessage(textMsg, TIMEOUT, new IWxCallback() {

            @Override
            public void onSuccess(Object... arg0) {
                LogUtil.e("=====sendmessage==success");
            }

            @Override
            public void onProgress(int arg0) {
                LogUtil.e("=====sendmessage==progress");
            }

            @Override
            public void onError(int code, String info) {
                LogUtil.e("=====sendmessage==filed");
            }
        });
    }

    /**
     * Builds an audio message from the file path, duration, size and MIME type as given. It always
     * sends to AliKeyUtilHelper.userID rather than to a caller-chosen receiver, and the callback
     * ignores success and failure.
     */
    public static  void sendMessage(String filepath, int duration, int size, String mimeType) {
        YWMessage message = YWMessageChannel.createAudioMessage(filepath, duration, size, mimeType);

        YWConversationCreater couc = AliKeyUtilHelper.getImcore()
                .getConversationService().getConversationCreater();
        YWConversation conversation = couc.createConversationIfNotExist(AliKeyUtilHelper.userID);
        conversation.getMessageSender().sendMessage(message, TIMEOUT, new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {

            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * Reads only the image bounds via inJustDecodeBounds, so no pixels are loaded. Both sides are
     * then scaled down by one integer factor, the larger of width/145 and height/145. Example:
     * 600x300 gives factors 4 and 2, size 4, result 150x75; 100x300 gives factors 0 and 2, result
     * 50x150. Because the factor truncates, a side can stay above 145.
     */
    public static BitmapHightWightModel getWidthHeight(String path) {
        BitmapHightWightModel model = new BitmapHightWightModel();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        int width = options.outWidth;
        int height = options.outHeight;
        // Only when both sides are below 145 is the original size kept. If the file cannot be
        // decoded, outWidth and outHeight are -1, which also lands here and yields -1x-1.
        if (width < 145 && height < 145) {
            model.setWigth(width);
            model.setHight(height);
        } else {
            int wiwthSize = width / 145;
            int heightSize = height / 145;
            int size = 0;
            // This branch is reached only when one side is 145 or more, so that side's factor is
            // at least 1. Taking the larger factor therefore keeps size from being zero in the
            // divisions below.
            if (wiwthSize >= heightSize) {
                size = wiwthSize;
            } else {
                size = heightSize;
            }

            int newWidth = width / size;
            int newHeight = height / size;
            model.setWigth(newWidth);
            model.setHight(newHeight);
        }
        return model;

    }

    /**
     * Gets display dimensions from getWidthHeight and the byte size from File.length, which is 0
     * for a missing file. The path is passed as both of createImageMessag's first two path
     * arguments, and the message goes to the conversation for userid.
     */
    public static  void sendImage(String path, String mimeType, String userid) {
        BitmapHightWightModel model = getWidthHeight(path);
        int length = (int) new File(path).length();
        YWMessage message =
                YWMessageChannel.createImageMessag(path, path, model.getWigth(),
                        model.getHight(), length, mimeType);

        YWConversationCreater couc = AliKeyUtilHelper.getImcore()
                .getConversationService().getConversationCreater();
        YWConversation conversation = couc.createConversationIfNotExist(userid);
        conversation.getMessageSender().sendMessage(message, TIMEOUT, new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {

            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }
    //发信息
    public static void sendImageKefu(String path, String mimeType, EServiceContact contact) {
        // Same as sendImage, but the conversation is keyed by an EServiceContact.
        BitmapHightWightModel model = getWidthHeight(path);
        int length = (int) new File(path).length();
        YWMessage message =
                YWMessageChannel.createImageMessag(path, path, model.getWigth(),
                        model.getHight(), length, mimeType);

        YWConversationCreater couc = AliKeyUtilHelper.getImcore()
                .getConversationService().getConversationCreater();
        YWConversation conversation = couc.createConversationIfNotExist(contact);
        conversation.getMessageSender().sendMessage(message, TIMEOUT, new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {

            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }
    //接收信息

    public static void reveiveMsg(String userid) {
        // Creates the conversation for userid if needed, then attaches a message listener to its
        // loader; the listener's handlers take no action.
        YWConversation conversation = AliKeyUtilHelper.getImcore()
                .getConversationService().getConversationCreater().createConversationIfNotExist(userid);

//根据会话获取消息加载器
        conversation.getMessageLoader().addMessageListener(new IYWMessageListener() {
            @Override
            public void onItemComing() {

            }

            @Override
            public void onItemUpdated() {

            }

            @Override
            public void onInputStatus(byte b) {

            }
        });
    }

    public static void getMessageList(String userid) {
        // Requests up to 20 of the latest messages for the conversation, created if needed; the
        // loaded messages reach only the callback.
        YWConversation conversation = AliKeyUtilHelper.getImcore()
                .getConversationService().getConversationCreater().createConversationIfNotExist(userid);

//加载和聊天对象的最近聊天记录
        conversation.getMessageLoader().loadMessage(20, new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {

            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i) {

            }
        });

    }

    public static void getMessageListMore(String userid, YWConversation conversation) {
        // Pages through the loader of the conversation passed in, rather than looking one up by
        // id.
        conversation.getMessageLoader().loadMoreMessage(new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {

            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * 通过帐号获取与某个会话
     * @param userId
     * @return
     */
    public static YWConversation getConversation(String userId) {
        // Uses getKit rather than getImcore and only looks up the conversation for userId;
        // getUnreadCount treats a null result as zero unread.
        IYWConversationService conversationService = AliKeyUtilHelper.getKit().getConversationService();
        return conversationService.getConversationByUserId(userId);
    }

    /**
     * 获取指定会话的未读计数
     * @param userId
     * @return
     */
    public static int getUnreadCount(String userId) {
        YWConversation conversation = getConversation(userId);
        if (conversation != null) {
            return conversation.getUnreadCount();
        }
        return 0;
    }

    /**
     * 注册接收消息监听器（先移除再添加，避免重复注册）
     *
     * @param msgPushListener
     */
    public static void getAllMessageReceive(IYWPushListener msgPushListener) {
        IYWConversationService conversationService = AliKeyUtilHelper.getKit().getConversationService();
        conversationService.removePushListener(msgPushListener);
        conversationService.addPushListener(msgPushListener);
    }

}
