// Stand-in for the Pangolin ad SDK (com.bykv.vk.openvk): an express (SDK-drawn) feed ad. render() answers on
// the main looper with a plain placeholder view at the accepted width (height half of it when 0) and reports
// its exposure; a tap on the view is a click.
package com.bykv.vk.openvk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class TTNtExpressObject {
    public interface ExpressNtInteractionListener {
        void onClicked(View view, int type);

        void onShow(View view, int type);

        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String message, int code);
    }

    private final Context context;
    private final VfSlot slot;
    private ExpressNtInteractionListener listener;
    private boolean destroyed;

    TTNtExpressObject(Context context, VfSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    /** 4: opens a landing page. */
    public int getInteractionType() {
        return 4;
    }

    public void setExpressInteractionListener(ExpressNtInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTVfDislike.DislikeInteractionCallback callback) {
    }

    public void render() {
        TTVfSdk.post(() -> {
            if (listener == null || destroyed) return;
            if (slot.expressWidth <= 0) {
                listener.onRenderFail(null, "express width is 0", TTVfSdk.INVALID_REQUEST);
                return;
            }
            float height = slot.expressHeight > 0 ? slot.expressHeight : slot.expressWidth / 2;
            View view = TTVfSdk.placeholder(context, "Pangolin ad " + slot.codeId);
            view.setOnClickListener(v -> {
                if (!destroyed) listener.onClicked(v, getInteractionType());
            });
            listener.onRenderSuccess(view, slot.expressWidth, height);
            TTVfSdk.post(() -> {
                if (!destroyed) listener.onShow(view, getInteractionType());
            });
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
