/*
 * Registers with OPPO's HeytapPushManager. init reads OPPO_ACCESS_KEY and OPPO_ACCESS_SECRET from
 * manifest meta-data, creates two notification channels, registers with pushCallback and asks for
 * notification permission. The registration result arrives later in pushCallback.onRegister, which
 * hands a successful id to the PushManager2 listener and to the SDK. HeytapPushManager.init is
 * called only in isSupported, never in init.
 */
package com.dratetia.support.push.implementation.oppo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.util.Pair;

import com.dratetia.support.push.NotificationChannels;
import com.dratetia.support.push.PushManager2;
import com.dratetia.support.push.api.PushListener;
import com.dratetia.support.push.api.PushChannel;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class OppoPushProvider implements PushChannel {

    /**
     * Only onRegister acts on its result. The other callbacks are empty, so unregister, status and
     * push-time results are dropped.
     */
    private ICallBackResultService pushCallback = new ICallBackResultService() {

        @Override
        public void onRegister(int code, String registerID) {
            String msg;
            if (code == 0) {
                // On code 0 the id goes to the listener with 6, the same value getType returns. It
                // is also set on the SDK, so getToken returns it.
                PushListener callback = PushManager2.getInstance().getCallback();
                if (callback != null) {
                    callback.onResult(6, registerID);
                }
                HeytapPushManager.setRegisterID(registerID);
                msg = "注册成功";
                // msg is passed as the log tag, so success and failure entries show up under
                // different tags.
                Log.d(msg, "registerId:" + registerID);
            } else {
                // On a non-zero code the listener is not called and the SDK id is left unchanged.
                // The second argument is only logged, labelled as the message.
                msg = "注册失败";
                Log.d(msg, "code=" + code + ",msg=" + registerID);
            }


        }


        @Override
        public void onUnRegister(int code) {


        }

        @Override
        public void onGetPushStatus(int code, int status) {


        }

        @Override
        public void onGetNotificationStatus(int code, int status) {


        }

        @Override
        public void onSetPushTime(int code, String s) {


        }
    };

    @Override
    public void init(@NonNull Context context) {
        Pair<String, String> appCredentials = getAppCredentials(context);

        // Null means a key was missing or the lookup failed. In that case no channels are created
        // and no registration is attempted.
        if (appCredentials != null) {
            // 创建通知通道
            NotificationChannels.createChannel(context, "系统默认通道", "oppo_default", "默认通知通道");
            NotificationChannels.createChannel(context, "用户通知", "oppo_personal", "用户个人相关通知");

            HeytapPushManager.register(context, appCredentials.first, appCredentials.second, pushCallback);
            // The permission request is made right after register, without waiting for the
            // onRegister result.
            HeytapPushManager.requestNotificationPermission();
        }
    }

    @Override
    public int getType() {
        return 6;
    }

    @Nullable
    @Override
    public String getToken(@NonNull Context context) {
        // The context is ignored. The value is whatever the SDK holds, including an id set in
        // onRegister.
        return HeytapPushManager.getRegisterID();
    }

    @Override
    public boolean isSupported(Context context) {
        // Each call to isSupported runs HeytapPushManager.init again before asking whether push is
        // available.
        HeytapPushManager.init(context, true);
        return HeytapPushManager.isSupportPush();
    }

    private Pair<String, String> getAppCredentials(Context context) {
        if (context == null) {
            return null;
        }
        try {
            android.content.pm.ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // get the metadata
            String appKey = metaData != null && metaData.containsKey("OPPO_ACCESS_KEY") ?
                    String.valueOf(metaData.get("OPPO_ACCESS_KEY")) : null;
            String secretKey = metaData != null && metaData.containsKey("OPPO_ACCESS_SECRET") ?
                    String.valueOf(metaData.get("OPPO_ACCESS_SECRET")) : null;
            // Both keys must be present. If either is absent, init skips registration entirely.
            if (appKey == null || secretKey == null) {
                return null;
            }
            // Surrounding whitespace is removed, so a meta-data value of " abc " is sent as "abc".
            return new Pair<>(appKey.trim(), secretKey.trim());
        } catch (Exception e) {
        }
        return null;
    }
}
