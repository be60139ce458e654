/*
 * Fixed ad-view timing values, read through static getters.
 */
package com.dratetia.support.ad;

/** The ad views' timing settings. */
public final class AdConfig {
    /**
     * 30 000 ms, that is 30 seconds.
     */
    private static final long countDownDuration = 30_000L;
    /**
     * Two retries after a failed first load make three load attempts in all.
     */
    private static final int maxRetryCount = 2;

    private AdConfig() {
    }

    /** The refresh countdown of an ad slot, in ms. */
    public static long countDownDuration() {
        return countDownDuration;
    }

    /** Retries of a failed load before the view gives up. */
    public static int maxRetryCount() {
        return maxRetryCount;
    }
}
