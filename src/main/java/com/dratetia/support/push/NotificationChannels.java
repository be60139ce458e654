/*
 * Registers a notification channel with default importance on Android O and later; older versions
 * and a null context return without doing anything. If a channel with the same id already exists
 * it is left as it is, so repeat calls are harmless but can never update its name or description.
 */
package com.dratetia.support.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RestrictTo;

/**
 * 适配Android O的代码
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class NotificationChannels {

    /**
     * 初始化通知渠道.
     */
    public static void createChannel(Context context,
                                     String name, String channelId, String description) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            // 判断是否已有与查询channelId同Id的通道
            if (manager.getNotificationChannel(channelId) != null) return;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Default importance lets the channel's notifications make sound without heads-up
            // display.
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            manager.createNotificationChannel(channel);
        }
    }
}
