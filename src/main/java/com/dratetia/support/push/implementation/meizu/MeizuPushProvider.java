/*
 * Registers with Meizu push on devices that look like Flyme. init reads MZ_ACCESS_ID and
 * MZ_ACCESS_KEY from the app's manifest meta-data and passes them straight to
 * PushManager.register. getToken asks the same SDK for its push id, so it has no local state of
 * its own.
 */
package com.dratetia.support.push.implementation.meizu;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.dratetia.support.push.api.PushChannel;
import com.meizu.cloud.pushsdk.PushManager;

import java.util.regex.Pattern;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MeizuPushProvider implements PushChannel {

    @Override
    public void init(@NonNull Context context) {
        Pair<String, String> appCredentials = getAppCredentials(context);
        // The pair is null only when context is null or the lookup throws; missing keys still give
        // a pair whose members are null.
        if (appCredentials != null) {
            PushManager.register(context, appCredentials.first, appCredentials.second);
        }
    }

    @Override
    public int getType() {
        return 8;
    }

    @Nullable
    @Override
    public String getToken(@NonNull Context context) {
        return PushManager.getPushId(context);
    }

    @Override
    public boolean isSupported(Context context) {
        // The FINGERPRINT check is case-sensitive, but the DISPLAY check is not, so a DISPLAY of
        // "flyme 9" still matches.
        return Build.FINGERPRINT.contains("Flyme")
                || Pattern
                .compile("Flyme", Pattern.CASE_INSENSITIVE)
                .matcher(Build.DISPLAY).find();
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
            String id = metaData != null && metaData.containsKey("MZ_ACCESS_ID") ?
                    String.valueOf(metaData.get("MZ_ACCESS_ID")) : null;
            String key = metaData != null && metaData.containsKey("MZ_ACCESS_KEY") ?
                    String.valueOf(metaData.get("MZ_ACCESS_KEY")) : null;
            // Unlike the OPPO and Xiaomi readers, this one neither rejects missing values nor
            // trims whitespace.
            return new Pair<>(id, key);
        } catch (Exception e) {
        }
        return null;
    }
}
