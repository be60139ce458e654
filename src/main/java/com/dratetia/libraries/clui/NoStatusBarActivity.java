/*
 * Base activity that paints the status bar white when created. It offers a method that darkens or
 * lightens the status-bar icons, first through the standard system UI flag and then through MIUI's
 * window flag, found by reflection.
 */
package com.dratetia.libraries.clui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Method;

/** A screen without a coloured status bar (a white one); subclasses make its icons dark for it. */
public class NoStatusBarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.WHITE);
    }

    /** Dark status-bar icons when dark is true (for a light page): the system flag, and MIUI's own flag where it has one. */
    public boolean setMIUIStatusBarLightMode(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes; the other visibility flags are kept.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // The field is static, so the object passed to getInt is ignored.
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask: passing the flag as the value sets the bit,
            // and 0 clears it.
            setExtraFlags.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception ignored) {
            // not MIUI
        }
        // Returns true even when the MIUI step fails; it returns false only for a null window.
        return true;
    }
}
