/*
 * Uses a new SimpleDateFormat on each call, with the device locale and default time zone, and
 * returns epoch milliseconds; null or unparseable text gives 0.
 */
package com.dratetia.support.clutils.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateUtils {
    private DateUtils() {
    }

    /** Milliseconds of the text read with the pattern; 0 when it is missing or does not match. */
    public static long parse(String text, String pattern) {
        if (text == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
