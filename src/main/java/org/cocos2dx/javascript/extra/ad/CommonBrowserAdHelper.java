/*
 * Answers the page's ad questions through answer(), which sets the integer result on the page's
 * callback and hands it back to the browser. A reward video needs checkEncourageVideoAds first: it
 * keeps the wrapper and the zone that filled, and playEncourageVideoAd then shows that zone.
 * Banner checks are independent and keep no state.
 */
package org.cocos2dx.javascript.extra.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import cn.branonex.adstatistic.event.EventDispatcher;

import com.dratetia.support.ad.AdConfigHolder;
import com.dratetia.support.ad.business.listener.AdListener;
import com.dratetia.support.ad.business.listener.LoadCallback;
import com.dratetia.support.ad.business.wrapper.RewardAdWrapper;
import com.dratetia.support.ad.data.AdData;
import com.dratetia.support.ad.load.LoadObserver;
import com.dratetia.support.ad.load.LoadStrategy;
import com.dratetia.support.clwebview.CLWebView;
import com.dratetia.support.clwebview.JsCallback;

import org.cocos2dx.javascript.web.CommonBrowserFragment;

import java.util.List;

/**
 * The browser page's ads (openApi encourageVideoCheck/Play, bannerAdCheck). The reward video is the app's video
 * position (the statistics config's video id, EventDispatcher.videoId) through RewardAdWrapper; a banner check loads
 * the page's zone ids. The page hears 1 (an ad), -1 (none or failed); after a played video, 1 when the reward was
 * earned, else 0 (an own video's comes back in onActivityResult: RESULT_OK when it played to its end).
 */
public class CommonBrowserAdHelper {
    /**
     * Passed to the wrapper so that onActivityResult can pick out the reward video's result among
     * the host's activity results.
     */
    private static final int REQUEST_REWARD_VIDEO = 0x2101;
    private final FrameLayout root;
    private final CLWebView browser;
    private final CommonBrowserFragment fragment;
    private RewardAdWrapper rewardAd;
    private String rewardZoneId;
    private JsCallback playCallback;

    public CommonBrowserAdHelper(FrameLayout root, CLWebView browser, CommonBrowserFragment fragment) {
        this.root = root;
        this.browser = browser;
        this.fragment = fragment;
    }

    public void checkEncourageVideoAds(JsCallback callback) {
        Activity activity = fragment.getActivity();
        // Without an activity, the page is told -1 at once and nothing loads.
        if (activity == null) {
            answer(callback, -1);
            return;
        }
        // Each check replaces the wrapper and clears the zone, so a play only ever uses the latest
        // check's zone. A play before any successful check answers -1.
        rewardAd = new RewardAdWrapper(activity);
        rewardAd.setRequestCode(REQUEST_REWARD_VIDEO);
        rewardZoneId = null;
        rewardAd.loadAds(EventDispatcher.INSTANCE.getVideoId(), new LoadCallback() {
            @Override
            public void success(@NonNull String zoneId) {
                rewardZoneId = zoneId;
                answer(callback, 1);
            }

            @Override
            public void fail(int code) {
                answer(callback, -1);
            }
        });
    }

    public void playEncourageVideoAd(JsCallback callback) {
        if (rewardAd == null || TextUtils.isEmpty(rewardZoneId)) {
            answer(callback, -1);
            return;
        }
        // Kept for the own-video path, whose outcome comes back through onActivityResult instead
        // of through this listener.
        playCallback = callback;
        // A one-element array, because the anonymous listener cannot assign a captured local;
        // success marks the reward and adClose reports it.
        final boolean[] rewarded = {false};
        rewardAd.showAd(rewardZoneId, new AdListener() {
            public void show() {
            }

            public void success() {
                rewarded[0] = true;
            }

            public void fail() {
                answer(callback, -1);
            }

            public void adClose() {
                answer(callback, rewarded[0] ? 1 : 0);
            }

            public void complete() {
            }

            public void adClick() {
            }
        });
    }

    public void checkBannerAd(String ids, JsCallback callback) {
        if (TextUtils.isEmpty(ids)) {
            answer(callback, -1);
            return;
        }
        // The page's ids are comma-separated, so "a,b" loads zones a and b; any non-empty result
        // counts as an ad.
        AdConfigHolder.AdSdkHolder.load(ids.split(","), new LoadObserver() {
            @Override
            public void onLoadSuccessful(@NonNull List<? extends AdData> ad) {
                answer(callback, ad.isEmpty() ? -1 : 1);
            }

            @Override
            public void onLoadFailed(@NonNull String[] ids, String message, Throwable throwable) {
                answer(callback, -1);
            }

            @Override
            public void onLoadEmpty() {
                answer(callback, -1);
            }
        }, LoadStrategy.ContainerTask.INSTANCE, true);
    }

    private void answer(JsCallback callback, int result) {
        // The result must be set before invoking, since the browser delivers the callback as it
        // stands.
        callback.setResult(result);
        browser.invokeCallback(callback);
    }

    /** True when the action was an ad's: none of the bridge's unknown actions is. */
    public boolean handleAction(Uri uri) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the reward video's request with a pending play is answered. The callback is then
        // cleared, so a later result is not answered again.
        if (requestCode == REQUEST_REWARD_VIDEO && playCallback != null) {
            answer(playCallback, resultCode == Activity.RESULT_OK ? 1 : 0);
            playCallback = null;
        }
    }
}
