package org.cocos2dx.javascript.extra.ad;

import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;

import com.dratetia.support.clwebview.CLWebView;
import com.dratetia.support.clwebview.JsCallback;

import org.cocos2dx.javascript.web.CommonBrowserFragment;

/**
 * The browser page's ads (openApi encourageVideoCheck/Play, bannerAdCheck, and ad actions the bridge does not
 * know). Reward video and banners come from the ad SDK, which this build does not compile yet: until it does, every
 * ad answers the page -1 (no ad), and no action is the helper's.
 */
public class CommonBrowserAdHelper {
    private final FrameLayout root;
    private final CLWebView browser;
    private final CommonBrowserFragment fragment;

    public CommonBrowserAdHelper(FrameLayout root, CLWebView browser, CommonBrowserFragment fragment) {
        this.root = root;
        this.browser = browser;
        this.fragment = fragment;
    }

    public void checkEncourageVideoAds(JsCallback callback) {
        noAd(callback);
    }

    public void playEncourageVideoAd(JsCallback callback) {
        noAd(callback);
    }

    public void checkBannerAd(String ids, JsCallback callback) {
        noAd(callback);
    }

    private void noAd(JsCallback callback) {
        callback.setResult(-1);
        callback.setMessage("no ad");
        browser.invokeCallback(callback);
    }

    /** True when the action was an ad's. */
    public boolean handleAction(Uri uri) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
