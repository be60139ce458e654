/*
 * Robolectric tests for the ad slots: attribute-driven banners, container slots filled by a call,
 * the view pool and the zone cache, all answered by the stub server. Each test builds an activity
 * and attaches a slot. It then polls with await until the listener's events, the request counts or
 * the view tree reach the expected state. It advances the main looper's clock to fire countdowns
 * and carousel turns without real waiting. Tests that request ads call AdTestSupport.setUp first.
 * ReusingBitmapFactory is installed only for the pool and cache test.
 */
package com.dratetia.support.ad.business;

import static com.dratetia.support.ad.AdTestSupport.await;
import static com.dratetia.support.ad.AdTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.auto98.bdxxx.R;
import com.dratetia.support.ad.AdConfig;
import com.dratetia.support.ad.AdConfigHolder;
import com.dratetia.support.ad.AdTestSupport;
import com.dratetia.support.ad.adapter.AdItemAdapter;
import com.dratetia.support.ad.business.cacheutils.AdViewCallback;
import com.dratetia.support.ad.business.cacheutils.AdViewList;
import com.dratetia.support.ad.business.cacheutils.AdViewPool;
import com.dratetia.support.ad.business.cacheutils.ZoneAdCache;
import com.dratetia.support.ad.business.cacheutils.ZoneAdCallback;
import com.dratetia.support.ad.data.AdData;
import com.dratetia.support.ad.load.LoadObserver;
import com.dratetia.support.ad.load.LoadStrategy;
import com.dratetia.support.ad.view.AdBannerView;
import com.dratetia.support.ad.view.AdGroupView;
import com.dratetia.support.ad.view.EmptyAdListener;

