/*
 * Clamps the time chosen in a platform time picker dialog into a window set by setMinTime and
 * setMaxTime. Both bounds are kept as minutes since midnight. They default to 0 and 1439, so the
 * whole day is allowed until a bound is set.
 */
package com.dratetia.support.clwebview;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/** A time picker that keeps the picked time between a minimum and a maximum (ui/timepicker). */
class CLTimePickerDialog extends TimePickerDialog {
    private int minMinutes = 0;
    private int maxMinutes = 24 * 60 - 1;

    CLTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }

    void setMinTime(int hourOfDay, int minute) {
        minMinutes = hourOfDay * 60 + minute;
    }

    void setMaxTime(int hourOfDay, int minute) {
        maxMinutes = hourOfDay * 60 + minute;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        int picked = hourOfDay * 60 + minute;
        // Example: with bounds 8:00 (480) and 17:30 (1050), picking 18:10 gives 1090, which clamps
        // to 1050, so the picker is set back to 17:30.
        int clamped = Math.max(minMinutes, Math.min(maxMinutes, picked));
        // A range whose end comes before its start (a bound the page left out) limits nothing.
        if (clamped != picked && minMinutes <= maxMinutes) {
            updateTime(clamped / 60, clamped % 60);
            // The out-of-range value is never passed to the superclass; only in-range picks reach
            // super.onTimeChanged.
            return;
        }
        super.onTimeChanged(view, hourOfDay, minute);
    }
}
