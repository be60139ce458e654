package org.cocos2dx.javascript;

import android.app.Application;

import cn.branonex.adstatistic.AdStatistic;
import cn.branonex.adstatistic.AdStatisticConfig;

import com.auto98.bdxxx.R;
import com.dratetia.support.clutils.helper.CipherProvider;
import com.dratetia.support.clutils.utils.AndroidUtils;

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
    }

    private void initAdStatistic() {
        AdStatisticConfig.Builder statistic = new AdStatisticConfig.Builder();
        statistic.setApplication(this);
        statistic.setDeafultAdConfig(getString(R.string.default_ad_config));
        statistic.setAppChannel(() -> getString(R.string.app_channel));
        statistic.setCityCode(() -> null);
        statistic.setLatitude(() -> null);
        statistic.setLongitude(() -> null);
        statistic.setAppVersion(String.valueOf(AndroidUtils.getVersionCode(this)));
        statistic.setAppName(getString(R.string.app_name));
        statistic.setAppId(getPackageName());
        AdStatistic.INSTANCE.init(statistic.build());
    }
}
