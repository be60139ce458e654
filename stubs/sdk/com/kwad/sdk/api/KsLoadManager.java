// Stand-in for the KS ad SDK (com.kwad.sdk.api): the loader. A reward video load answers on the main looper
// with one video for the scene, onError for a position id of 0 or less, or an empty list (KsAdSDK.setNoFill).
package com.kwad.sdk.api;

import java.util.Collections;
import java.util.List;

public class KsLoadManager {
    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }

    KsLoadManager() {
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        KsAdSDK.post(() -> {
            if (scene.getPosId() <= 0) {
                listener.onError(40003, "posId is invalid");
            } else if (KsAdSDK.isNoFill()) {
                listener.onRewardVideoAdLoad(Collections.emptyList());
            } else {
                listener.onRewardVideoAdLoad(Collections.singletonList(new KsRewardVideoAd(scene)));
            }
        });
    }
}
