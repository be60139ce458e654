// Stand-in for the KS ad SDK (com.kwad.sdk.api): its entry and shared state. Not the real SDK; loads answer
// on the main looper with one plain reward video made from the scene. A test's own call to setNoFill(true)
// makes loads answer with no ads.
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

public final class KsAdSDK {
    private static final KsLoadManager loadManager = new KsLoadManager();
    private static boolean noFill;

    private KsAdSDK() {
    }

    public static KsLoadManager getLoadManager() {
        return loadManager;
    }

    /** Makes every later load answer with no ads (tests). */
    public static void setNoFill(boolean value) {
        noFill = value;
    }

    static boolean isNoFill() {
        return noFill;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
