/*
 * The setup runs once per process before any component, in a fixed order. The host cipher comes
 * from string resources, then the ad statistics config, the ad loaders, and push with
 * AppPushListener. AppPushListener holds the Application as its context, so it outlives every
 * screen.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.branonex.adstatistic.AdStatistic;
import cn.branonex.adstatistic.AdStatisticConfig;

import com.auto98.bdxxx.R;
import com.dratetia.support.ad.AdConfigHolder;
import com.dratetia.support.ad.data.AdInfoParser;
import com.dratetia.support.ad.sdk.SdkAdLoader;
import com.dratetia.support.clutils.helper.CipherProvider;
import com.dratetia.support.clutils.utils.AndroidUtils;
import com.dratetia.support.push.PushManager2;
import com.dratetia.support.push.api.PushEvent;
import com.dratetia.support.push.api.PushListener;
import com.dratetia.support.push.api.PushMessage;

import org.cocos2dx.javascript.extra.LauncherHelper;
import org.cocos2dx.javascript.extra.UmengEvent;

import java.util.Arrays;
import java.util.Map;

/**
 * The app's Application: it sets up what the app's parts need before the first screen.
 */
public class CustomApplication extends Application {
    /** The server environment: 0 production; 1 and 2 are non-production (2 also lets a bad certificate pass). */
    public static int sEnvironment = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        CipherProvider.init(getString(R.string.host_cipher_key), getString(R.string.host_cipher_iv));
        initAdStatistic();
        // The ad SDK: own ads first, then the SDKs that the ad server names; no load is blocked or filtered.
        AdConfigHolder.init(this, Arrays.asList(new AdInfoParser(), new SdkAdLoader()), () -> false, () -> false);
        PushManager2.getInstance().init(this, new AppPushListener(this));
    }

    private void initAdStatistic() {
        AdStatisticConfig.Builder statistic = new AdStatisticConfig.Builder();
        statistic.setApplication(this);
        // The channel is given as a supplier and read when the statistics ask for it; the city
        // code, latitude and longitude suppliers always return null, so no location is passed.
        statistic.setDeafultAdConfig(getString(R.string.default_ad_config));
        statistic.setAppChannel(() -> getString(R.string.app_channel));
        statistic.setCityCode(() -> null);
        statistic.setLatitude(() -> null);
        statistic.setLongitude(() -> null);
        // The version code goes in as decimal text, e.g. 42 becomes "42".
        statistic.setAppVersion(String.valueOf(AndroidUtils.getVersionCode(this)));
        statistic.setAppName(getString(R.string.app_name));
        statistic.setAppId(getPackageName());
        AdStatistic.INSTANCE.init(statistic.build());
    }

    /** The app's side of push: the channel's token and messages are reported, and a tapped notification opens the app. */
    static class AppPushListener implements PushListener {
        private final Context context;

        AppPushListener(Context context) {
            this.context = context;
        }

        @Override
        public void onResult(int channel, String token) {
            // Channel and token are joined by a bar: the receiver's channel 5 with token abc gives
            // "5|abc", and a null token shows as "null".
            UmengEvent.onEvent(context, "push_token", channel + "|" + token);
        }

        @Override
        public void onMessage(PushEvent event) {
            UmengEvent.onEvent(context, "push_message", event.getPayload());
        }

        @Override
        public void onNotification(PushMessage message) {
            UmengEvent.onEvent(context, "push_notification", message.getContent());
        }

        @Override
        public void onNotificationClick(PushMessage message) {
            // The launch from a notification skips the splash ad and hands the message's extras to the main screen.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(LauncherHelper.EXTRA_LAUNCH_FROM, LauncherHelper.FROM_PUSH);
            // Each extra becomes a string extra on the launch intent; an extra with the same key
            // as EXTRA_LAUNCH_FROM would replace the push marker, since the later putExtra wins.
            if (message.getExtras() != null) {
                for (Map.Entry<String, String> extra : message.getExtras().entrySet()) {
                    intent.putExtra(extra.getKey(), extra.getValue());
                }
            }
            // Android requires NEW_TASK when an activity is started from a non-activity context
            // such as this Application.
            context.startActivity(intent);
        }
    }
}
