/*
 * Posts a high-importance customer-service notification whose tap opens the app's launch activity.
 * On Android O and later the channel is created before each post, and a repeat with the same id
 * leaves an existing channel as it is. The fixed notification id means each new message replaces
 * the previous one.
 */
package com.fenrevex.zerodiners.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.fenrevex.zerodiners.R;

/**
 * 客服新消息的通知栏提醒, 点击回到应用
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "customer_service_msg";
    private static final int NOTIFY_ID = 1;
    private static NotificationUtils instance;

    public static synchronized NotificationUtils getInstance() {
        if (instance == null) {
            instance = new NotificationUtils();
        }
        return instance;
    }

    public void notifyMsg(Context context, String content) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notify_customer_msg), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras; FLAG_IMMUTABLE stops other apps from filling in the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel removes the notification once it is tapped; DEFAULT_ALL applies the system
        // sound, vibration and light defaults.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notify_msg)
                .setContentTitle(context.getString(R.string.notify_customer_msg))
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL);
        // 新消息替换上一条提醒
        manager.notify(NOTIFY_ID, builder.build());
    }
}
