/*
 * Robolectric test that CLShadowLayout builds a GradientDrawable background from its attributes
 * (fill, border, elevation, top-left radius), and that its setters update that drawable and the
 * view.
 */
package com.dratetia.support.shadowlayout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CLShadowLayoutTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readsItsAttributesAndTheSettersChangeThem() {
        // The sizes are given in px, which Android does not scale by density, so the expected
        // numbers equal the attribute values.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.clsl_solidColor, "#ff00ff00")
                .addAttribute(R.attr.clsl_borderColor, "#ffff0000")
                .addAttribute(R.attr.clsl_borderWidth, "4px")
                .addAttribute(R.attr.clsl_showBorderOnlyBeforeL, "false")
                .addAttribute(R.attr.clsl_shadowElevation, "6px")
                .addAttribute(R.attr.clsl_topLeftRadius, "8px")
                .build();
        CLShadowLayout view = new CLShadowLayout(app, attrs);
        // The drawable is fetched once and checked again after each setter, so the setters must
        // change it in place rather than install a new one.
        GradientDrawable background = (GradientDrawable) view.getBackground();
        assertEquals(Color.GREEN, background.getColor().getDefaultColor());
        assertEquals(6f, view.getElevation(), 0f);
        // Only the top-left radius is set, so its x/y pair holds 8 and the other six entries hold
        // 0.
        assertArrayEquals(new float[]{8, 8, 0, 0, 0, 0, 0, 0}, view.getCornerRadii(), 0f);
        assertEquals(4, shadowOf(background).getStrokeWidth());
        assertEquals(Color.RED, shadowOf(background).getStrokeColor());

        // Set radii stay, also across a later rebuild; a uniform radius replaces them and clips.
        float[] radii = {2, 2, 2, 2, 2, 2, 2, 2};
        view.setCornerRadii(radii);
        // setShadowElevation(3) is the later rebuild. The radii must come through it unchanged,
        // and the elevation of 3 outlasts setRadius as well.
        view.setShadowElevation(3);
        assertArrayEquals(radii, view.getCornerRadii(), 0f);
        view.setRadius(10);
        assertEquals(10f, background.getCornerRadius(), 0f);
        // After setRadius the radii array is empty rather than null.
        assertEquals(0, view.getCornerRadii().length);
        assertTrue(view.getClipToOutline());
        assertEquals(3f, view.getElevation(), 0f);

        // From L on, "border only before L" takes the border away at once.
        view.setShowBorderOnlyBeforeL(true);
        // The stroke width reads 0 on the same drawable, so the border is gone without a new
        // background.
        assertEquals(0, shadowOf(background).getStrokeWidth());
        view.setSolidColor(Color.BLUE);
        assertEquals(Color.BLUE, background.getColor().getDefaultColor());
    }
}
