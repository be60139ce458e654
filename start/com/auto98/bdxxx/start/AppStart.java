/*
 * start() builds the first intent with intent(), launches it with launch(), then loops until the
 * time limit. Each pass advances the main looper, calls show() for every activity launched so far,
 * and launches each intent the app started that names a component in its own package. The shown
 * map holds the last printed state per activity, so only changes print. The static screens counter
 * numbers every PNG across the whole run.
 */
package com.auto98.bdxxx.start;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, under Robolectric: the manifest's Application, then the launcher intent
 * (or the intent given by -Dstart.component, -Dstart.data, -Dstart.extras=key=value,key=value), with the
 * replacement server up. Every activity reached is printed with the texts on its screen, and a PNG of each
 * screen is written under target/screens/ whenever it changes. Run it with: mvn -q test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Only grows, so the "%03d" prefix sorts the PNGs in the order they were taken, across all
     * activities.
     */
    private static int screens;

    @Test
    public void start() throws Exception {
        // Robolectric has already created the Application before the test method runs, so the
        // server is up before the first activity is built but after the Application is created.
        StubServer.start();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());

        Intent intent = intent(pkg);
        List<ActivityController<? extends Activity>> running = new ArrayList<>();
        running.add(launch(intent));
        // The run length defaults to 12 seconds of wall-clock time, set with -Dstart.seconds.
        long seconds = Long.parseLong(System.getProperty("start.seconds", "12"));
        long end = System.currentTimeMillis() + seconds * 1000;
        Map<Activity, String> shown = new HashMap<>();
        // Each pass advances the looper clock by 100 ms but may take as little as about 50 ms of
        // real time, so the looper clock can run up to twice as fast as the wall clock.
        while (System.currentTimeMillis() < end) {
            // the main looper runs in steps of 100 ms, while the app's own threads run in real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The sleep gives the app's background threads real time to finish and post their
            // results to the main looper.
            Thread.sleep(50);
            // running only grows, so finished activities are still checked; they print again only
            // when their state changes to include "(finished)".
            for (ActivityController<? extends Activity> controller : running) {
                show(controller.get(), shown);
            }
            // getNextStartedActivity removes each intent from the queue, so the inner loop handles
            // every start from this pass exactly once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (next != null) {
                // An implicit intent has no component, so it is only printed, even if an activity
                // of this app would match it.
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(pkg)) {
                    running.add(launch(next));
                } else {
                    System.out.println("intent outside the app: " + next);
                }
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
    }

    private static Intent intent(String pkg) throws Exception {
        Intent intent;
        String component = System.getProperty("start.component", "");
        if (component.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("the manifest has no launcher activity");
            }
            intent.setComponent(new ComponentName(pkg, found.get(0).activityInfo.name));
        } else {
            // ComponentName takes the value as the full class name, and launch() loads it with
            // Class.forName, so -Dstart.component must be fully qualified.
            intent = new Intent().setComponent(new ComponentName(pkg, component));
        }
        String data = System.getProperty("start.data", "");
        if (!data.isEmpty()) {
            intent.setData(Uri.parse(data));
        }
        String extras = System.getProperty("start.extras", "");
        // An unset property splits to [""], which has no '=' and is skipped. Pairs with no key (eq
        // == 0) are also dropped. Only the first '=' splits, so "a=b=c" gives key a and value
        // "b=c". Values cannot contain commas, and every extra is a String.
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        System.out.println("starting: " + intent);
        // Throws ClassNotFoundException when the class is not on the test classpath. setup() runs
        // create, start, resume and makes the activity visible.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Prints an activity's screen, and writes its PNG, whenever what it shows has changed. */
    private static void show(Activity activity, Map<Activity, String> shown) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        // Example: " (finished)[Hello, OK]". A change in layout alone, with the same texts, prints
        // nothing and writes no PNG.
        String state = (activity.isFinishing() ? " (finished)" : "") + texts;
        // Activity does not override equals, so the map tells activities apart by instance.
        if (state.equals(shown.get(activity))) {
            return;
        }
        shown.put(activity, state);
        System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        for (String text : texts) {
            System.out.println("  text: " + text);
        }
        // A decor view that has not been laid out has size 0, so a 480x800 canvas is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The path is relative to the working directory of the test run.
        dir.mkdirs();
        // Example: with screens at 7 and an activity class Foo, the file is 007-Foo.png.
        File file = new File(dir, String.format("%03d-%s.png", screens++, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen: " + file.getPath());
    }

    private static void collect(View view, List<String> texts) {
        // An INVISIBLE or GONE view prunes its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The URL comes from the shadow's record of the last load. A WebView is also a ViewGroup,
        // so its children are still walked below.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            texts.add("web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        // Buttons and EditTexts are TextViews too, so their text is collected; empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
