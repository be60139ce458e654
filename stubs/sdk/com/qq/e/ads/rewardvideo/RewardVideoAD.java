// Stand-in for the GDT ad SDK (com.qq.e): a reward video. loadAD answers on the main looper (onADLoad, or
// onError for an empty position id or GDTAdSdk.setNoFill). showAD opens no player: it shows, plays to the end,
// rewards and closes, each step on the main looper. click() plays a tap on the video (tests).
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded, shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        GDTAdSdk.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onError(new AdError(AdError.INVALID_REQUEST, "posId is empty"));
            } else if (GDTAdSdk.isNoFill()) {
                listener.onError(new AdError(AdError.NO_FILL, "no fill"));
            } else {
                loaded = true;
                listener.onADLoad();
            }
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public void showAD(Activity activity) {
        if (!loaded || shown) {
            GDTAdSdk.post(() -> listener.onError(new AdError(AdError.INVALID_REQUEST, "not loaded or shown")));
            return;
        }
        shown = true;
        GDTAdSdk.post(listener::onADShow);
        GDTAdSdk.post(listener::onVideoStart);
        GDTAdSdk.post(listener::onVideoComplete);
        GDTAdSdk.post(listener::onReward);
        GDTAdSdk.post(listener::onADClose);
    }

    public void click() {
        if (shown) {
            listener.onADClick();
        }
    }
}
