/*
 * Connects the app to the Udesk customer-service SDK and opens the backend's logistics, agreement
 * and privacy pages in WebViewJsActivity. SDK calls go through UdeskSDKManager's shared instance,
 * so initUdeskInfo should run after login, before the chat or unread counts are meant to refer to
 * that user. The page methods share openPage, which appends a relative path to
 * APIService.baseUrl().
 */
package com.fenrevex.zerodiners.utils.im;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenrevex.zerodiners.activity.WebViewJsActivity;
import com.fenrevex.zerodiners.utils.network.APIService;

import cn.udesk.UdeskSDKManager;

/**
 * 客服(Udesk)工具, 以及协议、隐私政策、物流这几个网页
 */
public class UdeskUtils {

    /**
     * 客服在应用启动时无需设置: 用户在 initUdeskInfo 时才确定
     */
    public static void initUdesk(Context context) {
    }

    /**
     * 登录后设置客服里的用户, 此后的聊天记录属于他
     */
    public static void initUdeskInfo(Context context, String userId, String nickName, String email,
                                     String cellphone, String description) {
        UdeskSDKManager.getInstance().setUserId(userId);
    }

    /**
     * 客服未读消息数
     */
    public static int onUnreadMesgCount() {
        return UdeskSDKManager.getInstance().getCurrentConnectUnReadMsgCount();
    }

    /**
     * 带着订单的商品名和价格进入客服聊天 (聊天只有文字, 不带图片)
     */
    public static void startCustmerActivity(Context context, String title, String price, String imageUrl,
                                            String productUrl, String remark) {
        // The chat opens with one text of title and price on two lines, e.g. "Tea" and "9.9" give
        // "Tea\n9.9".
        UdeskSDKManager.getInstance().entryChat(context, title + "\n" + price);
    }

    /**
     * 看物流
     */
    public static void looWuliu(Context context, String orderId) {
        // Uri.encode escapes characters that would break the query, e.g. an id "A 1&2" becomes
        // "A%201%262".
        openPage(context, "page/logistics?orderId=" + Uri.encode(orderId), "物流信息");
    }

    /**
     * 看用户协议
     */
    public static void looXieyi(Context context) {
        openPage(context, "page/agreement", "用户协议");
    }

    /**
     * 看隐私政策
     */
    public static void looYinsi(Context context) {
        openPage(context, "page/privacy", "隐私政策");
    }

    /**
     * 用 WebViewJsActivity 打开后台的网页, path 相对于后台地址
     */
    private static void openPage(Context context, String path, String title) {
        Intent intent = new Intent(context, WebViewJsActivity.class);
        // No slash is inserted between the two parts, so the base URL must end with one; a base
        // ending in / plus page/privacy gives .../page/privacy.
        intent.putExtra("url", APIService.baseUrl() + path);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}
