/*
 * Robolectric tests for PushManager2: which push channel it picks for each device maker, the
 * registration id it reports, and how JPush broadcasts reach the app. The first test relies on the
 * push setup done at app start and sends the broadcasts to the app's own package. The others fake
 * a maker through ShadowBuild, installing a service package first where one is needed, and then
 * run init again with the callback the manager already holds. Results are read from the channel
 * type, the registration id and the events AnalyticsAgent records.
 */
package com.dratetia.support.push;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dratetia.support.push.implementation.base.JiGuangPushReceiverV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import cn.branonex.analytics.AnalyticsAgent;
import cn.jpush.android.api.JPushInterface;

import org.cocos2dx.javascript.extra.LauncherHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushManager2Test {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theAppRegistersWithJPushAndItsListenerGetsMessagesAndOpensTheApp() {
        // CustomApplication has initialised push; a maker without a channel of its own gets JPush.
        shadowOf(Looper.getMainLooper()).idle();
        String id = PushManager2.getInstance().getRegistrationId(app);
        assertFalse(id.isEmpty());
        assertEquals(5, PushManager2.getInstance().getChannelType());
        // The token is reported to analytics as "push_token:" followed by the channel type, a '|'
        // and the id.
        assertTrue(AnalyticsAgent.events().contains("push_token:5|" + id));

        // Each broadcast is limited to the app's package. The idle below delivers these broadcasts
        // to its receivers.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "sync"));
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_ALERT, "hello").putExtra(JPushInterface.EXTRA_EXTRA, "{\"page\":\"7\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AnalyticsAgent.events().contains("push_message:sync"));
        assertTrue(AnalyticsAgent.events().contains("push_notification:hello"));

        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_ALERT, "hello").putExtra(JPushInterface.EXTRA_EXTRA, "{\"page\":\"7\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the notification starts the launch activity marked as coming from push. It
        // carries the page value taken from the extras JSON.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("org.cocos2dx.javascript.StartPageActivity", opened.getComponent().getClassName());
        assertTrue(LauncherHelper.isFrom(opened, LauncherHelper.FROM_PUSH));
        assertEquals("7", opened.getStringExtra("page"));
    }

    @Test
    public void oppoRegistersWithTheManifestsKeysReportsToTheAppAndTurnsJPushOff() {
        // The service package is installed before init. The test then expects channel type 6.
        install("com.heytap.mcs", 1);
        initOn("OPPO");
        assertEquals(6, PushManager2.getInstance().getChannelType());
        assertTrue(AnalyticsAgent.events().contains("push_token:6|" + PushManager2.getInstance().getRegistrationId(app)));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Registering on this channel creates these two notification channels and disables the
        // JPush receiver component.
        assertNotNull(notifications.getNotificationChannel("oppo_default"));
        assertNotNull(notifications.getNotificationChannel("oppo_personal"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, JiGuangPushReceiverV2.class)));
    }

    @Test
    public void xiaomiHuaweiAndMeizuRegisterWithTheManifestsKeys() throws InterruptedException {
        initOn("Xiaomi");
        assertEquals(2, PushManager2.getInstance().getChannelType());
        // The test checks only that an id exists, not its value.
        assertNotNull(PushManager2.getInstance().getRegistrationId(app));

        // The service package is installed with this version code before init, and the test
        // expects channel type 3.
        install("com.huawei.hwid", 60000000);
        initOn("HUAWEI");
        assertEquals(3, PushManager2.getInstance().getChannelType());
        // HMS's token is asked for on a thread of its own.
        for (int i = 0; i < 100 && PushManager2.getInstance().getRegistrationId(app) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(PushManager2.getInstance().getRegistrationId(app));

        // Set before initOn, so init sees this fingerprint together with the maker name.
        ShadowBuild.setFingerprint("meizu/meizu_18/m181Q:11/RKQ1.200826.002/1628:user/release-keys Flyme");
        initOn("Meizu");
        assertEquals(8, PushManager2.getInstance().getChannelType());
        assertNotNull(PushManager2.getInstance().getRegistrationId(app));
    }

    /** The app's push setup again, with the listener that CustomApplication gave it, on a phone of this maker. */
    private void initOn(String manufacturer) {
        ShadowBuild.setManufacturer(manufacturer);
        // Passes back the callback the manager already holds, so only the maker changes between
        // runs.
        PushManager2.getInstance().init(app, PushManager2.getInstance().getCallback());
    }

    private void install(String packageName, int versionCode) {
        // A minimal package entry with name, version code and application info, enough for the
        // package manager to list the package as installed.
        PackageInfo service = new PackageInfo();
        service.packageName = packageName;
        service.versionCode = versionCode;
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(service);
    }
}
