/*
 * Hides the soft keyboard tied to an activity's window, the only step its release takes. It does
 * nothing when the window has no decor view or there is no input method service.
 */
package com.dratetia.support.clutils.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class AppStateHelper {
    private AppStateHelper() {
    }

    /** Lets go of what system services still hold of a destroyed activity: the input method's view. */
    public static void release(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null rather than creating a decor view for a window that never
        // made one.
        View decor = activity.getWindow().peekDecorView();
        if (imm != null && decor != null) {
            imm.hideSoftInputFromWindow(decor.getWindowToken(), 0);
        }
    }
}
