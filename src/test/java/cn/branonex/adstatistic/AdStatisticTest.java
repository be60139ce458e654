/*
 * Runs the ad statistics against a stub server in one test that builds on its own state. A delayed
 * event is uploaded on the 30 s flush, and its reply updates the ad ids. Then an immediate upload
 * sends back the session header, a failed upload keeps its event, and two flushes race over that
 * kept event.
 */
package cn.branonex.adstatistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.branonex.adstatistic.db.AdEventDbUtils;
import cn.branonex.adstatistic.event.EventDispatcher;
import stubserver.StatisticEndpoints;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdStatisticTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storesUploadsSignedAndAppliesTheReplyConfig() throws Exception {
        // Started first, so every upload in the test reaches the stub.
        StubServer.start();
        // The app (CustomApplication) has initialised the statistics with its default ad ids.
        AdEventDbUtils db = AdEventDbUtils.getInstance(app);
        assertEquals("20300", EventDispatcher.INSTANCE.getSplashId());

        // Type 6 (the splash shown) waits for the 30 s flush; it carries the splash id.
        EventDispatcher.INSTANCE.submit("6");
        // Storing is asynchronous, so the test polls until the event is in the database.
        await(() -> db.count() == 1);
        assertEquals(0, StatisticEndpoints.events().size());
        // Advancing the main looper's clock by 30 s runs the delayed flush without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> db.count() == 0 && StatisticEndpoints.events().size() == 1
                && "20301".equals(EventDispatcher.INSTANCE.getSplashId()));
        JsonObject event = StatisticEndpoints.events().get(0);
        assertEquals("6", event.get("type").getAsString());
        assertEquals("20300", event.get("extra").getAsString());
        // The reply's config (day 1 falls in the first tier) sets the ad ids.
        assertEquals("20301", EventDispatcher.INSTANCE.getSplashId());
        assertEquals("20401", EventDispatcher.INSTANCE.getPopupId());

        // Type 10 uploads at once, sending back the session value of the last reply.
        StubServer.Recorded first = last();
        EventDispatcher.INSTANCE.submit("10");
        await(() -> StatisticEndpoints.events().size() == 2 && db.count() == 0);
        // The first request went out with no session value; its reply gave one, and the next
        // upload carries it.
        assertEquals(null, first.header("CL-Cake"));
        assertTrue(last().header("CL-Cake") != null);

        // A failed upload keeps the events.
        StatisticEndpoints.down = true;
        try {
            int sent = StubServer.requests().size();
            EventDispatcher.INSTANCE.submit("2");
            // Type 2 sends at once, so the test waits for that one extra request before checking
            // the store.
            await(() -> StubServer.requests().size() == sent + 1);
            // The pause leaves time for the store to change after the failed reply, before the
            // count is read.
            Thread.sleep(300);
            assertEquals(1, db.count());
        } finally {
            StatisticEndpoints.down = false;
        }
        // Two flushes at once send the kept event once.
        int received = StatisticEndpoints.events().size();
        EventDispatcher.INSTANCE.flush();
        EventDispatcher.INSTANCE.flush();
        await(() -> db.count() == 0);
        // The pause lets a second upload arrive if there is one; exactly one new event means the
        // two flushes did not both send it.
        Thread.sleep(300);
        assertEquals(received + 1, StatisticEndpoints.events().size());
    }

    private static StubServer.Recorded last() {
        List<StubServer.Recorded> requests = StubServer.requests();
        return requests.get(requests.size() - 1);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 s, then asserts once more so a timeout fails
        // the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
