package com.dratetia.support.push;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.dratetia.support.push.api.PushEvent;
import com.dratetia.support.push.api.PushListener;
import com.dratetia.support.push.api.PushMessage;
import com.dratetia.support.push.implementation.base.JiGuangPushReceiverV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

import cn.branonex.analytics.AnalyticsAgent;
import cn.jpush.android.api.JPushInterface;

import org.cocos2dx.javascript.extra.LauncherHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushManager2Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private final PushListener listener = new PushListener() {
        public void onMessage(PushEvent message) {
            heard.add("message");
        }

        public void onNotification(PushMessage message) {
            heard.add("notification " + message.getContent() + " " + message.getExtras());
        }

        public void onNotificationClick(PushMessage message) {
            heard.add("click " + message.getContent());
        }

        public void onResult(int code, String message) {
            heard.add(code + " " + message);
        }
    };

    @Test
    public void theAppRegistersWithJPushAndItsListenerGetsMessagesAndOpensTheApp() {
        // CustomApplication has initialised push; a maker without a channel of its own gets JPush.
        shadowOf(Looper.getMainLooper()).idle();
        String id = PushManager2.getInstance().getRegistrationId(app);
        assertFalse(id.isEmpty());
        assertEquals(5, PushManager2.getInstance().getChannelType());
        assertTrue(AnalyticsAgent.events().contains("push_token:5|" + id));

        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_ALERT, "hello").putExtra(JPushInterface.EXTRA_EXTRA, "{\"page\":\"7\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AnalyticsAgent.events().contains("push_notification:hello"));

        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_ALERT, "hello").putExtra(JPushInterface.EXTRA_EXTRA, "{\"page\":\"7\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("org.cocos2dx.javascript.StartPageActivity", opened.getComponent().getClassName());
        assertTrue(LauncherHelper.isFrom(opened, LauncherHelper.FROM_PUSH));
        assertEquals("7", opened.getStringExtra("page"));
    }

    @Test
    public void oppoRegistersWithHeytapAndTurnsJPushOff() {
        ShadowBuild.setManufacturer("OPPO");
        PackageInfo service = new PackageInfo();
        service.packageName = "com.heytap.mcs";
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = service.packageName;
        shadowOf(app.getPackageManager()).installPackage(service);
        Bundle meta = new Bundle();
        meta.putString("OPPO_ACCESS_KEY", "key");
        meta.putString("OPPO_ACCESS_SECRET", "secret");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;

        PushManager2.getInstance().init(app, listener);
        assertEquals(6, PushManager2.getInstance().getChannelType());
        assertEquals("[6 " + PushManager2.getInstance().getRegistrationId(app) + "]", heard.toString());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, JiGuangPushReceiverV2.class)));
    }
}
