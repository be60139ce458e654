/*
 * Runs StartPageActivity and SplashAdActivity under Robolectric against StubServer, whose
 * endpoints serve the host list, remote config and ads to real background threads. runUntil
 * advances the main looper in 25 ms steps while also sleeping, so that posted delays and worker
 * threads both make progress. runUntilStarted uses it to take the intent the splash starts. Ad ids
 * stored through AdStatisticPrefs before a launch select which splash ad the stub answers with.
 * The cases are a cold start with an own ad, an SDK splash with a screenshot upload, no ad, no
 * network, the launch sources and the review gate.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.auto98.bdxxx.R;
import com.dratetia.support.ad.view.splash.AdSplashView;
import com.dratetia.support.config.RemoteConfig;

import org.cocos2dx.javascript.extra.LauncherHelper;
import org.cocos2dx.javascript.utils.HttpPrefManager;
import org.cocos2dx.javascript.web.ApiHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.branonex.adstatistic.db.AdEventDbUtils;
import cn.branonex.adstatistic.model.AnalyticsEvent;
import cn.branonex.adstatistic.utils.AdStatisticPrefs;
import stubserver.ConfigEndpoints;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The stub server is started before any activity launches, so the app's first requests
        // find it.
        StubServer.start();
    }

    @Test
    public void coldStartAppliesTheHostsShowsTheSplashAdAndEntersWithTheLauncherArgs() throws Exception {
        // The page extra is expected to reach the main screen unchanged.
        Activity splash = launch(new Intent().putExtra("page", "7")).get();
        // The host list is stored (still encrypted) once it has been decrypted and applied.
        runUntil(() -> HttpPrefManager.getHttpPrefGetUrl(app) != null);
        assertEquals("https://passport.service.example/", ApiHelper.getUrl("passport", null));

        // The ad server has an own ad for the default splash id: it shows with the 5 s countdown.
        TextView skip = splash.findViewById(R.id.skip_tv);
        // With no ad the label holds only the skip text; a longer text ending in it means a
        // countdown has been put in front.
        runUntil(() -> skip.getText().toString().endsWith("跳过") && skip.getText().length() > 2);
        List<String> submitted = new ArrayList<>();
        // Events are written to the database from another thread, so the list is rebuilt on every
        // poll until the expected type:extra entry is present.
        runUntil(() -> {
            submitted.clear();
            for (AnalyticsEvent event : AdEventDbUtils.getInstance(app).getEvents()) {
                submitted.add(event.getType() + ":" + event.getExtra());
            }
            return submitted.contains("6:20300");
        });

        Intent entered = runUntilStarted();
        assertEquals(AppActivity.class.getName(), entered.getComponent().getClassName());
        assertEquals("7", entered.getStringExtra("page"));
        // The splash finishes itself once it has handed the launch on.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anSdkSplashAdShowsAndItsScreenIsUploaded() throws Exception {
        // The splash id that the statistics server's config gives names a GDT splash asking for a screenshot.
        AdStatisticPrefs.INSTANCE.saveAdIds("20101", "20301", "20401", "20501");
        launch(new Intent());
        // Waits for a screen upload whose body names both the zone id and the SDK extra of that
        // ad.
        runUntil(() -> StubServer.requests().stream().anyMatch(r -> r.uri.getPath().endsWith("adapi/screen")
                && r.bodyText().contains("zoneIds=20301") && r.bodyText().contains("sdkExt=gdt20301")));
        assertEquals(AppActivity.class.getName(), runUntilStarted().getComponent().getClassName());

        // A later SDK splash that asks for no screenshot uploads none, not even the earlier ad's.
        AdStatisticPrefs.INSTANCE.saveAdIds("20101", "20303", "20401", "20501");
        // Clearing the record means the check below sees only this launch's requests.
        StubServer.clearRequests();
        launch(new Intent());
        assertEquals(AppActivity.class.getName(), runUntilStarted().getComponent().getClassName());
        // A fixed second gives any late upload time to reach the stub before the assertion that
        // none was made.
        Thread.sleep(1000);
        assertFalse(StubServer.requests().stream().anyMatch(r -> r.uri.getPath().endsWith("upload3.php")));
    }

    @Test
    public void withoutAnAdItEntersAfterTheMinimumWait() throws Exception {
        // With these ids the splash finds no ad, so only the minimum wait delays entry.
        AdStatisticPrefs.INSTANCE.saveAdIds("20100", "29999", "20400", "20500");
        long start = System.currentTimeMillis();
        Activity splash = launch(new Intent()).get();
        Intent entered = runUntilStarted();
        assertEquals(AppActivity.class.getName(), entered.getComponent().getClassName());
        // Entering no sooner than 1800 ms after launch shows that the minimum wait was kept.
        assertTrue(System.currentTimeMillis() - start >= 1800);
        // The label is still the bare skip text, as no countdown ran.
        assertEquals("跳过", ((TextView) splash.findViewById(R.id.skip_tv)).getText().toString());
    }

    @Test
    public void offlineItWarnsAndEnters() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so it shows the offline toast and
        // still enters.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch(new Intent());
        Intent entered = runUntilStarted();
        assertEquals(AppActivity.class.getName(), entered.getComponent().getClassName());
        assertEquals("没有可用网络，请确认已连接网络！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launchSourcesAndTheReviewGateRouteTheLaunch() throws Exception {
        // A push notification enters at once with its extras; a launch for nothing opens the main screen.
        Activity fromPush = launch(new Intent().putExtra(LauncherHelper.EXTRA_LAUNCH_FROM, LauncherHelper.FROM_PUSH)
                .putExtra("page", "9")).get();
        // No looper run is needed: the push launch has already started the main screen during
        // setup.
        Intent entered = shadowOf(app).getNextStartedActivity();
        assertEquals("9", entered.getStringExtra("page"));
        assertTrue(fromPush.isFinishing());
        launch(new Intent().putExtra(LauncherHelper.EXTRA_LAUNCH_FROM, LauncherHelper.FROM_NOTHING));
        assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The push SDK's wake-up shows nothing and stays.
        Activity woken = launch(new Intent().putExtra(LauncherHelper.EXTRA_LAUNCH_FROM, LauncherHelper.FROM_XG_LAUNCH)).get();
        // getNextStartedActivity removes what it returns, so null means the wake-up launch started
        // nothing and no earlier launch left an extra intent behind.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(woken.isFinishing());

        // While this version is in review (as the remote config fetched at an earlier start says), the splash
        // hands the launch straight to the main screen.
        joinConfigFetches();
        // The stub's config answer includes review_version_code=1 until the finally block clears
        // the extras.
        ConfigEndpoints.extra.put("review_version_code", "1");
        try {
            RemoteConfig.getInstance().init(app, "bdxiaoandroid");
            // The value is read back before the launch, so the splash starts with the review state
            // already stored.
            runUntil(() -> "1".equals(RemoteConfig.getInstance().getString("review_version_code")));
            // (The splash fetches the remote config again: the server keeps answering the same until it has.)
            ActivityController<StartPageActivity> review = Robolectric.buildActivity(StartPageActivity.class, new Intent().putExtra("page", "3")).create();
            assertEquals("3", shadowOf(app).getNextStartedActivity().getStringExtra("page"));
            assertTrue(review.get().isFinishing());
            // Once it is gone, the host fetch that it started ends without starting the splash ad task.
            review.destroy();
            // Joins every thread whose stack is in a HostFetchTask, so the fetch has ended before
            // the check; idling the looper then runs whatever it posted.
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                if (Arrays.stream(thread.getValue()).anyMatch(f -> f.getClassName().endsWith("$HostFetchTask"))) thread.getKey().join();
            }
            shadowOf(Looper.getMainLooper()).idle();
            // An empty id list on the ad view shows that the splash ad task was not started for
            // the destroyed activity.
            assertEquals(0, ((AdSplashView) review.get().findViewById(R.id.ad_view)).getIds().length);
            // A push launch in review enters once.
            Robolectric.buildActivity(StartPageActivity.class, new Intent().putExtra(LauncherHelper.EXTRA_LAUNCH_FROM, LauncherHelper.FROM_PUSH)).create();
            assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            // The second null proves that the push launch under review started the main screen
            // once only.
            assertNull(shadowOf(app).getNextStartedActivity());
            joinConfigFetches();
        } finally {
            ConfigEndpoints.extra.clear();
        }
    }

    @Test
    public void adOnlySplashShowsOneAdAndFinishes() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        TextView skip = splash.findViewById(R.id.skip_tv);
        // A single digit, a space and the skip text mean the countdown is running; the activity
        // then finishes by itself.
        runUntil(() -> skip.getText().toString().matches("\\d 跳过"));
        runUntil(splash::isFinishing);

        // With no ad for the splash id it finishes too.
        AdStatisticPrefs.INSTANCE.saveAdIds("20100", "29999", "20400", "20500");
        Activity empty = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        runUntil(empty::isFinishing);
        assertEquals("跳过", ((TextView) empty.findViewById(R.id.skip_tv)).getText().toString());
    }

    /** Waits for the remote config fetches that the launches started, so that none answers another part of a test. */
    private static void joinConfigFetches() throws InterruptedException {
        // Threads are found by their name, RemoteConfig; join returns at once for one that has
        // already ended.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("RemoteConfig")) thread.join();
        }
    }

    private ActivityController<StartPageActivity> launch(Intent intent) {
        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, StartPageActivity.class));
        // setup drives the activity through create, start and resume to visible, so each launch
        // has finished its synchronous start-up before the caller looks at it.
        return Robolectric.buildActivity(StartPageActivity.class, intent).setup();
    }

    /** Runs the main looper about as fast as real time, while the app's threads run, until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked first, so one that already holds costs no waiting.
        boolean met = condition.getAsBoolean();
        // At most 600 rounds, each advancing the looper 25 ms and sleeping 25 ms, which is at
        // least 15 s of wall time before giving up.
        for (int i = 0; i < 600 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
            met = condition.getAsBoolean();
        }
        // A condition still false after the last round fails the test here.
        assertTrue(met);
    }

    private Intent runUntilStarted() throws InterruptedException {
        // A one-element array lets the lambda keep the intent it took, since
        // getNextStartedActivity removes it from the queue.
        Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }
}
