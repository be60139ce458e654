/*
 * Tests SDK-backed ad zones end to end on Robolectric: container slots, feed templates,
 * reward-video wrappers and splash views. GDTAdSdk, TTVfSdk and KsAdSDK each have a setNoFill
 * switch that forces an answer with no ad. setUp initialises AdConfigHolder with an SdkAdLoader
 * and builds the FragmentActivity that hosts every view, and tearDown resets the three switches so
 * that no test leaks them into the next. All callbacks go into the shared events list, which the
 * tests clear between steps and compare with exact sequences, so the order of listener calls is
 * part of what is checked.
 */
package com.dratetia.support.ad;

import static com.dratetia.support.ad.AdTestSupport.await;
import static com.dratetia.support.ad.AdTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bykv.vk.openvk.TTVfSdk;
import com.dratetia.support.ad.business.AdContainerView;
import com.dratetia.support.ad.business.listener.AdListener;
import com.dratetia.support.ad.business.listener.LoadCallback;
import com.dratetia.support.ad.business.wrapper.GdtWrapper;
import com.dratetia.support.ad.data.AdData;
import com.dratetia.support.ad.data.AdInfoParser;
import com.dratetia.support.ad.gdt.data.GDTAdData;
import com.dratetia.support.ad.gdt.view.splash.GDTSplashPlugin;
import com.dratetia.support.ad.pangolin.view.template.PangolinSplashView;
import com.dratetia.support.ad.sdk.SdkAdLoader;
import com.dratetia.support.ad.ui.activity.FullScreenVideoActivity;
import com.dratetia.support.ad.view.AdStateListener;
import com.dratetia.support.ad.view.EmptyAdListener;
import com.dratetia.support.ad.view.splash.AdSplashView;
import com.dratetia.support.ad.view.splash.DefaultSplashPlugin;
import com.dratetia.support.ad.view.splash.SplashActionPlugin;
import com.kwad.sdk.api.KsAdSDK;
import com.qq.e.comm.managers.GDTAdSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    /**
     * A thread-safe list, because callbacks arrive while await polls it from the test thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = AdTestSupport.setUp();
        // This re-initialises AdConfigHolder, adding an SdkAdLoader ahead of the single
        // AdInfoParser that AdTestSupport.setUp registers.
        AdConfigHolder.init(app, Arrays.asList(new SdkAdLoader(), new AdInfoParser()), null, null);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        GDTAdSdk.setNoFill(false);
        TTVfSdk.setNoFill(false);
        KsAdSDK.setNoFill(false);
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the given text exactly;
     * contentEquals compares the content of any CharSequence, so styled text matches too, and an
     * empty group gives false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Adds a new container under root, selects template style 10000 and loads one zone, logging
     * "selected <zone>" when an ad is chosen; the view is returned so that its tree can be
     * searched.
     */
    private AdContainerView slot(LinearLayout root, String zone) {
        AdContainerView view = new AdContainerView(activity);
        root.addView(view);
        // The number picks the template the ad is bound into; aFeedAdPictureKeepsItsShape shows
        // that 10001 binds a different picture view.
        view.setTypeProviders(10000);
        view.loadAds(activity, new String[]{zone}, new EmptyAdListener() {
            @Override
            public void onAdSelected(AdData ad) {
                events.add("selected " + ad.getSourceId());
            }
        });
        return view;
    }

    @Test
    public void sdkZonesShowTheirSdkAdThroughTheTemplatesAndFallBackOnNoFill() throws Exception {
        LinearLayout root = new LinearLayout(activity);
        activity.setContentView(root);
        String[][] zones = {{"2001", "GDT ad gdt2001"}, {"2002", "Pangolin ad pangolin2002"}, {"2003", "Feed ad place2003"}};
        // For each zone the test waits for the selection, checks that the template shows the SDK
        // ad's text, then waits for a show report and a request naming the zone.
        for (String[] zone : zones) {
            AdContainerView view = slot(root, zone[0]);
            await(() -> events.contains("selected " + zone[0]));
            assertTrue(zone[1], shows(view, zone[1]));
            // requested() joins every logged URI, so contains("zone=" + id) finds the zone in any
            // request.
            await(() -> count("/report/show") > 0 && requested().contains("zone=" + zone[0]));
        }
        // No fill: the house view shows the server's own title for the zone.
        GDTAdSdk.setNoFill(true);
        // Clearing events drops the earlier "selected 2001", so the wait below needs a new
        // selection.
        events.clear();
        AdContainerView view = slot(root, "2001");
        await(() -> events.contains("selected 2001"));
        assertTrue(shows(view, "GDT zone 2001"));
    }

    @Test
    public void aFeedAdPictureKeepsItsShape() throws Exception {
        LinearLayout root = new LinearLayout(activity);
        activity.setContentView(root);
        // The stand-in's feed picture is 640x320, so each template's picture is half as high as wide.
        int[][] styles = {{10000, com.auto98.bdxxx.R.id.ivContent}, {10001, com.auto98.bdxxx.R.id.image}};
        // Each pair is a type provider and the id of that template's picture view.
        for (int[] style : styles) {
            AdContainerView view = new AdContainerView(activity);
            root.addView(view);
            view.setTypeProviders(style[0]);
            view.loadAds(activity, new String[]{"2003"}, null);
            await(() -> shows(view, "Feed ad place2003"));
            ViewGroup.LayoutParams params = view.findViewById(style[1]).getLayoutParams();
            // params.width / 2 uses integer division, so the check holds only when the height is
            // half the width rounded down.
            assertEquals(params.width / 2, params.height);
        }
    }

    @Test
    public void aSlotLoadedAgainWhileItsSdkRequestRunsShowsOneAd() throws Exception {
        LinearLayout root = new LinearLayout(activity);
        activity.setContentView(root);
        // roots holds, for each zone, the id of the template's item root whose child count is
        // checked; index i pairs it with zones[i].
        String[][] zones = {{"2003", "Feed ad place2003"}, {"2001", "GDT ad gdt2001"}};
        int[] roots = {com.auto98.bdxxx.R.id.clad_baidu_single_ad_item_root, com.auto98.bdxxx.R.id.clad_gdt_single_ad_item_root};
        for (int i = 0; i < zones.length; i++) {
            AdContainerView view = new AdContainerView(activity);
            root.addView(view);
            view.setTypeProviders(10000);
            // Clearing the log lets count below see only this slot's two ad requests.
            stubserver.StubServer.clearRequests();
            // Loaded twice: both of the server's answers wait on the main looper, so the slot's template
            // binds the second before the SDK answers the first request.
            view.loadAds(activity, new String[]{zones[i][0]}, null);
            view.loadAds(activity, new String[]{zones[i][0]}, null);
            // Polls up to 100 times at 20 ms, about 2 s, until both loads have reached the server,
            // then sleeps 500 ms more before waiting for the text.
            for (int n = 0; n < 100 && count("/msg/supplier/msgs") < 2; n++) Thread.sleep(20);
            Thread.sleep(500);
            String text = zones[i][1];
            await(() -> shows(view, text));
            // idle runs every queued main-looper task, so a late bind of either answer would
            // already have added its child before the count.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Exactly one child under the item root means that the two loads did not stack two ads
            // in one slot.
            assertEquals(1, ((ViewGroup) view.findViewById(roots[i])).getChildCount());
        }
    }

    /**
     * Puts one logged URI on each line, so the result can be searched by substring.
     */
    private static String requested() {
        StringBuilder all = new StringBuilder();
        stubserver.StubServer.requests().forEach(r -> all.append(r.uri).append('\n'));
        return all.toString();
    }

    /**
     * Maps each AdListener callback to an event name, which the tests compare in order.
     */
    private final AdListener showListener = new AdListener() {
        public void show() { events.add("show"); }
        public void success() { events.add("reward"); }
        public void fail() { events.add("fail"); }
        public void adClose() { events.add("close"); }
        public void complete() { events.add("complete"); }
        public void adClick() { events.add("click"); }
    };

    @Test
    public void rewardVideosOfEachKindLoadAndShow() throws Exception {
        GdtWrapper wrapper = new GdtWrapper(activity);
        wrapper.setRequestCode(7);
        // Zones are tried one at a time, with events cleared before each, so events.get(0) is that
        // zone's load result.
        for (String zone : new String[]{"2002", "2004", "2001", "2005"}) {
            events.clear();
            wrapper.loadAds(zone, new LoadCallback() {
                public void success(String ids) { events.add("loaded " + ids); }
                public void fail(int code) { events.add("fail " + code); }
            });
            // events fills as soon as either callback runs, so a failed load shows up as a wrong
            // first entry instead of a timeout.
            await(() -> !events.isEmpty());
            assertEquals("loaded " + zone, events.get(0));
            wrapper.showAd(zone, showListener);
            // For 2005, showAd starts FullScreenVideoActivity for a result, with the video URL as
            // an extra.
            if (zone.equals("2005")) {
                Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
                assertEquals(FullScreenVideoActivity.class.getName(), started.getComponent().getClassName());
                assertEquals("https://picture.example/ad/video_2005.mp4", started.getStringExtra(FullScreenVideoActivity.EXTRA_VIDEO_URL));
            } else {
                if (zone.equals("2001")) {
                    // Shown and started, GDT's video has not completed yet.
                    for (int i = 0; i < 50 && !events.contains("show"); i++) shadowOf(Looper.getMainLooper()).runOneTask();
                    shadowOf(Looper.getMainLooper()).runOneTask();
                    assertEquals(Arrays.asList("loaded 2001", "show"), events);
                }
                await(() -> events.contains("close"));
                // The full order for these videos is show, complete, reward, then close.
                assertEquals(Arrays.asList("loaded " + zone, "show", "complete", "reward", "close"), events);
            }
        }
        // Ids of several zones, and one the server has nothing for.
        events.clear();
        // The success string names only the zones that loaded, so 1004 drops out of it.
        wrapper.loadAds("2004,1004", new LoadCallback() {
            public void success(String ids) { events.add("loaded " + ids); }
            public void fail(int code) { events.add("fail " + code); }
        });
        await(() -> !events.isEmpty());
        assertEquals("loaded 2004", events.get(0));
        // Zones of two networks: the videos of both load. An ordered zone whose first ad has no reward
        // video (the feed SDK's) goes on to its KS video.
        events.clear();
        // One callback serves both loads, so the second result lands at index 1.
        LoadCallback loaded = new LoadCallback() {
            public void success(String ids) { events.add("loaded " + ids); }
            public void fail(int code) { events.add("fail " + code); }
        };
        wrapper.loadAds("2002,2004", loaded);
        await(() -> events.size() == 1);
        // Either order is accepted, since the two zones' loads complete independently.
        assertTrue(events.get(0), events.get(0).matches("loaded (2002,2004|2004,2002)"));
        wrapper.loadAds("19001", loaded);
        await(() -> events.size() == 2);
        assertEquals("loaded 19001", events.get(1));
    }

    @Test
    public void rewardLoadsFailWithTheirCodes() throws Exception {
        GdtWrapper wrapper = new GdtWrapper(activity);
        LoadCallback callback = new LoadCallback() {
            public void success(String ids) { events.add("loaded " + ids); }
            public void fail(int code) { events.add("fail " + code); }
        };
        // An empty id string fails at once, before any await.
        wrapper.loadAds("", callback);
        assertEquals(Arrays.asList("fail 3"), events);
        wrapper.loadAds("1004", callback);
        await(() -> events.size() == 2);
        KsAdSDK.setNoFill(true);
        wrapper.loadAds("2004", callback);
        await(() -> events.size() == 3);
        // The codes by cause: 3 for no ids, 1 for a zone the server has nothing for, and 2 when
        // the SDK has no fill.
        assertEquals(Arrays.asList("fail 3", "fail 1", "fail 2"), events);
        // A shown id that was not loaded reports nothing.
        wrapper.showAd("2004", showListener);
        assertEquals(3, events.size());
    }

    /**
     * The event names don't follow the method names: onAdShow logs "click", onAdHide logs "load"
     * and onAdSelected logs "shown", and the sequences below are written in these names.
     */
    private final AdStateListener splashListener = new AdStateListener() {
        public void onAdsLoaded() { events.add("loaded"); }
        public void onAdsUnavailable() { events.add("unavailable"); }
        public void onAdShow(AdData ad) { events.add("click"); }
        public void onAdHide() { events.add("load"); }
        public void onAdSelected(AdData ad) { events.add("shown"); }
        public void onAdDismissed() { events.add("dismissed"); }
        public void onAdCompleted() { events.add("completed"); }
    };

    /**
     * Builds a splash with plugins in this order: GDTSplashPlugin, PangolinSplashView at 1080 by
     * 1500, DefaultSplashPlugin, then the action plugin that logs finish and hide; the GDT
     * plugin's callback logs "ready". setContentView replaces the previous splash each time before
     * the zone is loaded.
     */
    private AdSplashView splash(String zone, TextView skip) {
        AdSplashView splash = new AdSplashView(activity);
        activity.setContentView(splash);
        splash.addPlugin(new GDTSplashPlugin(skip, () -> {
            events.add("ready");
            return Unit.INSTANCE;
        }));
        splash.addPlugin(new PangolinSplashView(1080, 1500));
        splash.addPlugin(new DefaultSplashPlugin());
        splash.addPlugin(new SplashActionPlugin(new SplashActionPlugin.Actions() {
            public void onFinish() { events.add("finish"); }
            public void onHide() { events.add("hide"); }
        }));
        splash.setIds(new String[]{zone});
        splash.setStateListener(splashListener);
        splash.load(activity);
        return splash;
    }

    @Test
    public void splashShowsSdkSplashAdsAndEndsWithoutOne() throws Exception {
        TextView skip = new TextView(activity);
        AdSplashView gdt = splash("2001", skip);
        await(() -> events.contains("shown"));
        assertTrue(shows(gdt, "GDT splash gdt2001"));
        assertEquals(View.VISIBLE, gdt.getVisibility());
        assertTrue(((GDTAdData) gdt.getCurrentAd()).isSelfRendered());
        gdt.getChildAt(0).performClick();
        // Clicking skip gives "ready" from the GDT plugin's callback, then "finish" from the
        // action plugin.
        skip.performClick();
        // Here "click" comes from onAdShow, which is logged after "shown".
        assertEquals(Arrays.asList("load", "completed", "loaded", "shown", "click", "ready", "finish"), events);

        // An own ad: its picture, shown at once; a tap is a click.
        events.clear();
        AdSplashView own = splash("1002", null);
        await(() -> events.contains("loaded"));
        own.getChildAt(0).performClick();
        // For an own ad, "shown" comes before "loaded", the reverse of the GDT splash order.
        assertEquals(Arrays.asList("load", "completed", "shown", "loaded", "click"), events);

        events.clear();
        AdSplashView pangolin = splash("2002", null);
        await(() -> events.contains("shown"));
        assertTrue(shows(pangolin, "Pangolin splash pangolin2002"));

        events.clear();
        // With TTVfSdk set to no fill, zone 2002 still reaches "loaded", then is dismissed, hidden
        // and finished, and leaves no child view.
        TTVfSdk.setNoFill(true);
        AdSplashView none = splash("2002", null);
        await(() -> events.contains("finish"));
        assertEquals(Arrays.asList("load", "completed", "loaded", "dismissed", "hide", "finish"), events);
        assertEquals(0, none.getChildCount());

        events.clear();
        // Zone 1004 has no ad, so onAdsUnavailable replaces "completed" and "loaded" before hide
        // and finish.
        splash("1004", null);
        await(() -> events.contains("finish"));
        assertEquals(Arrays.asList("load", "unavailable", "hide", "finish"), events);
    }
}
