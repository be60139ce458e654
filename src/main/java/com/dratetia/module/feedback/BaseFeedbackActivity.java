/*
 * Base for the feedback screens. onCreate runs the onPreCreate hook before the platform setup,
 * sets the subclass layout when getLayoutId is non-zero, creates a shared TipsDialog, wires the
 * toolbar's navigation to onBackPressed and optionally registers a local broadcast receiver.
 * Subclasses opt in by adding actions to the filter in shouldRegisterReceiver and returning true.
 * The receiver finishes the screen on the finish action and hands every other action to
 * handleBroadcast. onDestroy cancels the dialog and unregisters the receiver.
 */
package com.dratetia.module.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.branonex.analytics.AnalyticsAgent;

import com.dratetia.libraries.clui.NoStatusBarActivity;
import com.dratetia.libraries.clui.tips.dialog.TipsDialog;
import com.dratetia.libraries.clui.toolbar.ClToolbar;

/**
 * 页面基类
 */
abstract class BaseFeedbackActivity extends NoStatusBarActivity {

    protected TipsDialog tipsDialog;
    protected ClToolbar toolbar;

    protected LocalBroadcastManager localBroadcastManager;
    /**
     * The filter starts empty, so only actions added in shouldRegisterReceiver reach the receiver,
     * and that includes the finish action.
     */
    private IntentFilter intentFilter = new IntentFilter();
    protected BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "receiver_finish_activity")) {
                finish();
            } else {
                handleBroadcast(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }

        tipsDialog = new TipsDialog(this);
        // A layout without this id leaves toolbar null, and setTitle then does nothing.
        toolbar = findViewById(R.id.clfb_title_bar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        if (shouldRegisterReceiver(intentFilter)) {
            localBroadcastManager.registerReceiver(receiver, intentFilter);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Turns on the inherited light status-bar mode, only on API 23 and above.
            setMIUIStatusBarLightMode(getWindow(), true);
        }
    }

    protected void onPreCreate(Bundle savedInstanceState) {

    }

    /**
     * 返回Activity的布局id
     */
    protected abstract int getLayoutId();

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // This runs on every pause, before the platform's own pause handling.
        hideKeyboard();
        super.onPause();
        AnalyticsAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (tipsDialog != null) {
                // cancel also drops the dialog's queued show and delayed dismiss messages, so none
                // of them runs after destroy.
                tipsDialog.cancel();
            }
        } catch (Exception e) {
        }
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only the toolbar shows the title; super.setTitle is not called, so the window title is
        // left unchanged.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        return false;
    }

    protected void handleBroadcast(Intent intent) {

    }

    protected final boolean isActive() {
        boolean finishing = isFinishing();

        // Active means neither finishing nor destroyed. isDestroyed exists only from API 17. Below
        // that, only finishing counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !(finishing || isDestroyed());
        }

        return !finishing;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        // Without a focused view there is no window token to pass, so nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
