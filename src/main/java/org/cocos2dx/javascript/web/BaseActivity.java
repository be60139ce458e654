/*
 * Gives subclasses a fixed onCreate order, setting the layout from getLayoutId and then calling
 * init, plus a Handler on the main looper for posting UI work.
 */
package org.cocos2dx.javascript.web;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.dratetia.libraries.clui.toolbar.ClToolbar;

/**
 * A screen with its layout and a main-thread handler: subclasses give the layout and set up their views in init().
 */
public abstract class BaseActivity extends FragmentActivity {
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // init runs after setContentView, so it can find the layout's views.
        init();
    }

    protected abstract int getLayoutId();

    protected abstract void init();

    /** The screen's toolbar, or null when it has none. */
    public ClToolbar getToolbar() {
        return null;
    }
}
