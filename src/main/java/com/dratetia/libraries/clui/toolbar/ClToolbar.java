/*
 * Toolbar that adds a single centred title view, created on first use, and lets callers add their
 * own views at a gravity. Menu visibility goes through Menu.findItem.
 */
package com.dratetia.libraries.clui.toolbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.widget.Toolbar;

/** A toolbar with a centred title, views added at a side, and menu items shown or hidden by id (in sub-menus too). */
public class ClToolbar extends Toolbar {
    private TextView middleTitle;

    /**
     * The three constructors match Toolbar's, so the view works both from code and from XML.
     */
    public ClToolbar(Context context) {
        super(context);
    }

    public ClToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows or hides the menu item; an id that the menu (and its sub-menus) does not hold is left alone. */
    public void setMenuItemVisible(@IdRes int id, boolean visible) {
        // findItem also searches sub-menus; null means the id is absent.
        MenuItem item = getMenu().findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    public void setMiddleTitle(CharSequence title) {
        // The title view is made on first use only; later calls just change its text.
        if (middleTitle == null) {
            middleTitle = new TextView(getContext());
            middleTitle.setSingleLine();
            middleTitle.setEllipsize(TextUtils.TruncateAt.END);
            // 17 sp, since setTextSize(float) reads the size in scaled pixels.
            middleTitle.setTextSize(17);
            middleTitle.setTextColor(0xff333333);
            // Added once as a child with CENTER gravity, so Toolbar lays it out in the middle.
            addView(middleTitle, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        middleTitle.setText(title);
    }

    /** Adds the view at the side that the gravity names (Gravity.START, END or CENTER). */
    public void addView2Toolbar(View view, int gravity) {
        // Each call adds a new child; views added earlier are not removed.
        addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }
}
