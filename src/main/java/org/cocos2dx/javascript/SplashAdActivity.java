/*
 * Shows a splash ad screen and finishes the activity on timeout, skip, or ad events. initAdView
 * registers plugins and a state listener on the AdSplashView, then starts the load; onAdSelected
 * stamps startAdTime and starts a five-second countdown on the skip label, and skipAd, the
 * countdown and several callbacks end the screen through finish(). startAdTime is the shared
 * state: while it is 0, the TIME_OUT runnable finishes the activity and skipAd delays its finish
 * by MIN_WAIT_TIME. In review mode the launch intent is handed to AppActivity and the activity
 * finishes at once.
 */
package org.cocos2dx.javascript;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.branonex.adstatistic.event.EventDispatcher;

import com.auto98.bdxxx.R;
import com.dratetia.support.config.RemoteConfig;
import com.dratetia.support.ad.data.AdData;
import com.dratetia.support.ad.gdt.data.GDTAdData;
import com.dratetia.support.ad.gdt.view.splash.GDTSplashPlugin;
import com.dratetia.support.ad.pangolin.data.PangolinAdData;
import com.dratetia.support.ad.pangolin.view.template.PangolinSplashView;
import com.dratetia.support.ad.view.AdStateListener;
import com.dratetia.support.ad.view.splash.AdSplashView;
import com.dratetia.support.ad.view.splash.DefaultSplashPlugin;
import com.dratetia.support.ad.view.splash.SplashActionPlugin;
import com.dratetia.support.clutils.utils.AndroidUtils;
import com.dratetia.support.clutils.utils.DisplayUtils;
import com.dratetia.support.clutils.utils.NetworkUtils;

import java.util.Locale;

import kotlin.Unit;
import kotlin.random.Random;

import org.cocos2dx.javascript.extra.CustomAnalysis;
import org.cocos2dx.javascript.extra.LauncherHelper;
import org.cocos2dx.javascript.extra.ReviewHelper;
import org.cocos2dx.javascript.web.BaseActivity;
import org.jetbrains.annotations.NotNull;

public class SplashAdActivity extends BaseActivity {

    /**
     * TIME_OUT is how many ms initAdView waits for an ad to be selected before giving up;
     * AD_SHOW_TIME is the countdown length in ms.
     */
    private final static int TIME_OUT = 3000, AD_SHOW_TIME = 5000;
    /**
     * Delay in ms before skipAd finishes when no ad has been selected yet.
     */
    private static final int MIN_WAIT_TIME = 1800;
    /**
     * Wall-clock ms when an ad was selected; 0 means none yet, which both the timeout runnable and
     * skipAd check.
     */
    private long startAdTime = 0;
    private TextView mSkipTextView;
    private View skipLayout;
    private ProgressBar mSkipProgressBar;
    /**
     * Created once by startCountDown and null until an ad is selected, hence the null checks
     * before each cancel.
     */
    private CountDownTimer timer;
    /**
     * This is set in onAdShow for a self-rendered GDT ad. While it is true, the GDTSplashPlugin tap
     * does not call skipAd().
     */
    private boolean isGDTAd = false;

