/*
 * Handles sign-in and mini-program requests through one shared instance. A sign-in takes two
 * steps: doAuth stores the listener, and the next onAuthResult takes it, clears it and answers it
 * on the main thread with the code, a cancel or an error. doOpenWeChatProgram calls the messenger
 * SDK directly and answers its listener at once, on the calling thread.
 */
package com.dratetia.clshare.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.auto98.bdxxx.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's share and sign-in library. Mini programs open through the messenger SDK. The messenger sign-in (platform
 * 4) is a sign-in service and is not rebuilt: this is its plain stand-in. doAuth keeps the request, and the
 * messenger's answer (a test's own call) is handed in with onAuthResult: an auth code, a cancel or an error.
 */
public class CLShare {
    public static final int PLATFORM_WEIXIN = 4;
    private static final CLShare INSTANCE = new CLShare();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CLShareListener pendingAuth;

    public static CLShare getIns() {
        return INSTANCE;
    }

    public void doAuth(Activity activity, int platform, CLShareListener listener) {
        // Any other platform fails at once, on the caller's thread, and leaves a pending sign-in
        // untouched.
        if (platform != PLATFORM_WEIXIN) {
            listener.onError(-1, "unsupported platform " + platform);
            return;
        }
        // Only one sign-in can wait: a second doAuth replaces the first listener, which then gets
        // no answer.
        pendingAuth = listener;
    }

    /** The messenger's answer to the pending sign-in: a code, or null with errCode -2 (cancel) or another error. */
    public void onAuthResult(int errCode, String code) {
        CLShareListener listener = pendingAuth;
        // Cleared before answering, so a repeated result, or one with no doAuth before it, is
        // ignored.
        pendingAuth = null;
        if (listener == null) {
            return;
        }
        // Posted to the main looper, so the listener runs on the main thread whatever thread hands
        // in the result.
        handler.post(() -> {
            if (errCode == BaseResp.ErrCode.ERR_OK) {
                Bundle bundle = new Bundle();
                bundle.putString("code", code);
                listener.onComplete(bundle);
            } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                listener.onCancel();
            } else {
                listener.onError(errCode, "auth failed");
            }
        });
    }

    public void doOpenWeChatProgram(Activity activity, String miniProgramId, String path, int type,
                                    CLShareListener listener) {
        // The messenger app id comes from the app's string resources.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, activity.getString(R.string.wechat_app_id));
        if (!api.isWXAppInstalled()) {
            listener.onError(-1, "messenger not installed");
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniProgramId;
        req.path = path;
        req.miniprogramType = type;
        if (api.sendReq(req)) {
            // Success here only means the messenger SDK accepted the request; the bundle is null.
            listener.onComplete(null);
        } else {
            listener.onError(-1, "request not sent");
        }
    }
}
