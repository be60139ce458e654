/*
 * Fallback push channel backed by JPush that always reports itself supported and uses type 5. init
 * turns off debug mode, applies an app-supplied status bar icon if one exists, then starts JPush
 * with the application context. getToken prefers the live JPush registration id and falls back to
 * the last value in TokenStore. The static enable and disable helpers switch the JPush providers,
 * services and receivers on or off in the package manager so they match the channel PushManager2
 * chose.
 */
package com.dratetia.support.push.implementation.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.dratetia.support.push.api.PushChannel;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.DaemonService;
import cn.jpush.android.service.DataProvider;
import cn.jpush.android.service.DownloadProvider;
import cn.jpush.android.service.JCommonService;
import cn.jpush.android.service.PushService;

/**
 * 默认推送通道-极光推送
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class DefaultPushChannel implements PushChannel {

    @Override
    public boolean isSupported(Context context) {
        // Always true, which is what lets PushManager2 use this class as its last-resort channel.
        return true;
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public void init(@NonNull Context context) {
        JPushInterface.setDebugMode(false);
        // The icon is looked up by name at runtime, so an app opts in by adding a drawable named
        // icon_status_bar_notification. A result of 0 means there is none, and JPush's default
        // notification builder stays in place.
        int statusBarIcon = context.getResources().getIdentifier("icon_status_bar_notification", "drawable", context.getPackageName());
        if (statusBarIcon != 0) {
            BasicPushNotificationBuilder pushNotificationBuilder = new BasicPushNotificationBuilder(context);
            pushNotificationBuilder.statusBarDrawable = statusBarIcon;
            JPushInterface.setDefaultPushNotificationBuilder(pushNotificationBuilder);
        }
        // The application context is passed instead of the caller's, which may be an activity.
        JPushInterface.init(context.getApplicationContext());
    }

    @Nullable
    @Override
    public String getToken(@NonNull Context context) {
        String token = JPushInterface.getRegistrationID(context);
        // An empty id falls back to the stored token, which is itself an empty string if none was
        // ever saved.
        if (TextUtils.isEmpty(token)) {
            return TokenStore.loadToken(context);
        }
        return token;
    }

    public static void disablePushComponents(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // This list must stay identical to the one in enablePushComponents, or a component
            // disabled here would never be turned back on.
            ComponentName[] components = new ComponentName[]{
                    new ComponentName(context, DataProvider.class),
                    new ComponentName(context, DownloadProvider.class),
                    new ComponentName(context, DaemonService.class),
                    new ComponentName(context, JCommonService.class),
                    new ComponentName(context, PushService.class),
                    new ComponentName(context, JiGuangPushReceiverV2.class),
                    new ComponentName(context, JiGuangService.class)
            };
            for (ComponentName component : components) {
                // DONT_KILL_APP changes the state without stopping the running process.
                pm.setComponentEnabledSetting(component,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            // The first exception ends the loop, so any remaining components keep their earlier
            // state; the failure is only logged.
            Log.d("CLPush", "Close component failed.");
        }
    }

    public static void enablePushComponents(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ComponentName[] components = new ComponentName[]{
                    new ComponentName(context, DataProvider.class),
                    new ComponentName(context, DownloadProvider.class),
                    new ComponentName(context, DaemonService.class),
                    new ComponentName(context, JCommonService.class),
                    new ComponentName(context, PushService.class),
                    new ComponentName(context, JiGuangPushReceiverV2.class),
                    new ComponentName(context, JiGuangService.class)
            };
            // The same components and flag as disablePushComponents, here set to the enabled
            // state.
            for (ComponentName component : components) {
                pm.setComponentEnabledSetting(component,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            Log.d("CLPush", "Close component failed.");
        }
    }
}
