package com.dratetia.libraries.clui.text.span;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

import com.dratetia.libraries.clui.text.span.click.SpanClickListener;

/** An icon drawn in place of a web address's text; a tap on it acts as a tap on its link text. */
public class IconSpan extends ImageSpan {
    private final String link;
    private SpanClickListener clickListener;
    private LinkSpan linkSpan;

    public IconSpan(Drawable icon, String link) {
        super(icon, ImageSpan.ALIGN_BASELINE);
        this.link = link;
    }

    public void setClickListener(SpanClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLinkSpan(LinkSpan linkSpan) {
        this.linkSpan = linkSpan;
    }

    public void onClick(View widget) {
        if (clickListener != null) {
            clickListener.onSpanClick(widget, link);
        }
    }
}
