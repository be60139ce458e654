// Stand-in for the Pangolin ad SDK (com.bykv.vk.openvk): its entry and shared state. Not the real SDK; loads
// answer on the main looper with one plain ad made from the slot. A test's own call to setNoFill(true) makes
// loads answer no fill.
package com.bykv.vk.openvk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class TTVfSdk {
    static final int INVALID_REQUEST = 40001, NO_FILL = 20001;
    private static final TTVfManager manager = new TTVfManager();
    private static boolean noFill;

    private TTVfSdk() {
    }

    public static TTVfManager getVfManager() {
        return manager;
    }

    /** Makes every later load answer "no fill" (tests). */
    public static void setNoFill(boolean value) {
        noFill = value;
    }

    static boolean isNoFill() {
        return noFill;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static View placeholder(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0xC8, 0x3C, 0x1E));
        view.setMinimumHeight(200);
        return view;
    }
}
