/*
 * Exercises the ad loading core against StubServer: zone loads through AdConfigHolder.AdSdkHolder,
 * ResourceManager's preloaded files and MD5 checks, the two load strategies, GDT click resolution,
 * URL reporting and screenshot upload. Each test first calls AdTestSupport.setUp, which starts the
 * server and clears its request log. Observer callbacks are collected in results, where a load
 * appends its ads or one "failed" or "empty" marker. Loads finish asynchronously, so the tests
 * wait on results.size() reaching the next count before reading an entry.
 */
package com.dratetia.support.ad;

import static com.dratetia.support.ad.AdTestSupport.await;
import static com.dratetia.support.ad.AdTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import cn.branonex.analytics.AnalyticsAgent;

import com.dratetia.support.ad.api.AdCallback;
import com.dratetia.support.ad.api.AdUrlReporter;
import com.dratetia.support.ad.cache.ResourceManager;
import com.dratetia.support.ad.data.AdData;
import com.dratetia.support.ad.data.CLAdData;
import com.dratetia.support.ad.data.PreLoadData;
import com.dratetia.support.ad.load.LoadObserver;
import com.dratetia.support.ad.load.LoadStrategy;
import com.dratetia.support.ad.model.GDTOpenUrlData;
import com.dratetia.support.ad.utils.GdtUrlHelper;
import com.dratetia.support.ad.utils.ScreenshotUploader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdCoreTest {

    /**
     * A copy-on-write list, because observer callbacks may arrive off the test thread while await
     * polls the list.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    /**
     * Each outcome appends to results: a success adds every ad it got, while failure and empty
     * each add one marker string, so counting entries tells when a load has ended.
     */
    private final LoadObserver observer = new LoadObserver() {
        @Override
        public void onLoadSuccessful(List<? extends AdData> ad) {
            results.addAll(ad);
        }

        @Override
        public void onLoadFailed(String[] ids, String message, Throwable throwable) {
            results.add("failed");
        }

        @Override
        public void onLoadEmpty() {
            results.add("empty");
        }
    };

    /**
     * Paths other than /msg/supplier/msgs are dropped first, so a resource download logged after
     * the ad request is never taken as the latest request.
     */
    private String lastPreloadedKeys() {
        List<StubServer.Recorded> asks = StubServer.requests();
        asks.removeIf(r -> !r.uri.getPath().equals("/msg/supplier/msgs"));
        return StubServer.query(asks.get(asks.size() - 1)).get("preloadedKeys");
    }

    @Test
    public void preloadsResourcesChecksIndexesAndReportsTheirKeys() throws Exception {
        AdTestSupport.setUp();
        AdConfigHolder.AdSdkHolder.load(new String[]{"1001"}, observer, LoadStrategy.ContainerTask.INSTANCE, false);
        await(() -> results.size() == 1);
        CLAdData ad = (CLAdData) results.get(0);
        assertEquals("https://picture.example/ad/banner_1001.png", ad.getImageUrl());
        // Nothing was preloaded before this first request, so the key list it sent is empty.
        assertEquals("", lastPreloadedKeys());
        // The reply's preload item is downloaded, its MD5 checked and indexed by key.
        await(() -> ResourceManager.INSTANCE.findByKey("res1001") != null);
        PreLoadData resource = ResourceManager.INSTANCE.findByKey("res1001");
        // The indexed row points at a real file on disk, not only a database entry.
        assertTrue(new File(resource.getPath()).isFile());
        // getZoneIds holds the zone that the resource came with, which loadPreloadedKeys matches
        // against below.
        assertEquals("1001", resource.getZoneIds());
        // Zone ids match whole, and a resource that several ids match is listed once.
        assertEquals("", ResourceManager.INSTANCE.loadPreloadedKeys("100"));
        assertEquals("res1001", ResourceManager.INSTANCE.loadPreloadedKeys("1001", "1001"));

        // The next request reports it as preloaded, and the server leaves it out.
        AdConfigHolder.AdSdkHolder.load(new String[]{"1001"}, observer, LoadStrategy.ContainerTask.INSTANCE, false);
        await(() -> results.size() == 2);
        // The key now appears in the query of the request sent by the second load.
        assertEquals("res1001", lastPreloadedKeys());

        // A changed file fails the check: it is dropped with its row, not reported, and fetched again.
        try (FileWriter out = new FileWriter(resource.getPath())) {
            out.write("changed");
        }
        AdConfigHolder.AdSdkHolder.load(new String[]{"1001"}, observer, LoadStrategy.ContainerTask.INSTANCE, false);
        await(() -> results.size() == 3);
        assertEquals("", lastPreloadedKeys());
        // A length above 7 means the file no longer holds "changed", so it was downloaded again to
        // the same path.
        await(() -> ResourceManager.INSTANCE.findByKey("res1001") != null && new File(resource.getPath()).length() > 7);
    }

    @Test
    public void cacheStrategiesAndAnEmptyZone() throws Exception {
        AdTestSupport.setUp();
        // An unknown zone: the server has no ad for it.
        AdConfigHolder.AdSdkHolder.load(new String[]{"1004"}, observer, LoadStrategy.ContainerTask.INSTANCE, false);
        await(() -> results.size() == 1);
        assertEquals("empty", results.get(0));
        // A zone whose image can't be had fails.
        AdConfigHolder.AdSdkHolder.load(new String[]{"1003"}, observer, LoadStrategy.ContainerTask.INSTANCE, false);
        await(() -> results.size() == 2);
        assertEquals("failed", results.get(1));
        // Cache first: a cached zone is answered at once and only the missing one is asked for.
        AdConfigHolder.AdSdkHolder.load(new String[]{"1002"}, observer, LoadStrategy.ContainerTask.INSTANCE, false);
        await(() -> results.size() == 3);
        // Clearing the log after the 1002 load ends means that requests().get(0) below is the
        // request sent by the next load.
        StubServer.clearRequests();
        AdConfigHolder.AdSdkHolder.load(new String[]{"1002", "1004"}, observer, LoadStrategy.ExternalTask.INSTANCE, true);
        // results grows from 3 to 5, one entry for each zone: the cached ad for 1002 and "empty"
        // for 1004.
        await(() -> results.size() == 5);
        assertEquals("1002", ((AdData) results.get(3)).getSourceId());
        assertEquals("empty", results.get(4));
        // Only 1004 appears in zoneIds, which shows that 1002 was not asked for again.
        assertEquals("1004", StubServer.query(StubServer.requests().get(0)).get("zoneIds"));
    }

    @Test
    public void resolvesGdtClicksAndReportsUrlsAndScreenshots() throws Exception {
        Application app = AdTestSupport.setUp();
        GDTOpenUrlData[] landing = new GDTOpenUrlData[1];
        // parseGdtUrl answers through the callback; landing is a one-element array so the
        // anonymous class can store the result, and await polls it because the answer comes later.
        GdtUrlHelper.parseGdtUrl("https://c.gdt.example/gdt_mclick.fcg?aid=77", new AdCallback() {
            @Override
            public void onSuccess(GDTOpenUrlData data) {
                landing[0] = data;
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        });
        await(() -> landing[0] != null);
        assertEquals("https://picture.example/ad/page_1001.html", landing[0].getDownloadUrl());

        // run() is called directly, so the report is sent on the test thread before count reads
        // the log.
        new AdUrlReporter("https://msg.adhost.example/report/error?zone=1001", null).run();
        assertEquals(1, count("/report/error"));
        // A URL without a scheme is not requested; an analytics event records it instead, with the
        // start of the URL as its value.
        new AdUrlReporter("msg.adhost.example/report/error?zone=1001", null).run();
        assertTrue(AnalyticsAgent.events().contains("clmsg_report_error_url:msg.adhost.example/r"));

        View splash = new View(app);
        // Layout gives the view a 40 by 20 area to capture.
        splash.layout(0, 0, 40, 20);
        ScreenshotUploader.INSTANCE.saveViewScreenshot(splash, 80);
        // screenshotFile is private, so it is read through reflection; get(null) reads it as a
        // static field.
        java.lang.reflect.Field saved = ScreenshotUploader.class.getDeclaredField("screenshotFile");
        saved.setAccessible(true);
        // The lambda wraps IllegalAccessException because BooleanSupplier cannot throw a checked
        // exception.
        await(() -> {
            try {
                return saved.get(null) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("splash_temp.jpg", ((File) saved.get(null)).getName());
        // The upload is asynchronous, so the test waits for the /adapi/screen request to arrive
        // rather than checking at once.
        ScreenshotUploader.INSTANCE.upload("1001", "pos9");
        await(() -> count("/adapi/screen") == 1);
        StubServer.Recorded report = StubServer.requests().stream().filter(r -> r.uri.getPath().equals("/adapi/screen")).findFirst().get();
        // zoneIds and sdkExt carry upload's two arguments, and imageURL carries the path of the
        // uploaded picture.
        Map<String, String> form = StubServer.form(report.bodyText());
        assertEquals("1001", form.get("zoneIds"));
        assertEquals("pos9", form.get("sdkExt"));
        assertTrue(form.get("imageURL").startsWith("upload/"));
    }
}
