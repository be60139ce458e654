/*
 * Tells fragment code whether it should stop touching the UI. The fragment itself is checked
 * first, then its activity through NetworkUtils.
 */
package com.dratetia.support.clutils.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public final class LifecycleUtils {
    private LifecycleUtils() {
    }

    /** True when the fragment is gone or detached, or its activity is finishing or destroyed. */
    public static boolean isFinishing(Fragment fragment) {
        if (fragment == null || !fragment.isAdded() || fragment.isRemoving()) {
            return true;
        }
        FragmentActivity activity = fragment.getActivity();
        // getActivity is null once the fragment is detached, and isActivityInvalid treats null as
        // invalid.
        return NetworkUtils.isActivityInvalid(activity);
    }
}
