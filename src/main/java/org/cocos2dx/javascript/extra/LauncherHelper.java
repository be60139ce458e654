/*
 * Reads the launch source that starters put in the intent, and forwards a launch to the real
 * activity with its data and extras intact.
 */
package org.cocos2dx.javascript.extra;

import android.app.Activity;
import android.content.Intent;

/**
 * Where a launch comes from: the launch intent's extra {@link #EXTRA_LAUNCH_FROM}, set by whoever starts the
 * launcher activity (a push notification, the push SDK's wake-up), and handing the launch on.
 */
public class LauncherHelper {
    public static final String EXTRA_LAUNCH_FROM = "launch_from";
    /** A push notification: enter the app at once, without the splash ad. */
    public static final int FROM_PUSH = 1;
    /** The push SDK waking the app up: nothing is shown. */
    public static final int FROM_XG_LAUNCH = 2;
    /** A launch that only brings the main screen up. */
    public static final int FROM_NOTHING = 3;

    public static boolean isFrom(Intent intent, int from) {
        // A missing extra reads as 0, which matches no FROM_ constant, so a plain launch counts as
        // none of them; a null intent never matches.
        return intent != null && intent.getIntExtra(EXTRA_LAUNCH_FROM, 0) == from;
    }

    public static boolean isFromXGLaunchApp(Intent intent) {
        return isFrom(intent, FROM_XG_LAUNCH);
    }

    public static boolean isForNothing(Intent intent) {
        return isFrom(intent, FROM_NOTHING);
    }

    /** Starts the target with the launch intent's data and extras. */
    public static void deliverLauncherArgsToActivity(Activity activity, Intent launcherIntent, Class<?> target) {
        Intent intent = new Intent(activity, target);
        // Copying the extras keeps launch_from and any other arguments, so the target can call
        // isFrom itself; a null launcher intent starts the target bare.
        if (launcherIntent != null) {
            intent.setData(launcherIntent.getData());
            if (launcherIntent.getExtras() != null) {
                intent.putExtras(launcherIntent.getExtras());
            }
        }
        activity.startActivity(intent);
    }
}
