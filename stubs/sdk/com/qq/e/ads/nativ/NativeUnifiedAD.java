// Stand-in for the GDT ad SDK (com.qq.e): the native ad loader. loadData answers on the main looper with
// plain image ads made from the position id, or onNoAD (empty position id, or GDTAdSdk.setNoFill).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.text.TextUtils;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAD {
    private final Context context;
    private final String posId;
    private final NativeADUnifiedListener listener;
    private int videoPlayPolicy;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoPlayPolicy(int policy) {
        // Stored but never read in this stub; in the GDT SDK it sets when videos autoplay.
        videoPlayPolicy = policy;
    }

    public void loadData(int count) {
        GDTAdSdk.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(AdError.INVALID_REQUEST, "posId is empty"));
            } else if (GDTAdSdk.isNoFill() || count < 1) {
                listener.onNoAD(new AdError(AdError.NO_FILL, "no fill"));
            } else {
                List<NativeUnifiedADData> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new NativeUnifiedADData(posId, i));
                }
                listener.onADLoaded(ads);
            }
        });
    }
}
