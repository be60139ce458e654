/*
 * Lets a WebView file chooser be answered with a camera recording. The caller hands the chooser's
 * callback to one of the two recordVideo methods, which keep it and start the capture from a
 * fragment. The fragment's activity result must then go to receiveH5FaceVerifyResult, which
 * answers the page and forgets the callback. The single shared instance is what carries the
 * waiting callback from request to result, and a false return tells the caller to handle the
 * chooser itself.
 */
package org.cocos2dx.javascript.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * Face verification pages ask for a video through a file input (accept="video/*"): it is recorded with the front
 * camera and handed back to the page. Other file inputs are not its business.
 */
public class WBH5FaceVerifySDK {
    /**
     * Request code of the capture; receiveH5FaceVerifyResult ignores results with any other code.
     */
    public static final int VIDEO_REQUEST = 0x11;
    private static final WBH5FaceVerifySDK INSTANCE = new WBH5FaceVerifySDK();
    private ValueCallback<Uri> callbackBelow21;
    private ValueCallback<Uri[]> callback21;

    public static WBH5FaceVerifySDK getInstance() {
        return INSTANCE;
    }

    public boolean recordVideoForApiBelow21(ValueCallback<Uri> callback, String acceptType, Fragment fragment) {
        // Older choosers pass one accept string; null, or a string without video, returns false
        // and keeps no callback.
        if (acceptType == null || !acceptType.contains("video")) {
            return false;
        }
        callbackBelow21 = callback;
        record(fragment);
        return true;
    }

    public boolean recordVideoForApi21(WebView webView, ValueCallback<Uri[]> callback, Fragment fragment,
                                       WebChromeClient.FileChooserParams params) {
        String[] types = params == null ? null : params.getAcceptTypes();
        boolean video = false;
        // No params or no accept types count as an empty list, so such a chooser is never taken as
        // video.
        for (String type : types == null ? new String[0] : types) {
            video |= type != null && type.contains("video");
        }
        if (!video) {
            return false;
        }
        callback21 = callback;
        record(fragment);
        return true;
    }

    private void record(Fragment fragment) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        // Started from the fragment, so the result comes back through that fragment's
        // onActivityResult.
        fragment.startActivityForResult(intent, VIDEO_REQUEST);
    }

    /** True when the result was the recording's; the page gets the video, or nothing when it was cancelled. */
    public boolean receiveH5FaceVerifyResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != VIDEO_REQUEST) {
            return false;
        }
        Uri video = resultCode == android.app.Activity.RESULT_OK && data != null ? data.getData() : null;
        if (callback21 != null) {
            // A null array tells the WebView the choice was cancelled, which also lets the page
            // open its chooser again.
            callback21.onReceiveValue(video == null ? null : new Uri[]{video});
        }
        if (callbackBelow21 != null) {
            callbackBelow21.onReceiveValue(video);
        }
        // Both are cleared, so a later result cannot reach a page that has already been answered.
        callback21 = null;
        callbackBelow21 = null;
        return true;
    }
}
