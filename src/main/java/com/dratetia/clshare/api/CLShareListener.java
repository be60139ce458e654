/*
 * Callback for CLShare requests; onComplete's bundle carries sign-in data and may be null.
 */
package com.dratetia.clshare.api;

import android.os.Bundle;

import androidx.annotation.Nullable;

/** The answer of a share, auth or mini-program request. */
public interface CLShareListener {
    void onComplete(@Nullable Bundle bundle);

    void onCancel();

    void onError(int code, String message);
}
