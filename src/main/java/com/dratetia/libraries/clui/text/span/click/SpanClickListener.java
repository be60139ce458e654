/*
 * Callback that receives the tapped view and the span's link string.
 */
package com.dratetia.libraries.clui.text.span.click;

import android.view.View;

/** Told when a link span or its icon is tapped. */
public interface SpanClickListener {
    void onSpanClick(View widget, String link);
}
