/*
 * Registers with Xiaomi MiPush on devices where MiPushClient decides MIUI push applies. init reads
 * XIAOMI_ACCESS_ID and XIAOMI_ACCESS_KEY from manifest meta-data, trims them and calls
 * registerPush. getToken reads the registration id back from MiPushClient, so this class stores
 * nothing itself.
 */
package com.dratetia.support.push.implementation.xiaomi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.util.Pair;

import com.dratetia.support.push.api.PushChannel;
import com.xiaomi.mipush.sdk.MiPushClient;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class XiaomiPushProvider implements PushChannel {

    @Override
    public void init(@NonNull Context context) {
        Pair<String, String> appCredentials = getAppCredentials(context);
        // A null pair means a key was missing or the lookup threw, and registration is skipped.
        if (appCredentials != null) {
            MiPushClient.registerPush(context, appCredentials.first, appCredentials.second);
        }
    }

    @Override
    public int getType() {
        return 2;
    }

    @Nullable
    @Override
    public String getToken(@NonNull Context context) {
        // The result comes directly from the SDK. It depends on registration having completed
        // there.
        return MiPushClient.getRegId(context);
    }

    @Override
    public boolean isSupported(Context context) {
        // 只有MIUI才走小米推送
        return MiPushClient.shouldUseMIUIPush(context);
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
            String id = metaData != null && metaData.containsKey("XIAOMI_ACCESS_ID") ?
                    String.valueOf(metaData.get("XIAOMI_ACCESS_ID")) : null;
            String key = metaData != null && metaData.containsKey("XIAOMI_ACCESS_KEY") ?
                    String.valueOf(metaData.get("XIAOMI_ACCESS_KEY")) : null;
            // Both values must be present. A single missing key cancels registration instead of
            // passing a null.
            if (id == null || key == null) {
                return null;
            }
            // Trimming turns a value such as " 2882303 " into "2882303" before it reaches
            // registerPush.
            return new Pair<>(id.trim(), key.trim());
        } catch (Exception e) {
        }
        return null;
    }
}
