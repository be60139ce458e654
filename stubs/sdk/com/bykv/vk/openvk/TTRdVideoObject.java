// Stand-in for the Pangolin ad SDK (com.bykv.vk.openvk): a reward video. showRdVideoVr opens no player: it
// shows, plays to the end, verifies the reward and closes, each step on the main looper. clickBar() plays a
// tap on the video bar (tests).
package com.bykv.vk.openvk;

import android.app.Activity;

public class TTRdVideoObject {
    public interface RdVrInteractionListener {
        void onShow();

        void onVideoBarClick();

        void onClose();

        void onVideoComplete();

        void onVideoError();

        void onRdVerify(boolean verify, int amount, String rewardName, int code, String msg);

        void onSkippedVideo();
    }

    private final VfSlot slot;
    private RdVrInteractionListener listener;
    private boolean shown;

    TTRdVideoObject(VfSlot slot) {
        this.slot = slot;
    }

    /** 4: opens a landing page. */
    public int getInteractionType() {
        return 4;
    }

    public void setRdVrInteractionListener(RdVrInteractionListener listener) {
        this.listener = listener;
    }

    public void showRdVideoVr(Activity activity) {
        if (listener == null) return;
        if (shown) {
            TTVfSdk.post(listener::onVideoError);
            return;
        }
        shown = true;
        TTVfSdk.post(listener::onShow);
        TTVfSdk.post(listener::onVideoComplete);
        TTVfSdk.post(() -> listener.onRdVerify(true, 1, slot.mediaExtra, 0, null));
        TTVfSdk.post(listener::onClose);
    }

    public void clickBar() {
        if (shown && listener != null) listener.onVideoBarClick();
    }
}
