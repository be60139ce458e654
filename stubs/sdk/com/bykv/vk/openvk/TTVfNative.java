// Stand-in for the Pangolin ad SDK (com.bykv.vk.openvk): the loader. Each load answers on the main looper
// with one ad made from the slot, or onError for a slot without a code id, or no fill (TTVfSdk.setNoFill).
package com.bykv.vk.openvk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TTVfNative {
    public interface RdVideoVfListener {
        void onError(int code, String message);

        void onRdVideoVrLoad(TTRdVideoObject ad);

        void onRdVideoCached();
    }

    public interface SphVfListener {
        void onError(int code, String message);

        void onTimeout();

        void onSphVsLoad(TTSphObject ad);
    }

    public interface NtExpressVfListener {
        void onError(int code, String message);

        void onNtExpressVnLoad(List<TTNtExpressObject> ads);
    }

    private final Context context;

    TTVfNative(Context context) {
        this.context = context;
    }

    /** The error of a request that can't be answered, or null. */
    private static String error(VfSlot slot) {
        if (TextUtils.isEmpty(slot.codeId)) return "codeId is empty";
        return TTVfSdk.isNoFill() ? "no fill" : null;
    }

    private static int code(String error) {
        return "no fill".equals(error) ? TTVfSdk.NO_FILL : TTVfSdk.INVALID_REQUEST;
    }

    public void loadRdVideoVr(VfSlot slot, RdVideoVfListener listener) {
        TTVfSdk.post(() -> {
            String error = error(slot);
            if (error != null) {
                listener.onError(code(error), error);
            } else {
                listener.onRdVideoVrLoad(new TTRdVideoObject(slot));
                listener.onRdVideoCached();
            }
        });
    }

    /**
     * This stub never calls onTimeout; the Pangolin SDK calls it when a splash load runs past its
     * time limit.
     */
    public void loadSphVs(VfSlot slot, SphVfListener listener) {
        TTVfSdk.post(() -> {
            String error = error(slot);
            if (error != null) {
                listener.onError(code(error), error);
            } else {
                listener.onSphVsLoad(new TTSphObject(context, slot));
            }
        });
    }

    public void loadBnExpressVb(VfSlot slot, NtExpressVfListener listener) {
        loadNtExpressVn(slot, listener);
    }

    public void loadNtExpressVn(VfSlot slot, NtExpressVfListener listener) {
        TTVfSdk.post(() -> {
            String error = error(slot);
            if (error != null) {
                listener.onError(code(error), error);
            } else {
                List<TTNtExpressObject> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                    ads.add(new TTNtExpressObject(context, slot));
                }
                listener.onNtExpressVnLoad(ads);
            }
        });
    }
}
