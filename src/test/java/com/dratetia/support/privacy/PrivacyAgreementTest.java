/*
 * Robolectric test that the login protocol text carries two links, and that a click on the second
 * opens the in-app browser activity.
 */
package com.dratetia.support.privacy;

import android.app.Application;
import android.content.Intent;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAgreementTest {
    @Test
    public void protocolLinkOpensTheInAppBrowserThroughCourier() {
        Application app = RuntimeEnvironment.getApplication();
        Spannable text = PrivacyAgreement.buildLoginProtocolText(app);
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        // The second link is clicked. Its URL must reach the started activity unchanged as
        // news_url, with extra_type 1.
        assertEquals(2, links.length);
        links[1].onClick(new View(app));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("org.cocos2dx.javascript.web.CommonBrowserActivity", started.getComponent().getClassName());
        assertEquals(links[1].getURL(), started.getStringExtra("news_url"));
        assertEquals(1, started.getIntExtra("extra_type", 0));
    }
}
