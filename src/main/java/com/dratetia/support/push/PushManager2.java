/*
 * Process-wide entry point that picks one push channel by device maker and keeps the caller's
 * listener for later callbacks. init must run first: it stores the listener, selects a channel,
 * switches the default channel's components on or off to match that choice, and then initializes
 * the channel. Before init, getChannelType returns -1, getRegistrationId returns null, and
 * getCallback returns null.
 */
package com.dratetia.support.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.dratetia.support.push.api.PushChannel;
import com.dratetia.support.push.api.PushListener;
import com.dratetia.support.push.implementation.base.DefaultPushChannel;
import com.dratetia.support.push.implementation.huawei.HuaweiPushProvider;
import com.dratetia.support.push.implementation.meizu.MeizuPushProvider;
import com.dratetia.support.push.implementation.oppo.OppoPushProvider;
import com.dratetia.support.push.implementation.xiaomi.XiaomiPushProvider;

public final class PushManager2 {

    private PushChannel channel;
    private PushListener callback;

    /**
     * The holder class gives a lazily created single instance on first call, without explicit
     * locking.
     */
    public static PushManager2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {

        private static final PushManager2 INSTANCE = new PushManager2();

    }

    private PushManager2() {
    }

    public void init(@NonNull Context context, @NonNull PushListener listener) {
        this.callback = listener;
        this.channel = selectChannel(context);
        // The default channel's components are disabled when a vendor channel is chosen and
        // enabled otherwise, which undoes a disable left from an earlier run.
        if (!(this.channel instanceof DefaultPushChannel)) {
            DefaultPushChannel.disablePushComponents(context);
        } else {
            DefaultPushChannel.enablePushComponents(context);
        }
        this.channel.init(context);
    }

    public int getChannelType() {
        // The type code comes from the active channel; for example, the default channel reports 5.
        return channel != null ? channel.getType() : -1;
    }

    @Nullable
    public String getRegistrationId(Context context) {
        if (this.channel != null) {
            return this.channel.getToken(context);
        }
        return null;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public PushListener getCallback() {
        return callback;
    }

    /**
     * 选取一个可用的推送通道
     */
    @NonNull
    private PushChannel selectChannel(Context context) {
        PushChannel provider;
        String manufacturer = android.os.Build.MANUFACTURER;
        // HONOR devices share the Huawei provider, and every maker match ignores case.
        if (manufacturer.equalsIgnoreCase("HUAWEI") || manufacturer.equalsIgnoreCase("HONOR")) {
            provider = new HuaweiPushProvider();
        } else if (manufacturer.equalsIgnoreCase("Xiaomi")) {
            provider = new XiaomiPushProvider();
        } else if (manufacturer.equalsIgnoreCase("Meizu")) {
            provider = new MeizuPushProvider();
        } else if (manufacturer.equalsIgnoreCase("OPPO")) {
            provider = new OppoPushProvider();
        } else {
            provider = new DefaultPushChannel();
        }
        // An unsupported vendor provider falls back to the default channel; for example, a Xiaomi
        // device whose provider fails isSupported gets DefaultPushChannel.
        if (provider.isSupported(context)) {
            return provider;
        }
        return new DefaultPushChannel();
    }

}
