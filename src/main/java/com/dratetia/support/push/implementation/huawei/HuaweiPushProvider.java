/*
 * Connects the app to Huawei's HMS push service through the shared PushChannel interface. init
 * reads HUAWEI_ACCESS_ID from the app's manifest meta-data and requests a token on a background
 * thread, writing any token it gets to PushTokenStore. getToken only reads that stored value, so
 * it returns null until a request has succeeded at least once. isSupported looks at the installed
 * version of the com.huawei.hwid package.
 */
package com.dratetia.support.push.implementation.huawei;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.dratetia.support.push.api.PushChannel;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class HuaweiPushProvider implements PushChannel {

    @Override
    public void init(@NonNull final Context context) {
        // The token request runs on its own thread so init returns at once; the result is only
        // stored, and callers read it later through getToken.
        new Thread() {
            @Override
            public void run() {
                try {
                    // getAccessId returns null when the meta-data key is absent or the lookup
                    // throws, and that null is passed to getToken unchanged.
                    String token = HmsInstanceId
                            .getInstance(context)
                            .getToken(getAccessId(context), "HCM");

                    PushTokenStore.saveToken(context, token);
                } catch (ApiException e) {
                    // On failure nothing is saved, so any token stored by an earlier run stays and
                    // getToken keeps returning it.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public int getType() {
        return 3;
    }

    @Nullable
    @Override
    public String getToken(@NonNull Context context) {
        return PushTokenStore.loadToken(context);
    }

    @Override
    public boolean isSupported(Context context) {
        // The comparison is strictly greater than, and a missing package or failed lookup yields
        // 0, so both count as unsupported.
        return getHmsVersionCode(context) > 30000000;
    }

    // 获取华为移动服务（Huawei Mobile Services，HMS）版本号。
    private int getHmsVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    "com.huawei.hwid", 0);
            return info == null ? 0 : info.versionCode;
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * 根据包名获取应用的Huawei AccessId。
     * 应用Manifest中需指定此值：
     *   <meta-data android:name="HUAWEI_ACCESS_ID" android:value="Huawei_AccessId的值"></meta-data>
     */
    private String getAccessId(Context context) {
        if (context == null) {
            return null;
        }
        try {
            android.content.pm.ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // String.valueOf accepts non-string meta-data; a numeric value such as 12345 becomes
            // the text "12345".
            Bundle metaData = info.metaData;
            // get the metadata
            return metaData != null && metaData.containsKey("HUAWEI_ACCESS_ID") ?
                    String.valueOf(metaData.get("HUAWEI_ACCESS_ID")) : null;
        } catch (Exception e) {
        }
        return null;
    }
}
