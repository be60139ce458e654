/*
 * Base activity that runs a fixed setup order in onCreate: preInit, then the subclass layout, then
 * toolbar wiring, then initViews. Subclasses supply the layout id and view setup. The toolbar is
 * found by a fixed id, and its navigation button finishes the activity.
 */
package com.dratetia.support.photomaster.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.RestrictTo;

import com.dratetia.libraries.clui.NoStatusBarActivity;
import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.photomaster.R;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class CLPMBaseActivity extends NoStatusBarActivity implements View.OnClickListener {

    protected ClToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // preInit runs before setContentView, so an override cannot look up views from the layout
        // yet.
        preInit();
        int layoutRes = getLayoutId();
        // A layout id of 0 skips setContentView, so the toolbar lookup below finds nothing unless
        // content was set in preInit.
        if (layoutRes != 0) {
            setContentView(layoutRes);
        }
        // The toolbar is optional: layouts without this id leave the field null, and setTitle and
        // the navigation wiring then do nothing.
        toolbar = findViewById(R.id.clpm_title_bar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        initViews();
    }

    @Override
    public void onClick(View v) {
    }

    protected void preInit() {
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    public void showKeyBoard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService
                (Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Titles go only to the toolbar; with no toolbar the call is dropped rather than passed to
        // the platform title.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    public final boolean isFinishingOrDestroyed() {
        boolean finishing = isFinishing();
        // isDestroyed exists only from API 17, so older devices report the finishing flag alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return finishing || isDestroyed();
        }
        return finishing;
    }

}
