/*
 * Robolectric test that RemoteConfig, initialised with a namespace, fetches that namespace from
 * the stub server and answers its keys.
 */
package com.dratetia.support.config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    @Test
    public void fetchesTheNamespaceAndAnswersItsKeys() throws Exception {
        StubServer.start();
        RemoteConfig config = RemoteConfig.getInstance();
        config.init(RuntimeEnvironment.getApplication(), "bdxiaoandroid");
        // The fetch finishes in the background, and a key reads as empty until then, so the test
        // polls up to 100 times, 100 ms apart.
        for (int i = 0; i < 100 && config.getString("schema_black_list").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("tmall,taobao", config.getString("schema_black_list"));
        // The two-argument form names the namespace explicitly. A missing key reads as an empty
        // string, not null.
        assertEquals("30", config.getString("bdxiaoandroid", "ad_splash_click"));
        assertEquals("", config.getString("no_such_key"));
    }
}
