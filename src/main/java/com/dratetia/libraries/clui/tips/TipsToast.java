/*
 * Static helpers that show a short toast in the middle of the screen, with its view inflated from
 * a layout, the clui one by default.
 */
package com.dratetia.libraries.clui.tips;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.dratetia.libraries.clui.R;

/** A short toast in the middle of the screen, in the clui look or in a layout of the caller's. */
public final class TipsToast {
    private TipsToast() {
    }

    public static void show(Context context, String text) {
        show(context, text, R.layout.clui_tips_toast, R.id.clui_tips_toast_text);
    }

    /** Inflates the layout and puts the text into its TextView textId. */
    public static void show(Context context, String text, @LayoutRes int layout, @IdRes int textId) {
        // textId must name a TextView in the inflated layout, or the lookup or the cast fails.
        View view = View.inflate(context, layout, null);
        ((TextView) view.findViewById(textId)).setText(text);
        // The toast is built on the application context, while its view uses the caller's context.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
