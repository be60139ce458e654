// Stand-in for the feed ad SDK under cn.branonex.ce: the feed loader. makeRequest answers on the main looper
// with one plain response made from the app and place ids, or onNativeFail for an empty id, or no fill
// (a test's own call to setNoFill(true)).
package cn.branonex.ce;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public class SkyDexFeedNetwork {
    public interface FeedNetworkListener {
        void onNativeLoad(List<SkyDexFeedNetworkResponse> responses);

        void onNativeFail(String errorCode);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }

    private static boolean noFill;
    private final String appId, placeId;

    public SkyDexFeedNetwork(Context context, String appId, String placeId) {
        this.appId = appId;
        this.placeId = placeId;
    }

    /** Makes every later request answer "no fill" (tests). */
    public static void setNoFill(boolean value) {
        noFill = value;
    }

    public void makeRequest(RequestParameters parameters, FeedNetworkListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placeId)) {
                listener.onNativeFail("1010");
            } else if (noFill) {
                listener.onNativeFail("3001");
            } else {
                listener.onNativeLoad(Collections.singletonList(new SkyDexFeedNetworkResponse(placeId)));
            }
        });
    }
}
