/*
 * A tips dialog that swaps between a loading view and an icon-plus-text result layout inside one
 * content view. Showing and hiding go through a Handler: message 1 dismisses, 2 dismisses and then
 * calls the Callback, and 3 shows the dialog if it is not already showing. Each step is skipped
 * when the dialog's context is a finishing Activity. Result screens call dismissDelayed to queue a
 * dismiss one second later. showLoading drops such pending dismisses, and cancel drops every
 * pending message.
 */
package com.dratetia.libraries.clui.tips.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetia.libraries.clui.R;

public class TipsDialog extends Dialog {

    /**
     * The Handler is built with no Looper argument, so it binds to the constructing thread's
     * Looper; the dialog must be created on a thread that has one. Exceptions from show and
     * dismiss are swallowed so that a window that is already gone does not throw here.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean finishing = context != null && context instanceof Activity && ((Activity) context).isFinishing();
            switch (msg.what) {
                case 1:
                    if (context != null && !finishing) {
                        try {
                            dismiss();
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 2:
                    if (context != null && !finishing) {
                        try {
                            dismiss();
                        } catch (Exception e) {
                        }
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                    break;
                case 3:
                    if (context != null && !finishing) {
                        try {
                            if (!isShowing()) {
                                show();
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
            }
            return true;
        }
    });

    private TextView tipsText;
    private ImageView tipsImage;
    private int successIcon;
    private int failIcon;
    private View loadingView;
    private View normalLayout;
    private Context context;
    private TextView loadingTips;

    private Callback callback;

    public TipsDialog(Context context) {
        this(context, R.style.clui_dialogTipsTheme);
    }

    public TipsDialog(Context context, int defStyleRes) {
        super(context, defStyleRes);
        // Values are resolved through the clDialogStyle theme attribute and defStyleRes; a missing
        // attribute falls back to the library's default icon or loading layout.
        TypedArray typedArray = getContext().obtainStyledAttributes(null, R.styleable.ClDialog, R.attr.clDialogStyle, defStyleRes);
        successIcon = typedArray.getResourceId(R.styleable.ClDialog_clDialogSuccess, R.drawable.clui_tips_dialog_success_icon);
        failIcon = typedArray.getResourceId(R.styleable.ClDialog_clDialogFail, R.drawable.clui_tips_dialog_fail_icon);
        // The loading view is inflated here, before initViews, because initViews inserts it into
        // the layout.
        loadingView = View.inflate(context, typedArray.getResourceId(R.styleable.ClDialog_clDialogLoading, R.layout.clui_loading_view), null);
        typedArray.recycle();
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.clui_tips_dialog);
        normalLayout = findViewById(R.id.clui_normal_layout);
        tipsImage = findViewById(R.id.clui_tips_img);
        tipsText = findViewById(R.id.clui_tips_img_text);
        loadingTips = findViewById(R.id.clui_loading_tips_tv);
        context = getContext();
        ViewGroup loadingLayout = findViewById(R.id.clui_loading_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Index 0 puts it ahead of any children the layout already has, centred horizontally.
        loadingLayout.addView(loadingView, 0, params);
    }

    public void showLoading(String tipsStr) {
        normalLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(tipsStr)) {
            loadingTips.setVisibility(View.GONE);
        } else {
            loadingTips.setText(tipsStr);
            loadingTips.setVisibility(View.VISIBLE);
        }

        // Showing is queued rather than done directly, so it happens after the view changes made
        // in this call. A delayed dismiss of an earlier failure must not hide the loading view.
        handler.removeMessages(1);
        handler.sendEmptyMessage(3);
    }

    public void showFailure(String tipsStr) {
        // The queued show runs after the views below are switched. No pending dismiss is removed
        // here, so an earlier delayed dismiss can still close this result before its own second is
        // up.
        handler.sendEmptyMessage(3);
        loadingView.setVisibility(View.GONE);
        loadingTips.setVisibility(View.GONE);
        normalLayout.setVisibility(View.VISIBLE);
        tipsImage.setImageResource(failIcon);
        if (tipsStr == null) {
            tipsStr = "";
        }

        tipsText.setText(tipsStr);

        dismissDelayed();
    }

    public void showNetworkError() {
        handler.sendEmptyMessage(3);
        loadingView.setVisibility(View.GONE);
        loadingTips.setVisibility(View.GONE);
        normalLayout.setVisibility(View.VISIBLE);
        tipsText.setText("网络不给力");
        tipsImage.setImageResource(failIcon);
        dismissDelayed();
    }

    public void dismissDelayed() {
        // Each call queues its own message, so repeated calls dismiss one second after the
        // earliest one.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void cancel() {
        // Clearing pending messages first keeps a queued show or delayed dismiss from touching the
        // dialog after it is cancelled, for example when the owning Activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        try {
            super.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    public interface Callback {
        void onFinish();
    }
}
