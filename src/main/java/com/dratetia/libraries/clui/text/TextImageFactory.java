/*
 * Shared factory for drawables placed in text; the link icon uses LinkSpan's colour, so the icon
 * and the link text match.
 */
package com.dratetia.libraries.clui.text;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.dratetia.libraries.clui.text.span.LinkSpan;

/** Small images to put in text. */
public final class TextImageFactory {
    private static final TextImageFactory INSTANCE = new TextImageFactory();

    private TextImageFactory() {
    }

    public static TextImageFactory getInstance() {
        return INSTANCE;
    }

    /** The web-link icon (a plain blue rounded square), size by size pixels. */
    public Drawable createLinkIcon(int size) {
        GradientDrawable icon = new GradientDrawable();
        icon.setColor(LinkSpan.LINK_COLOR);
        // Corners are rounded at a quarter of the side: a 48-pixel icon gets a 12-pixel radius.
        icon.setCornerRadius(size / 4f);
        // Bounds are set here because an image span sizes itself from them.
        icon.setBounds(0, 0, size, size);
        return icon;
    }
}
