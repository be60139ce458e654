/*
 * Hosts the browser fragment and forwards the screen's back presses and activity results to it
 * through ActivityListener; enter starts the screen from any context. init reuses a fragment the
 * manager already holds, or adds one built from the intent's extras, and keeps the toolbar that
 * getToolbar returns.
 */
package org.cocos2dx.javascript.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.auto98.bdxxx.R;
import com.dratetia.libraries.clui.toolbar.ClToolbar;

/**
 * The in-app browser: a toolbar over a CommonBrowserFragment made from the intent's extras (news_url and the
 * fragment's other EXTRA_ keys). Back goes to the fragment first, and so do activity results.
 */
public class CommonBrowserActivity extends BaseActivity {
    private ClToolbar toolbar;
    private ActivityListener activityListener;

    public static void enter(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // An activity started from a context that is not an activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_browser_host;
    }

    @Override
    protected void init() {
        toolbar = findViewById(R.id.browser_toolbar);
        CommonBrowserFragment fragment =
                (CommonBrowserFragment) getSupportFragmentManager().findFragmentById(R.id.browser_container);
        // After recreation the manager already holds the restored fragment, so a second one is not
        // added.
        if (fragment == null) {
            Bundle extras = getIntent().getExtras();
            // With no extras the fragment still gets an empty bundle.
            fragment = CommonBrowserFragment.instance(extras == null ? new Bundle() : extras);
            // commitNow attaches the fragment before init returns, not on a later pass.
            getSupportFragmentManager().beginTransaction().add(R.id.browser_container, fragment).commitNow();
        }
        // The fragment itself is the listener for back presses and results.
        activityListener = fragment;
    }

    @Override
    public ClToolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onBackPressed() {
        if (activityListener != null && activityListener.onBackPressed()) {
            return;
        }
        // The screen handles the back press only when the page did not take it.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityListener != null) {
            // Every result reaches the fragment, after super has done its own routing.
            activityListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public interface ActivityListener {
        /** True when the page handled the back press. */
        boolean onBackPressed();

        /** The results of what the activity started, such as the ad SDK's own reward video. */
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
