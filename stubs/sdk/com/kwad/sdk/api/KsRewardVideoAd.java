// Stand-in for the KS ad SDK (com.kwad.sdk.api): a reward video. showRewardVideoAd opens no player: it
// starts, plays to the end, verifies the reward and is dismissed, each step on the main looper. click()
// plays a tap on the video (tests).
package com.kwad.sdk.api;

import android.app.Activity;

public class KsRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }

    private final KsScene scene;
    private RewardAdInteractionListener listener;
    private boolean shown;

    KsRewardVideoAd(KsScene scene) {
        this.scene = scene;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** config: the play options (none are read). */
    public void showRewardVideoAd(Activity activity, Object config) {
        if (listener == null) return;
        if (shown) {
            KsAdSDK.post(() -> listener.onVideoPlayError(1, 0));
            return;
        }
        shown = true;
        KsAdSDK.post(listener::onVideoPlayStart);
        KsAdSDK.post(listener::onVideoPlayEnd);
        KsAdSDK.post(listener::onRewardVerify);
        KsAdSDK.post(listener::onPageDismiss);
    }

    public void click() {
        if (shown && listener != null) listener.onAdClicked();
    }
}
