/*
 * Tests CLWebViewCache under Robolectric against the in-process StubServer. Each cache is built
 * for a context and a bare lifecycle owner, given a strategy that maps a page URL to a mode, and
 * told through onLoadUrl which page a WebView loads; only then is it asked to intercept
 * sub-resource requests. The stub server's request record tells network fetches apart from disk
 * hits. A listing of /proc/self/fd checks that no cache file stays open once the returned streams
 * are closed.
 */
package com.dratetia.support.webviewcache;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.dratetia.support.clutils.utils.IoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Stream;

import stubserver.StubServer;
import stubserver.WebEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CLWebViewCacheTest {
    /**
     * Builds a minimal GET request with a fixed Accept header, no redirect and no gesture, so
     * interceptRequest varies only on the URL and on whether it is for the main frame.
     */
    private static WebResourceRequest get(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.singletonMap("Accept", "*/*"); }
        };
    }

    /**
     * Counts the recorded requests for this path on h5.web.example; a caller that compares counts
     * subtracts a count taken earlier, so only requests made since then are counted.
     */
    private static long served(String path) {
        return StubServer.requests().stream().filter(r -> r.host.equals("h5.web.example") && r.uri.getPath().equals(path)).count();
    }

    /**
     * The registry is created here and no test code changes its state, so the cache gets a
     * lifecycle that the tests never drive.
     */
    private static CLWebViewCache newCache(Context context) {
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);
            public Lifecycle getLifecycle() { return registry; }
        };
        return new CLWebViewCache(context, owner);
    }

    /** The files under dir (but its journal) that this process holds open. */
    private static long openFiles(File dir) throws Exception {
        // The trailing separator keeps a sibling directory whose name only starts with the same
        // text from being counted.
        String prefix = dir.getCanonicalPath() + File.separator;
        // Each entry under /proc/self/fd is a symbolic link to what that descriptor refers to;
        // this directory exists on Linux, so the check depends on a Linux host.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.map(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString();
                } catch (Exception e) {
                    // A descriptor that closes between listing and reading, or whose link can't be
                    // read, maps to an empty string, which the prefix filter then drops.
                    return "";
                }
            }).filter(target -> target.startsWith(prefix) && !target.contains("journal")).count();
        }
    }

    @Test
    public void cachedPagesGetTheirResourcesFromTheServerOnceThenFromDisk() throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        CLWebViewCache cache = newCache(context);
        // The strategy gives 1 only when the page URL has cl_wcache=1 and 0 otherwise, so the
        // first load below runs with caching and the later load without the parameter runs without
        // it.
        cache.setCacheStrategy(url -> "1".equals(Uri.parse(url).getQueryParameter("cl_wcache")) ? 1 : 0);
        WebView view = new WebView(context);
        String script = "http://h5.web.example/app.js?v=2";
        long before = served("/app.js");

        // The page load is reported first; the assertions below show that the script requests
        // after it are handled under that page's strategy result of 1.
        cache.onLoadUrl(view, "http://h5.web.example/page.html?cl_wcache=1");
        WebResourceResponse fromServer = cache.interceptRequest(get(script, false));
        WebResourceResponse fromDisk = cache.interceptRequest(get(script, false));

        String body = StubServer.dataText("web/app.js");
        assertEquals(body, IoUtils.readString(fromServer.getData()));
        assertEquals(body, IoUtils.readString(fromDisk.getData()));
        // Both bodies equal the stub's file, yet the server got only one request for it since the
        // count was taken, so the second answer came from disk with the same MIME type and
        // headers.
        assertEquals(1, served("/app.js") - before);
        assertEquals("application/javascript", fromDisk.getMimeType());
        assertEquals(fromServer.getResponseHeaders(), fromDisk.getResponseHeaders());
        // A main-frame request returns null and is left to the WebView, even while caching is on.
        assertNull(cache.interceptRequest(get("http://h5.web.example/page.html", true)));

        // Without cl_wcache the strategy gives 0; the stylesheet request is not intercepted and
        // never reaches the stub server.
        cache.onLoadUrl(view, "http://h5.web.example/page.html");
        assertNull(cache.interceptRequest(get("http://h5.web.example/style.css", false)));
        assertEquals(0, served("/style.css"));
    }

    @Test
    public void aBodyCutShortIsFetchedAndCachedAgainAndNoCacheFileStaysOpen() throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        CLWebViewCache cache = newCache(context);
        // Every page gets strategy 1, so the truncated answer is the only thing that differs from
        // the first test.
        cache.setCacheStrategy(url -> 1);
        cache.onLoadUrl(new WebView(context), "http://h5.web.example/page.html");
        String script = "http://h5.web.example/app.js?v=cut";
        String body = StubServer.dataText("web/app.js");

        // The stub cuts its next answer short; the interception that gets it returns null, so the
        // broken body never reaches the WebView. The next request fetches the full body again and
        // the third is read back from the cache.
        WebEndpoints.cutNextAnswer();
        assertNull(cache.interceptRequest(get(script, false)));
        WebResourceResponse fromServer = cache.interceptRequest(get(script, false));
        assertEquals(body, IoUtils.readString(fromServer.getData()));
        WebResourceResponse fromDisk = cache.interceptRequest(get(script, false));
        assertEquals(body, IoUtils.readString(fromDisk.getData()));

        // Closing both streams must release every cache entry file, which the descriptor count
        // then checks.
        fromServer.getData().close();
        fromDisk.getData().close();
        File dir = new File(context.getCacheDir(), "clwebviewcache");
        assertTrue(dir.isDirectory());
        assertEquals(0, openFiles(dir));
    }
}
