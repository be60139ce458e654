/*
 * Clickable span for a link's text: it forwards taps, with the link, to a SpanClickListener and
 * draws the text in LINK_COLOR.
 */
package com.dratetia.libraries.clui.text.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.dratetia.libraries.clui.text.span.click.SpanClickListener;

/** The tappable link text that stands for a web address; paired with the icon shown in place of the address. */
public class LinkSpan extends ClickableSpan {
    /**
     * Shared with TextImageFactory's link icon, so the text and the icon use one colour.
     */
    public static final int LINK_COLOR = 0xff3f7fd8;

    private final String link;
    private SpanClickListener clickListener;
    private IconSpan iconSpan;

    public LinkSpan(String link) {
        this.link = link;
    }

    public void setClickListener(SpanClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setIconSpan(IconSpan iconSpan) {
        this.iconSpan = iconSpan;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // Without a listener a tap does nothing.
        if (clickListener != null) {
            clickListener.onSpanClick(widget, link);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Replaces ClickableSpan's default link colour and underline, so the text shows in this
        // colour with no underline.
        ds.setColor(LINK_COLOR);
        ds.setUnderlineText(false);
    }
}
