/*
 * Null-safe emptiness check: null and "" both count as empty.
 */
package com.dratetia.support.clutils.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
