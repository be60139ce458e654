// Stand-in for the GDT ad SDK (com.qq.e): its shared state. Not the real SDK; loads answer on the main
// looper with one plain ad made from the request. A test's own call to setNoFill(true) makes loads answer no fill.
package com.qq.e.comm.managers;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class GDTAdSdk {
    private static boolean noFill;

    private GDTAdSdk() {
    }

    /** Makes every later load answer "no fill" (tests). */
    public static void setNoFill(boolean value) {
        noFill = value;
    }

    public static boolean isNoFill() {
        return noFill;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The plain placeholder that stands for an SDK-drawn ad. */
    public static View placeholder(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xA8));
        view.setMinimumHeight(200);
        return view;
    }
}
