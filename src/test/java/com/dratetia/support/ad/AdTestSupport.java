/*
 * Shared setup and polling helpers for the ad tests, built on StubServer's request log. setUp
 * starts the server, clears its recorded requests and initialises AdConfigHolder with only an
 * AdInfoParser, so tests that need more loaders call init again afterwards.
 */
package com.dratetia.support.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dratetia.support.ad.data.AdInfoParser;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The ad tests' setup as the app does it, and waiting on the main looper. */
public final class AdTestSupport {
    private AdTestSupport() {
    }

    public static Application setUp() throws Exception {
        StubServer.start();
        StubServer.clearRequests();
        Application app = RuntimeEnvironment.getApplication();
        AdConfigHolder.init(app, Collections.singletonList(new AdInfoParser()), null, null);
        return app;
    }

    /**
     * Runs up to 500 rounds, each advancing the main looper's clock 16 ms and sleeping 20 ms for
     * background threads, about 10 s of wall time; the final assertTrue fails the test if the
     * condition never held.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The requests the server got on a path. */
    public static long count(String path) {
        // Matches paths by prefix, so "/report/error" also counts any longer path that starts with
        // it.
        return StubServer.requests().stream().filter(r -> r.uri.getPath().startsWith(path)).count();
    }
}
