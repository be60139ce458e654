/*
 * Contract each push backend implements, so PushManager2 can check support, initialize the backend
 * and read its registration token, which may be null.
 */
package com.dratetia.support.push.api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface PushChannel {

    int getType();

    void init(@NonNull Context context);

    @Nullable
    String getToken(@NonNull Context context);

    /**
     * 判断该通道是否支持
     *
     * @param context context
     * @return true 支持，false 不支持
     */
    boolean isSupported(Context context);

}
