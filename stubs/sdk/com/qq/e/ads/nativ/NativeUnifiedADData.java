// Stand-in for the GDT ad SDK (com.qq.e): one native ad (an image ad, pattern 1, 640x320). Binding it to a
// container reports the exposure on the main looper; a click on a registered view reports a click.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.managers.GDTAdSdk;

import java.util.Collections;
import java.util.List;

public class NativeUnifiedADData {
    private final String posId;
    private final int index;
    private NativeADEventListener eventListener;
    private boolean destroyed;

    NativeUnifiedADData(String posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    public int getAdPatternType() {
        return 1;
    }

    public String getTitle() {
        return "GDT ad " + posId;
    }

    public String getImgUrl() {
        return "https://picture.example/sdk/gdt_" + posId + "_" + index + ".png";
    }

    public List<String> getImgList() {
        return Collections.singletonList(getImgUrl());
    }

    public int getPictureWidth() {
        return 640;
    }

    public int getPictureHeight() {
        return 320;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        eventListener = listener;
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params,
                             List<View> clickViews) {
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> {
                    if (eventListener != null && !destroyed) {
                        eventListener.onADClicked();
                    }
                });
            }
        }
        GDTAdSdk.post(() -> {
            if (eventListener != null && !destroyed) {
                eventListener.onADExposed();
            }
        });
    }

    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
        // Adds a placeholder and calls only onVideoInit; the GDT SDK plays the video in this view
        // and reports its progress.
        mediaView.addView(GDTAdSdk.placeholder(mediaView.getContext(), getTitle()));
        listener.onVideoInit();
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
