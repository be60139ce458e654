// Stand-in for the feed ad SDK under cn.branonex.ce: one feed ad (a 640x320 image ad). Its getters keep the
// short names that the app calls. registerViewForInteraction reports the exposure on the main looper;
// handleClick reports a click.
package cn.branonex.ce;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class SkyDexFeedNetworkResponse {
    public interface AdInteractionListener {
        void onAdClick();

        void onAdExposed();

        void onAdStatusChanged();
    }

    private final String placeId;
    private AdInteractionListener listener;

    SkyDexFeedNetworkResponse(String placeId) {
        this.placeId = placeId;
    }

    /** The title. */
    public String O000000o() {
        return "Feed ad " + placeId;
    }

    /** The main image URL. */
    public String O00000Oo() {
        return "https://picture.example/sdk/feed_" + placeId + ".png";
    }

    /** The image URLs. */
    public List<String> O00000oo() {
        return Collections.singletonList(O00000Oo());
    }

    /** The picture width. */
    public int O00000o() {
        return 640;
    }

    /** The picture height. */
    public int O00000o0() {
        return 320;
    }

    /** The ad logo URL (none). */
    public String O00000oO() {
        return null;
    }

    public void registerViewForInteraction(View view, AdInteractionListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(listener::onAdExposed);
    }

    public void handleClick(View view) {
        if (listener != null) listener.onAdClick();
    }
}
