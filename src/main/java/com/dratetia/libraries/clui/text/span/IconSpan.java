/*
 * Image span that draws a link icon on the baseline. Through its inner click span, it sends the
 * stored link to a SpanClickListener when tapped, and the matching LinkSpan can be attached with
 * setLinkSpan.
 */
package com.dratetia.libraries.clui.text.span;

import android.graphics.drawable.Drawable;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.dratetia.libraries.clui.text.span.click.SpanClickListener;

/**
 * An icon drawn in place of a web address's text, paired with its link text; onClick tells the listener the link.
 * Its click span, set on the same range, lets a link movement deliver a tap on the icon to onClick.
 */
public class IconSpan extends ImageSpan {
    private final String link;
    /**
     * Created once per icon, so getClickSpan always returns the same object, and a tap on it runs
     * this span's onClick.
     */
    private final ClickableSpan clickSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            IconSpan.this.onClick(widget);
        }
    };
    private SpanClickListener clickListener;
    private LinkSpan linkSpan;

    public IconSpan(Drawable icon, String link) {
        super(icon, ImageSpan.ALIGN_BASELINE);
        this.link = link;
    }

    public ClickableSpan getClickSpan() {
        return clickSpan;
    }

    public void setClickListener(SpanClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLinkSpan(LinkSpan linkSpan) {
        this.linkSpan = linkSpan;
    }

    public void onClick(View widget) {
        // With no listener set, a tap does nothing.
        if (clickListener != null) {
            clickListener.onSpanClick(widget, link);
        }
    }
}