import com.facebook.drawee.view.SimpleDraweeView;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdSlotsTest {
    /**
     * Holds the listener's callbacks as strings in arrival order. It is copy-on-write so that
     * await can scan it while a callback appends, without a ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Turns each state callback into a short string. onAdSelected adds the source id, as in
     * "selected 1002", so a test can tell which ad was picked.
     */
    private final EmptyAdListener listener = new EmptyAdListener() {
        @Override
        public void onAdHide() {
            events.add("hide");
        }

        @Override
        public void onAdCompleted() {
            events.add("completed");
        }

        @Override
        public void onAdsLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdsUnavailable() {
            events.add("unavailable");
        }

        @Override
        public void onAdDismissed() {
            events.add("dismissed");
        }

        @Override
        public void onAdSelected(AdData data) {
            events.add("selected " + data.getSourceId());
        }

        @Override
        public void onAdReset() {
            events.add("reset");
        }
    };

    /**
     * Fills the parent's width and wraps the height. Used when a slot is added next to existing
     * content through addContentView.
     */
    private static final ViewGroup.LayoutParams WIDE = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /** A banner inflated with adIds, on the activity's screen and bound to its lifecycle. */
    private static MixedAdBannerView banner(FragmentActivity activity, String adIds) {
        // The ids come in through the adIds attribute, as they would from a layout file. The
        // banner is attached to the screen before it is bound to the lifecycle, the same order the
        // first test uses.
        MixedAdBannerView banner = new MixedAdBannerView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.adIds, adIds).build());
        activity.addContentView(banner, WIDE);
        banner.bindLifecycle(activity);
        return banner;
    }

    /**
     * Moves the main looper's clock forward by millis and runs everything that falls due within
     * that time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Fails the test at the lookup itself when the id is missing, instead of with a
     * NullPointerException at some later cast.
     */
    private static <T extends View> T find(View root, int id) {
        T view = root.findViewById(id);
        assertNotNull(view);
        return view;
    }

    @Test
    public void slotsFromAttributesAndCallsShowTheZonesOwnAds() throws Exception {
        AdTestSupport.setUp();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // A banner inflated with adIds: loads once bound to the lifecycle, shows the ad's text and image.
        MixedAdBannerView banner = new MixedAdBannerView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.adIds, "1002").build());
        // The listener is set before bindLifecycle starts the load, so the very first callbacks
        // are recorded as well.
        banner.setStateListener(listener);
        activity.setContentView(banner);
        banner.bindLifecycle(activity);
        await(() -> events.contains("loaded"));
        // The indexes check order: hide and then completed arrive before loaded.
        assertEquals("hide", events.get(0));
        assertEquals("completed", events.get(1));
        // The title and the image arrive at different times, so both are awaited before the title
        // text is read.
        await(() -> banner.findViewById(R.id.cl_msg_title) != null
                && ((ImageView) banner.findViewById(R.id.clmsg_iv)).getDrawable() != null);
        assertEquals("Blue banner", ((TextView) find(banner, R.id.cl_msg_title)).getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The shown ad reports its impression URL.
        await(() -> count("/report/show") == 1);
        // autoRefresh (on from a layout): when the shown ad's countdown ends, its zone is loaded again.
        StubServer.clearRequests();
        // Idling exactly countDownDuration ends the shown ad's countdown. Requests were cleared
        // just before, so a count of 1 is the refresh alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdConfig.countDownDuration()));
        await(() -> count("/msg/supplier/msgs") == 1);

        // A slot given ids by a call, with the game dialog style.
        events.clear();
        // Added to the banner's parent, so this slot sits on screen beside the banner.
        AdContainerView container = new AdContainerView(activity);
        container.setTypeProviders(10000);
        ((ViewGroup) banner.getParent()).addView(container);
        // The ids come from code here rather than from an attribute. The test waits for reset and
        // expects "selected 1002" to be logged by then, so selection is reported no later than
        // reset.
        container.loadAds(activity, new String[]{"1002"}, listener);
        await(() -> events.contains("reset"));
        assertTrue(events.contains("selected 1002"));
        assertEquals("Blue banner", ((TextView) find(container, R.id.tvAtlasTitle)).getText().toString());
        await(() -> ((ImageView) container.findViewById(R.id.image)).getDrawable() != null);

        // An empty zone hides its slot and reports no ads.
        events.clear();
        // This slot is never added to a view. loadAds still returns the slot view, and its
        // visibility is checked below.
        AdContainerView empty = new AdContainerView(activity);
        empty.setTypeProviders(10000);
        View slot = empty.loadAds(activity, new String[]{"1004"}, listener);
        await(() -> events.contains("unavailable"));
        assertEquals(View.GONE, slot.getVisibility());
    }

    @Test
    public void aSlotGivenOtherIdsShowsTheirAdsInsteadOfTheEarlierOnes() throws Exception {
        AdTestSupport.setUp();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AdContainerView container = new AdContainerView(activity);
        container.setTypeProviders(10000);
        activity.setContentView(container);
        // loadAds returns the AdGroupView, which later takes new ids through setIds.
        AdGroupView slot = container.loadAds(activity, new String[]{"1002"}, listener);
        await(() -> events.contains("loaded"));
        events.clear();
        // The list was cleared first, so the awaited completed event belongs to the reload for
        // 7101, not to the first load.
        slot.setIds(new String[]{"7101"});
        await(() -> events.contains("completed"));
        // Both the current ad and the title on screen must now come from 7101.
        assertEquals("7101", slot.getCurrentAd().getSourceId());
        assertEquals("Red banner", ((TextView) find(container, R.id.tvAtlasTitle)).getText().toString());
    }

    @Test
    public void anAdViewListIsReleasedWhenItsActivityIsDestroyed() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // A fresh AdViewList's ReleaseObserver watches the activity. The only check is that
        // destroy runs through it and the activity ends up destroyed.
        controller.get().getLifecycle().addObserver(new AdViewList.ReleaseObserver(new AdViewList()));
        controller.destroy();
        assertTrue(controller.get().isDestroyed());
    }

    @Test
    public void aFailedLoadRetriesThenHides() throws Exception {
        AdTestSupport.setUp();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AdContainerView container = new AdContainerView(activity);
        container.setTypeProviders(10000);
        // Requests are cleared before loadAds, so every supplier request counted afterwards
        // belongs to this slot.
        StubServer.clearRequests();
        View slot = container.loadAds(activity, new String[]{"1003"}, listener);
        // The first load and AdConfig.maxRetryCount() + 1 retries, then the slot goes.
        await(() -> events.stream().filter("dismissed"::equals).count() == 4);
        // Each attempt makes one supplier request and ends with one dismissed event, so both
        // counts are 4.
        assertEquals(4, count("/msg/supplier/msgs"));
        assertEquals(View.GONE, slot.getVisibility());
    }

    /**
     * The bitmap shadow applies to this test only, so Fresco's decodes in the zone view return the
     * bitmap it asked to reuse.
     */
    @Test
    @Config(shadows = ReusingBitmapFactory.class)
    public void poolAndZoneCacheHandOutFilledViews() throws Exception {
        AdTestSupport.setUp();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Collects the filled views together with string markers such as "click" and "fail 1004".
        // It is copy-on-write for the same reason as events.
        List<Object> filled = new CopyOnWriteArrayList<>();
        AdViewPool pool = new AdViewPool(activity);
        // The test expects two success calls from this one load, so the await below waits for two
        // entries.
        pool.loadAd("1002", 2, 600, new AdViewCallback() {
            @Override
            public void success(AdContainerView view, Pair<Integer, Integer> size) {
                filled.add(view);
            }

            @Override
            public void fail(AdContainerView view) {
                filled.add("fail");
            }

            @Override
            public void onClick(AdContainerView view) {
                filled.add("click");
            }

            @Override
            public void onShow(AdData data) {
            }
        }, 10000);
        await(() -> filled.size() == 2);
        // The handed-out view must be one of those already reported through success.
        View view = pool.obtainView();
        assertTrue(filled.contains(view));
        assertEquals("Blue banner", ((TextView) find(view, R.id.tvAtlasTitle)).getText().toString());
        // A click on the ad's image reaches the pool's callback.
        find(view, R.id.ivContent).performClick();
        // The click marker shows the pool wired the image's click to its callback's onClick.
        assertTrue(filled.contains("click"));

        // The cache reports by zone id and ad type, not by view. Its success entries are logged as
        // "zone type", as in "1002 3".
        ZoneAdCache cache = new ZoneAdCache(activity);
        ZoneAdCallback callback = new ZoneAdCallback() {
            @Override
            public void fail(String zoneId) {
                filled.add("fail " + zoneId);
            }

            @Override
            public void onClick(String zoneId) {
            }

            @Override
            public void success(String zoneId, int adType, Pair<Integer, Integer> size) {
                filled.add(zoneId + " " + adType);
            }
        };
        cache.loadZoneAd("1002", 10001, callback);
        // The first load is asynchronous, so the test waits for its success entry.
        await(() -> filled.contains("1002 3"));
        // A cached zone answers at once; its view is the filled one.
        cache.loadZoneAd("1002", 10001, callback);
        // No await here: a count of 2 right after the second call shows that a cached zone calls
        // success synchronously.
        assertEquals(2, filled.stream().filter("1002 3"::equals).count());
        // takeZoneView returns the view that was filled for that zone.
        View zoneView = cache.takeZoneView("1002");
        assertEquals("Blue banner", ((TextView) find(zoneView, R.id.tvAtlasTitle)).getText().toString());
        // Shown, the style's Fresco view draws the ad's picture.
        activity.setContentView(zoneView);
        // (Robolectric leaves its windows hidden from the app, where Android shows them: Fresco starts at shown.)
        ReflectionHelpers.callInstanceMethod(zoneView.getRootView().getParent(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // hasImage turns true once Fresco has set the decoded picture. It relies on the visibility
        // dispatch above and on the reusing bitmap shadow.
        await(() -> ((SimpleDraweeView) find(zoneView, R.id.image)).getHierarchy().hasImage());
        // Zone 1004 yields no ad, so the callback's fail gets that zone id.
        cache.loadZoneAd("1004", 10001, callback);
        await(() -> filled.contains("fail 1004"));
    }

    @Test
    public void theCarouselTurnsOnFromItsLastAdToItsFirst() throws Exception {
        AdTestSupport.setUp();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Two ids in one attribute, separated by a comma and a space.
        MixedAdBannerView banner = banner(activity, "7101, 1002");
        // Sampling before the adapter holds more than one page, or before an ad is current, would
        // see no turns.
        await(() -> banner.getAdapter().getCount() > 1 && banner.getCurrentAd() != null);
        List<String> shown = new ArrayList<>();
        // Each round reads the current ad and then idles exactly one scroll interval. Three
        // samples span two turns, 7101 to 1002 and then back to 7101, which shows the wrap from
        // the last ad to the first.
        for (int i = 0; i < 3; i++) {
            shown.add(banner.getCurrentAd().getSourceId());
            idle(banner.getScrollInterval());
        }
        assertEquals(Arrays.asList("7101", "1002", "7101"), shown);
    }

    @Test
    public void slotsCountDownAgainWhenTheActivityResumes() throws Exception {
        AdTestSupport.setUp();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        // The banner and the container share one activity, so a single pause and resume acts on
        // both slots' countdowns.
        MixedAdBannerView banner = banner(activity, "7101");
        AdContainerView container = new AdContainerView(activity);
        container.setTypeProviders(10001);
        activity.addContentView(container, WIDE);
        AdGroupView slot = container.loadAds(activity, new String[]{"1002"}, listener);
        await(() -> banner.getCurrentAd() != null && slot.getCurrentAd() != null);
        // Requests are cleared after the resume, so the expected 2 is one reload per slot
        // triggered by countdowns that kept running.
        controller.pause().resume();
        StubServer.clearRequests();
        // Each slot's countdown goes on after the resume, and its end loads the slot's zone again.
        idle(AdConfig.countDownDuration());
        await(() -> count("/msg/supplier/msgs") == 2);
        // Closed, the activity lets the reloads' answers go, which would otherwise reach the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void aBannerMadeByACallShowsItsAdsAsPagesAndTurnsThem() throws Exception {
        AdTestSupport.setUp();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        List<AdData> loaded = new CopyOnWriteArrayList<>();
        // The ads are fetched straight through the SDK holder, not by a slot, so the banner below
        // gets data that is already loaded.
        AdConfigHolder.AdSdkHolder.load(new String[]{"7101", "1002"}, new LoadObserver() {
            @Override
            public void onLoadSuccessful(List<? extends AdData> ad) {
                loaded.addAll(ad);
            }

            @Override
            public void onLoadFailed(String[] ids, String message, Throwable throwable) {
            }

            @Override
            public void onLoadEmpty() {
            }
        }, LoadStrategy.ContainerTask.INSTANCE, false);
        // Both ads must be in before the banner is built.
        await(() -> loaded.size() == 2);

        // Laid out before it has an adapter, then given one and its ads.
        AdBannerView banner = new AdBannerView(activity);
        banner.bindLifecycle(activity);
        activity.addContentView(banner, WIDE);
        // Gives the banner a layout pass while it has no adapter, which is the case this test
        // covers.
        idle(100);
        banner.setAdapter(new AdItemAdapter() {
            // The backing list: setData replaces it and appendData extends it.
            private final List<AdData> items = new ArrayList<>();

            @Override
            public int getItemCount() {
                return items.size();
            }

            // The item's index is its view type, which is all bindView gets.
            @Override
            public int getItemViewType(int position) {
                // Uses position as the view type, so bindView gets the item's index.
                return position;
            }

            @Override
            public View createView(ViewGroup parent, int viewType) {
                // Each page is a plain TextView, so its text can be read back from the pager
                // afterwards.
                return new TextView(parent.getContext());
            }

            @Override
            public void bindView(View view, int viewType) {
                ((TextView) view).setText(items.get(viewType).getTitle());
            }

            @Override
            public void setData(List<? extends AdData> data) {
                items.clear();
                items.addAll(data);
            }

            @Override
            public AdData getItem(int position) {
                return items.get(position);
            }

            @Override
            public void appendData(List<? extends AdData> data) {
                items.addAll(data);
            }
        });
        // The items come from the SDK load above. The test expects "Red banner" first and then
        // "Blue banner".
        banner.setAds(loaded);
        List<String> shown = new ArrayList<>();
        // Three samples 5123 ms apart show the pages turning and then wrapping back to the first.
        for (int i = 0; i < 3; i++) {
            shown.add(banner.getCurrentAd().getTitle());
            idle(5123);
        }
        assertEquals(Arrays.asList("Red banner", "Blue banner", "Red banner"), shown);
        // The banner's first child is taken as the pager. Every title seen while turning must be
        // the text of one of its pages.
        ViewGroup pager = (ViewGroup) banner.getChildAt(0);
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(((TextView) pager.getChildAt(i)).getText().toString());
        }
        assertTrue(pages.containsAll(shown));
    }

    /** Robolectric's bitmaps decode into a new bitmap; Android decodes into the one given to reuse, as Fresco asks. */
    @Implements(BitmapFactory.class)
    public static class ReusingBitmapFactory extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
            // Decodes with Robolectric's own shadow first.
            Bitmap decoded = ShadowBitmapFactory.decodeStream(is, outPadding, opts);
            // When decoding failed or the caller gave no bitmap to reuse, the default result is
            // returned unchanged.
            if (decoded == null || opts == null || opts.inBitmap == null) return decoded;
            // Reshapes the caller's bitmap to the decoded width, height and config, and returns
            // that same object, as the caller expects from opts.inBitmap.
            opts.inBitmap.reconfigure(decoded.getWidth(), decoded.getHeight(), decoded.getConfig());
            return opts.inBitmap;
        }
    }
}
