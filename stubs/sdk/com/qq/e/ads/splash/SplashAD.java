// Stand-in for the GDT ad SDK (com.qq.e): a splash ad. fetchAndShowIn answers on the main looper: onNoAD for
// an empty position id or GDTAdSdk.setNoFill, else a plain placeholder is shown in the container
// (onADPresent, onADExposure), ticks each second for 5 s and is dismissed at the end or when the skip view
// is tapped. A tap on the placeholder is a click.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class SplashAD {
    private static final long SHOW_TIME = 5000;
    private final Activity activity;
    private final View skipContainer;
    private final String posId;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean dismissed;

    /**
     * fetchDelay is ignored here; in the GDT SDK it caps how long the fetch may take before
     * onNoAD.
     */
    public SplashAD(Activity activity, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipContainer = skipContainer;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        GDTAdSdk.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(AdError.INVALID_REQUEST, "posId is empty"));
                return;
            }
            if (GDTAdSdk.isNoFill()) {
                listener.onNoAD(new AdError(AdError.NO_FILL, "no fill"));
                return;
            }
            View ad = GDTAdSdk.placeholder(activity, "GDT splash " + posId);
            ad.setOnClickListener(v -> listener.onADClicked());
            container.removeAllViews();
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (skipContainer != null) {
                skipContainer.setOnClickListener(v -> dismiss());
            }
            listener.onADPresent();
            listener.onADExposure();
            for (long left = SHOW_TIME; left > 0; left -= 1000) {
                final long millisUntilFinished = left;
                handler.postDelayed(() -> {
                    if (!dismissed) listener.onADTick(millisUntilFinished);
                }, SHOW_TIME - left);
            }
            handler.postDelayed(this::dismiss, SHOW_TIME);
        });
    }

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            handler.removeCallbacksAndMessages(null);
            listener.onADDismissed();
        }
    }
}