    @Override
    protected void init() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mSkipTextView = findViewById(R.id.skip_tv);
        skipLayout =  findViewById(R.id.skip_layout);
        mSkipProgressBar = findViewById(R.id.progress_skip);
        mSkipTextView.setOnClickListener(view -> skipAd());
        initAdView();
        // This check comes after initAdView, so the ad load and the timeout runnable are already
        // under way when the activity finishes here; onDestroy clears the handler.
        if (ReviewHelper.inReview(this)){
            LauncherHelper.deliverLauncherArgsToActivity(this, getIntent(), AppActivity.class);
            finish();
        }
    }

    /**
     * 初始化广告配置
     */
    private void initAdView() {
        // Fallback: if 3000 ms after setup no ad has been selected, pending handler work and the
        // timer are cleared and the activity finishes; once an ad is selected this runnable does
        // nothing and the countdown decides.
        mHandler.postDelayed(() -> {
            if (NetworkUtils.isActivityInvalid(SplashAdActivity.this)) {
                return;
            }
            if (startAdTime == 0) {
                mHandler.removeCallbacksAndMessages(null);
                if (timer != null) {
                    timer.cancel();
                }
                finish();
            }
        }, TIME_OUT);

        //添加广告
        AdSplashView adSplashView = findViewById(R.id.ad_view);
        adSplashView.addPlugin(new GDTSplashPlugin(mSkipTextView, () -> {
            if (!isGDTAd) {
                skipAd();
            }
            return Unit.INSTANCE;
        }));
        // Sized to the full screen width and the screen height less 90 dp.
        adSplashView.addPlugin(new PangolinSplashView(AndroidUtils.getScreenWidth(SplashAdActivity.this), AndroidUtils.getScreenHeight(SplashAdActivity.this) - DisplayUtils.dp(90)));
        adSplashView.addPlugin(new DefaultSplashPlugin());
        adSplashView.addPlugin(new SplashActionPlugin(new SplashActionPlugin.Actions() {
            @Override
            public void onFinish() {
                if (NetworkUtils.isActivityInvalid(SplashAdActivity.this)) {
                    return;
                }
                skipAd();
            }

            @Override
            public void onHide() {
                if (NetworkUtils.isActivityInvalid(SplashAdActivity.this)) {
                    return;
                }
                adSplashView.setVisibility(View.GONE);
            }
        }));
        adSplashView.setIds(new String[]{EventDispatcher.INSTANCE.getSplashId()});
        adSplashView.setStateListener(new AdStateListener() {

            // loadStartTime is stamped in onAdHide; loadTime is the span from it to onAdCompleted
            // or onAdsUnavailable.
            private long loadTime, loadStartTime;

            @Override
            public void onAdHide() {
                if (NetworkUtils.isActivityInvalid(SplashAdActivity.this)) {
                    return;
                }
                loadStartTime = System.currentTimeMillis();
            }

            @Override
            public void onAdCompleted() {
                if (NetworkUtils.isActivityInvalid(SplashAdActivity.this)) {
                    return;
                }
                loadTime = System.currentTimeMillis() - loadStartTime;
            }

            @Override
            public void onAdsUnavailable() {
                if (NetworkUtils.isActivityInvalid(SplashAdActivity.this)) {
                    return;
                }
                loadTime = System.currentTimeMillis() - loadStartTime;
                // Reports the measured load time with an empty string and -1, then leaves the
                // splash.
                CustomAnalysis.syncAdLoadTime(getApplicationContext(), EventDispatcher.INSTANCE.getSplashId(), loadTime, "", -1);
                skipAd();
            }

            @Override
            public void onAdDismissed() {
                if (NetworkUtils.isActivityInvalid(SplashAdActivity.this)) {
                    return;
                }
                // On dismiss the load time is reported as -1 rather than measured.
                CustomAnalysis.syncAdLoadTime(getApplicationContext(), EventDispatcher.INSTANCE.getSplashId(), -1, "", -1);
                skipAd();
            }

            @Override
            public void onAdSelected(@NotNull AdData adData) {
                if (NetworkUtils.isActivityInvalid(SplashAdActivity.this)) {
                    return;
                }
                // Once this is nonzero, the timeout runnable no longer finishes the activity and
                // skipAd finishes without the extra wait.
                startAdTime = System.currentTimeMillis();
                EventDispatcher.INSTANCE.submit("6");
                // Sends the loadTime from the latest onAdCompleted, or 0 if none has fired yet.
                CustomAnalysis.syncAdLoadTime(getApplicationContext(), EventDispatcher.INSTANCE.getSplashId(), loadTime);
                startCountDown();

            }

            @Override
            public void onAdShow(@NotNull AdData adData) {
                if (NetworkUtils.isActivityInvalid(SplashAdActivity.this)) {
                    return;
                }
                // 开发者可在此处统计展示成功数等
                EventDispatcher.INSTANCE.submit("7");
                // Since && binds tighter than ||, this reads as self-rendered Pangolin or
                // self-rendered GDT; only the GDT case sets isGDTAd, and such ads are not placed
                // with showIn.
                if (adData instanceof PangolinAdData && ((PangolinAdData) adData).isSelfRendered() || (adData instanceof GDTAdData && ((GDTAdData) adData).isSelfRendered())) {
                    isGDTAd = adData instanceof GDTAdData;
                    if (timer != null) {
                        timer.cancel();
                        mSkipTextView.setText("跳过");
                    }
                } else {
                    // Ads that are not self-rendered are placed into the splash view; both
                    // branches stop the countdown and reset the label.
                    adData.showIn(adSplashView);
                    if (timer != null) {
                        timer.cancel();
                        mSkipTextView.setText("跳过");
                    }
                }

                // Whichever branch ran, the activity finishes as soon as an ad is shown.
                finish();
            }

            @Override
            public void onAdsLoaded() {
                if (NetworkUtils.isActivityInvalid(SplashAdActivity.this)) {
                    return;
                }
                //当前广告为穿山甲时直接跳过
                if (adSplashView.getCurrentAd() instanceof PangolinAdData) {
                    skipAd();
                }
            }
        });

        adSplashView.load(this);

    }

    /**
     * 跳过广告
     */
    private void skipAd() {
        if (NetworkUtils.isActivityInvalid(SplashAdActivity.this)) {
            return;
        }
        mSkipTextView.setVisibility(View.INVISIBLE);
        mSkipProgressBar.setVisibility(View.VISIBLE);
        if (timer != null) {
            timer.cancel();
        }
        if (startAdTime == 0) {
            // With no ad selected, the progress bar stays visible for 1800 ms before the activity
            // closes.
            mHandler.postDelayed(this::finish, MIN_WAIT_TIME);
        } else {
            finish();
        }
    }

    /**
     * 开始广告显示倒计时
     */
    private void startCountDown() {
        // The guard keeps one timer per activity; later calls leave the running countdown alone.
        if (timer == null) {
            timer = new CountDownTimer(AD_SHOW_TIME, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Remaining seconds are rounded, e.g. 4600 ms gives 4.6, rounded to 5, shown
                    // as "5 跳过".
                    mSkipTextView.setText(String.format(Locale.getDefault(), "%d 跳过", Math.round(millisUntilFinished / 1000f)));

                    // Once the rounded value is 4 or less, every tick draws again, so the chance
                    // of disabling the skip tap grows each second; nothing here sets it clickable
                    // again.
                    if (Math.round(millisUntilFinished / 1000f) <= 4) {
                        try {
                            String config = RemoteConfig.getInstance().getString("bdxiaoandroid", "ad_splash_click");
                            // num is 0 to 99, so a config value of 30 matches 30 of 100 draws.
                            int num = Random.Default.nextInt(0, 100);
                            // An empty config skips the draw; a non-numeric one throws, is
                            // printed, and the alpha below is still set.
                            if (!TextUtils.isEmpty(config) && num < Integer.parseInt(config)) {
                                mSkipTextView.setClickable(false);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // Makes the skip layout fully opaque from this point on.
                        skipLayout.setAlpha(1);
                    }

                }

                @Override
                public void onFinish() {
                    mSkipTextView.setText("跳过");
                    // By now an ad was selected, so skipAd finishes immediately instead of
                    // waiting.
                    skipAd();
                }
            };

            // Initial label, set before the timer's first tick.
            mSkipTextView.setText("5 跳过");

            mSkipTextView.setVisibility(View.VISIBLE);

            timer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer and removing all handler callbacks keeps ticks and delayed finish
        // calls from running after destroy.
        if (timer != null) {
            timer.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }
}
