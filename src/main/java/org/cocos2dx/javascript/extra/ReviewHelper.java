/*
 * Compares this build's version code, as a string, with the remote value. They must match exactly,
 * so version code 42 is in review only when the config reads "42".
 */
package org.cocos2dx.javascript.extra;

import android.content.Context;

import com.dratetia.support.clutils.utils.AndroidUtils;
import com.dratetia.support.config.RemoteConfig;

/**
 * The store-review gate: while this version is in review (remote config "review_version_code" names its
 * version code), the app shows no ads.
 */
public class ReviewHelper {
    public static boolean inReview(Context context) {
        return String.valueOf(AndroidUtils.getVersionCode(context))
                .equals(RemoteConfig.getInstance().getString("review_version_code"));
    }
}
