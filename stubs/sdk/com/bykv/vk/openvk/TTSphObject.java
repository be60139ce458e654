// Stand-in for the Pangolin ad SDK (com.bykv.vk.openvk): a splash ad. Its view is a plain placeholder; once
// attached to a window it reports the exposure and times over after 5 s; a tap is a click, skip() plays the
// skip button (tests).
package com.bykv.vk.openvk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTSphObject {
    public interface SplashInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SplashInteractionListener listener;
    private boolean over;

    TTSphObject(Context context, VfSlot slot) {
        view = TTVfSdk.placeholder(context, "Pangolin splash " + slot.codeId);
        view.setOnClickListener(v -> {
            if (listener != null && !over) listener.onAdClicked(v, getInteractionType());
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null && !over) listener.onAdShow(v, getInteractionType());
                handler.postDelayed(() -> end(false), 5000);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    /** 4: opens a landing page. */
    public int getInteractionType() {
        // Fixed here for every ad; the Pangolin SDK reports the interaction type that each ad was
        // served with.
        return 4;
    }

    public void setSplashInteractionListener(SplashInteractionListener listener) {
        this.listener = listener;
    }

    public void skip() {
        end(true);
    }

    private void end(boolean skipped) {
        if (over || listener == null) return;
        over = true;
        handler.removeCallbacksAndMessages(null);
        if (skipped) listener.onAdSkip();
        else listener.onAdTimeOver();
    }
}
