/*
 * Runs the launch splash screen: on a worker thread it fetches and decrypts the backend host list,
 * then loads a splash ad, and finally forwards the launch intent to AppActivity. StartHandler owns
 * a queue of StartTask objects. Each task reports back through complete(), which posts
 * MSG_TASK_COMPLETE, and the handler then starts that task's subtasks, so SplashAdTask runs only
 * after HostFetchTask finishes. Once every task and subtask has succeeded, entry is posted after a
 * minimum wait counted from creation or from ad exposure; a timeout, a skip, or a pause during the
 * SDK-ad wait can end the splash earlier. EnterAppRunnable sets the handler's launched flag so
 * late completions are ignored, and onDestroy clears pending messages and cancels the tasks.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.branonex.adstatistic.event.EventDispatcher;
import cn.branonex.analytics.AnalyticsAgent;

import com.auto98.bdxxx.R;
import com.dratetia.support.ad.data.AdData;
import com.dratetia.support.ad.gdt.data.GDTAdData;
import com.dratetia.support.ad.gdt.view.splash.GDTSplashPlugin;
import com.dratetia.support.ad.pangolin.data.PangolinAdData;
import com.dratetia.support.ad.pangolin.view.template.PangolinSplashView;
import com.dratetia.support.ad.view.AdStateListener;
import com.dratetia.support.ad.view.splash.AdSplashView;
import com.dratetia.support.ad.view.splash.DefaultSplashPlugin;
import com.dratetia.support.ad.view.splash.SplashActionPlugin;
import com.dratetia.support.clutils.helper.CipherProvider;
import com.dratetia.support.clutils.helper.HttpRequest;
import com.dratetia.support.clutils.utils.AndroidUtils;
import com.dratetia.support.clutils.utils.DpUtils;
import com.dratetia.support.clutils.utils.LogUtils;
import com.dratetia.support.clutils.utils.NetworkUtils;
import com.dratetia.support.clutils.utils.AppStateHelper;
import com.dratetia.support.config.RemoteConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import javax.crypto.Cipher;

import kotlin.Unit;
import kotlin.random.Random;

import okhttp3.HttpUrl;

import org.cocos2dx.javascript.extra.CustomAnalysis;
import org.cocos2dx.javascript.extra.LauncherHelper;
import org.cocos2dx.javascript.extra.ReviewHelper;
import org.cocos2dx.javascript.extra.UmengEvent;
import org.cocos2dx.javascript.utils.CommonStatusPrefManager;
import org.cocos2dx.javascript.utils.HttpPrefManager;
import org.cocos2dx.javascript.web.ApiHelper;
import org.cocos2dx.javascript.web.OaidReportHelper;
import org.jetbrains.annotations.NotNull;

public class StartPageActivity extends FragmentActivity {
    /**
     * Message codes read by StartHandler.handleMessage; MSG_TIME_OUT and MSG_SKIP share one
     * branch, which cancels everything and enters the app.
     */
    private static final int MSG_TASK_COMPLETE = 1;
    private static final int MSG_TIME_OUT = 2;
    private static final int MSG_SKIP = 3;
    private static final int MSG_WAIT = 4;

    /**
     * Used twice: as the overall timeout scheduled by runTasks, and as the minimum stay once an ad
     * has been exposed.
     */
    private static final int DELAY_TIME = 5 * 1000;
    /**
     * Length of the on-screen countdown; CountDownTimer ticks once per second over it.
     */
    private static final int AD_SHOW_TIME = 5 * 1000;

    /**
     * Minimum time from StartHandler construction to entry when no ad was selected during this
     * launch.
     */
    private static final int MIN_WAIT_TIME = 1800;///<最短切出时长

    /**
     * One shared instance, posted by StartHandler, run directly from onResume after a deferred
     * entry and from setData for push launches.
     */
    private final EnterAppRunnable mStartRunnable = new EnterAppRunnable(this);


    /**
     * Kept so the launch arguments can be forwarded to AppActivity on entry.
     */
    private Intent launcherIntent;

    private StartHandler startHandler;
    private View skipLayout;
    private TextView mSkipTextView;
    private ProgressBar mSkipProgressBar;

    private int curVersionCode = -1;
    private int savedVersionCode = -1;
    // 开屏广告曝光的时间
    static long startAdTime = 0l;
    /**
     * Set by onPause only while waiting on a self-rendered SDK ad; onResume then enters the app as
     * soon as the user comes back.
     */
    private volatile boolean isDelayEnterMainActivity = false;//是否进入主程序
    /**
     * Armed by waitForSDKAd and consumed by the first onPause that follows, so only one pause
     * turns into a deferred entry.
     */
    private volatile boolean shouldSetDelayEnter = false;
     /**
      * True when the self-rendered ad shown was GDT; onAdViewReady skips the splash only when this
      * is false.
      */
     private boolean isGDTAd = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen is set before setContentView and again after RemoteConfig init, so the layout
        // is inflated without a status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        OaidReportHelper.INSTANCE.startReport();

        // Must run before the countdown reads "ad_splash_click" from the same namespace.
        RemoteConfig.getInstance().init(this, "bdxiaoandroid");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        LogUtils.log("onCreate = [" + System.currentTimeMillis() + "]");
        launcherIntent = getIntent();

        // Returns with no handler created, so startHandler stays null; onDestroy relies on its
        // null check for this path.
        if (LauncherHelper.isFromXGLaunchApp(launcherIntent)) {
            return;
        } else if (LauncherHelper.isForNothing(launcherIntent)) {
            startActivity(new Intent(this, AppActivity.class));
            finish();
            return;
        }

        curVersionCode = AndroidUtils.getVersionCode(this);
        savedVersionCode = CommonStatusPrefManager.getFirstVersionCode(this);

        // The reflective MIUI call simply returns false on devices without MiuiWindowManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setMIUIStatusBarLightMode(getWindow(), true);
        }

        // Must be created before setData, because startTaskHandler and skipAd send messages to it;
        // its constructor also fixes the start time used for the minimum wait.
        startHandler = new StartHandler(this);
        skipLayout = findViewById(R.id.skip_layout);
        mSkipTextView = findViewById(R.id.skip_tv);
        mSkipProgressBar = findViewById(R.id.progress_skip);
        setData();

        // Tasks are already running here; finish() leads to onDestroy, which cancels them. A launch
        // that setData has already entered is not delivered again.
        if (!isFinishing() && ReviewHelper.inReview(this)) {
            // Review builds forward the launch arguments immediately instead of waiting for the
            // tasks to complete.
            LauncherHelper.deliverLauncherArgsToActivity(this, launcherIntent, AppActivity.class);
            finish();
        }
    }

    protected void setData() {
        // Push launches skip the splash entirely: mStartRunnable.run marks the handler launched
        // and finishes the activity before any task is queued.
        if (LauncherHelper.isFrom(launcherIntent, LauncherHelper.FROM_PUSH)) {
            mStartRunnable.run();
            finish();
            return;
        }

        UmengEvent.onEvent(this, "AdCheck", "进入StartPage");
        initEvents();
        // A tap sends MSG_SKIP, which cancels all tasks and posts entry.
        mSkipTextView.setOnClickListener(view -> {
            skipAd(view.getContext());
        });
    }

    private void skipAd(Context context){
        // The spinner replaces the label while entry is being posted, so the user sees something
        // is happening.
        mSkipTextView.setVisibility(View.INVISIBLE);
        mSkipProgressBar.setVisibility(View.VISIBLE);
        startHandler.sendEmptyMessage(MSG_SKIP);
    }

    /**
     * 等待广告回调
     */
    private void waitForSDKAd() {
        mSkipTextView.setVisibility(View.INVISIBLE);
        mSkipProgressBar.setVisibility(View.VISIBLE);
        // MSG_WAIT removes every pending message and callback, including the 5 s timeout and any
        // delayed entry, and replaces them with a 2 s timeout.
        startHandler.sendEmptyMessage(MSG_WAIT);
        shouldSetDelayEnter = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
        // Completes an entry deferred by onPause; until then no timeout is pending, because
        // onPause removed it.
        if (isDelayEnterMainActivity) {
            mStartRunnable.run();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPause(this);
        // Leaving the screen while a self-rendered ad is on (for example, after an ad click opens
        // another screen) drops the pending timeout, so entry waits for onResume instead of
        // happening in the background.
        if (shouldSetDelayEnter) {
            startHandler.removeCallbacksAndMessages(null);
            isDelayEnterMainActivity = true;
            shouldSetDelayEnter = false;
        }

    }

    @Override
    protected void onDestroy() {
        // Drops the timeout and any delayed entry, and cancels the tasks, so neither mStartRunnable
        // nor a task's completion runs after the activity is gone.
        if (startHandler != null) {
            // Clears both queued messages and posted runnables, so a delayed mStartRunnable cannot
            // fire after destruction.
            startHandler.removeCallbacksAndMessages(null);
            // Cancels recursively, interrupting the host-fetch thread and stopping the ad
            // countdown.
            startHandler.cancelTasks(startHandler.tasks);
        }
        super.onDestroy();

        AppStateHelper.release(this);
    }

    private void initEvents() {
        UmengEvent.onEvent(this, "AdCheck", "需要加载开屏广告");
        startTaskHandler();
    }

    /**
     * 任务执行
     */
    private void startTaskHandler() {
        // HostFetchTask is the only top-level task; SplashAdTask is queued as its subtask, so the
        // handler starts it only after the host fetch reports completion.
        HostFetchTask startTask = new HostFetchTask(startHandler, this);
        startHandler.addTask(startTask);
        startTask.getSubTasks().offer(new SplashAdTask(startHandler, this));
        // Also schedules the DELAY_TIME timeout, so entry happens within about 5 s even if no task
        // completes.
        startHandler.runTasks();
    }

    /**
     * Sets or clears MIUI's dark status-bar text flag through reflection. The flag's value is read
     * from MiuiWindowManager$LayoutParams and passed to setExtraFlags as a (value, mask) pair:
     * (flag, flag) sets it and (0, flag) clears it. Any exception, such as the class being absent
     * on other ROMs, leaves the result false.
     */
    public boolean setMIUIStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // The class is looked up by name, so a missing MIUI framework throws
                // ClassNotFoundException and is swallowed below.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    setExtraFlags.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception ignored) {
            }

        }
        return result;
    }

    /**
     * 获取主机地址，无论成功或者失败，都需要运行本任务
     */
    private static class HostFetchTask extends StartTask {
        /**
         * Class.forName forces ApiHelper's static initialization on the calling thread before the
         * task's worker thread uses it.
         */
        HostFetchTask(StartHandler handler, Context context) {
            super(handler, context);
            try {
                Class.forName(ApiHelper.class.getName());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean isThreaded() {
            return true;
        }

        @Override
        public void cancel() {
            super.cancel();

            if (thread != null) {
                thread.interrupt();
            }
        }

        @Override
        public void run() {
            // 环境 1 和 2 不获取后台服务地址
            if (CustomApplication.sEnvironment != 2 &&
                    CustomApplication.sEnvironment != 1) {
                // Stays null when the request fails, returns a non-1 code or cannot be parsed; the
                // stored value is then used instead.
                String hosts = null;
                try {
                    // A positive stored environment is appended as the "env" query parameter; zero
                    // or negative adds nothing.
                    int env = HttpPrefManager.getHttpPrefEnv(context);
                    HttpUrl url = HttpUrl.parse("https://passport.service.example/app/host/");
                    if (url != null) {
                        HttpUrl.Builder builder = url.newBuilder();
                        if (env > 0) {
                            builder.addQueryParameter("env", String.valueOf(env));
                        }

                        ApiHelper.fillSystemParam(builder);

                        String link = builder.build().toString();

                        if (LogUtils.isDebug()) {
                            LogUtils.log(link);
                        }

                        // Checked before the blocking request, so a task cancelled by timeout or
                        // skip does not start network I/O.
                        if (cancelled) {
                            return;
                        }

                        HttpRequest request = HttpRequest.get(link);
                        // Hosts are taken from a body shaped like
                        // {"code":1,"data":{"hosts":"..."}}; a missing field or wrong type throws
                        // and is swallowed by the Throwable catch.
                        if (request.isSuccess()) {
                            String body = request.getBody();
                            JsonElement json = new JsonParser().parse(body);
                            JsonObject response = json.getAsJsonObject();
                            if (response.get("code").getAsInt() == 1) {
                                JsonObject data = response.getAsJsonObject("data");
                                hosts = data.get("hosts").getAsString();
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }

                // Falls back to the last value saved by a previous successful run.
                if (TextUtils.isEmpty(hosts)) {
                    hosts = HttpPrefManager.getHttpPrefGetUrl(context);
                }

                if (cancelled) {
                    return;
                }

                // The value is saved only after decryptAndApply succeeds; a decryption or parse
                // failure skips both applying and saving.
                if (!TextUtils.isEmpty(hosts)) {
                    try {
                        decryptAndApply(hosts);
                        HttpPrefManager.setHttpPrefGetUrl(context, hosts);
                    } catch (Throwable ignored) {
                    }
                }
            }

            if (cancelled) {
                return;
            }

            // Reports success even when no hosts were applied, so the splash subtask still starts.
            complete(true);
        }

        /**
         * Decodes Base64 (NO_WRAP), decrypts the bytes with the provided cipher, parses the
         * plaintext as a JSON object and hands it to ApiHelper.setUrls. A null cipher makes this a
         * no-op. Exceptions propagate to the caller.
         */
        private void decryptAndApply(String hosts) throws Throwable {
            Cipher cipher = CipherProvider.getCipher();
            if (cipher != null) {
                byte[] decode = Base64.decode(hosts.getBytes(), Base64.NO_WRAP);
                byte[] bytes = cipher.doFinal(decode);
                String text = new String(bytes);

                if (LogUtils.isDebug()) {
                    LogUtils.log(text);
                }

                JsonObject jsonObject = new JsonParser().parse(text).getAsJsonObject();
                ApiHelper.setUrls(jsonObject);
            }
        }
    }


    /**
     * 开屏数据处理，如果不执行该任务，意味着本次不展示开屏广告
     */
    private class SplashAdTask extends StartTask {

        /**
         * Created lazily by startCountdown and reused, so each task instance has at most one
         * timer.
         */
        private CountDownTimer countDownTimer;

        /**
         * The "invoke picture url" flag is reset to false for every launch; onAdShow sets it back
         * to true only for non-self-rendered ads.
         */
        SplashAdTask(StartHandler handler, Context context) {
            super(handler, context);

            // 重置调用存储在sp文件里面的图片闪屏 url 的标记
            CommonStatusPrefManager.putBoolean("duobao_common_status", this.context,
                    "whether_invoke_home_page_picture_url", false);
        }

        @Override
        public void cancel() {
            super.cancel();

            if (countDownTimer != null) {
                countDownTimer.cancel();
                mSkipTextView.setText("跳过");
            }
        }

        @Override
        public void run() {
            // Runs on the handler's main-looper thread inside handleMessage, since this task is
            // not threaded and touches views.
            final AdSplashView splashView = findViewById(R.id.ad_view);

            /* 1.设置广点通插件  */
            splashView.addPlugin(new GDTSplashPlugin(mSkipTextView, ()->{
                // The GDT plugin's ready callback leaves the splash unless a self-rendered GDT ad
                // is on screen.
                onAdViewReady(splashView);
                return Unit.INSTANCE;
            }));

            /* 2.设置穿山甲 自定义SplashView  */
            splashView.addPlugin(new PangolinSplashView(AndroidUtils.getScreenWidth(context), AndroidUtils.getScreenHeight(context) - DpUtils.dpToPx(90.0F)));

            /* 3.设置 SDK聚合默认SplashView  */
            splashView.addPlugin(new DefaultSplashPlugin());

            // Without a network, the SDK finishing sends the user straight to the app; with a
            // network, completion comes through the state listener instead.
            splashView.addPlugin(new SplashActionPlugin(new SplashActionPlugin.Actions() {
                @Override
                public void onFinish() {
                    if (!NetworkUtils.isNetworkConnected(StartPageActivity.this)) {
                        //没有网络时直接进入主页
                        startHandler.sendEmptyMessage(MSG_SKIP);
                    }
                }

                @Override
                public void onHide() {
                    splashView.setVisibility(View.GONE);
                }
            }));
            // Loads a single splash slot, whose id comes from EventDispatcher.
            splashView.setIds(new String[]{EventDispatcher.INSTANCE.getSplashId()});
            splashView.setStateListener(new AdStateListener() {
                @Override
                public void onAdShow(@NotNull AdData ad) {
                    EventDispatcher.INSTANCE.submit("7");

                    // A self-rendered SDK ad takes over the screen: the countdown stops and only the 2 s
                    // wait and onPause decide when to leave.
                    if ((ad instanceof PangolinAdData && ((PangolinAdData) ad).isSelfRendered()) || (ad instanceof GDTAdData && ((GDTAdData)ad).isSelfRendered())) {
                        // 记录是否为广点通广告
                        isGDTAd = ad instanceof GDTAdData;

                        // A self-rendered ad runs on its own timing, so the countdown is stopped
                        // before its onFinish can complete the task.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            mSkipTextView.setText("跳过");
                        }
                        

                        // From here, only the 2 s timeout or an onPause/onResume pair leads to
                        // entry.
                        waitForSDKAd();
                    } else {
                        // 需要调用存储在sp文件里面的图片闪屏 url 的信号
                        CommonStatusPrefManager.putBoolean("duobao_common_status", StartPageActivity.this,
                                "whether_invoke_home_page_picture_url", true);

                        // Other ads leave the splash at once; the flag tells later code to use the
                        // stored picture splash URL.
                        skipAd(StartPageActivity.this);
                    }
                }

                // loadStartTime is set in onAdHide and stays 0 until then; it is the base for both
                // load-duration measurements below.
                private long loadStartTime;
                private long loadDuration;

                @Override
                public void onAdHide() {
                    loadStartTime = System.currentTimeMillis();
                    UmengEvent.onEvent(splashView.getContext(), "AdCheck", "开屏广告开始加载");
                }

                @Override
                public void onAdsLoaded() {
                    // A Pangolin ad that has only loaded ends the splash immediately.
                    if(splashView.getCurrentAd() instanceof PangolinAdData){
                        skipAd(context);
                    }
                }

                @Override
                public void onAdCompleted() {
                    loadDuration = System.currentTimeMillis() - loadStartTime;
                    UmengEvent.onEvent(splashView.getContext(), "AdCheck", "开屏广告加载成功");
                }

                @Override
                public void onAdsUnavailable() {
                    loadDuration = System.currentTimeMillis() - loadStartTime;
                    // Reporting success here ends the last pending subtask, so the handler
                    // schedules entry. For example, with no ad selected and completion 600 ms
                    // after startup, entry is posted 1200 ms later.
                    CustomAnalysis.syncAdLoadTime(getApplicationContext(), EventDispatcher.INSTANCE.getSplashId(), loadDuration, "", -1l);
                    complete(true);
                    UmengEvent.onEvent(splashView.getContext(), "AdCheck", "开屏广告加载为空");
                }

                @Override
                public void onAdDismissed() {
                    CustomAnalysis.syncAdLoadTime(getApplicationContext(), EventDispatcher.INSTANCE.getSplashId(), -1l, "", -1l);
                    // Dismissal also counts as success, and the load time is reported as -1.
                    complete(true);
                    UmengEvent.onEvent(splashView.getContext(), "AdCheck", "开屏广告加载失败");
                }

                @Override
                public void onAdSelected(@NotNull AdData adData) {
                    UmengEvent.onEvent(splashView.getContext(), "AdCheck", "开屏广告曝光");

                    EventDispatcher.INSTANCE.submit("6");

                    // Removes the 5 s overall timeout so the ad can run its full countdown.
                    // startAdTime then makes the handler wait DELAY_TIME from exposure instead of
                    // MIN_WAIT_TIME from startup.
                    handler.removeMessages(MSG_TIME_OUT);
                    startAdTime = System.currentTimeMillis();

                    //在onAdSelected记录完成时间
                    CustomAnalysis.syncAdLoadTime(getApplicationContext(), EventDispatcher.INSTANCE.getSplashId(), loadDuration);

                    // The task completes only when this countdown finishes, or when cancel or a
                    // skip ends it earlier.
                    startCountdown();
                }
            });
            splashView.load(StartPageActivity.this);

        }

        @NotNull
        private Unit onAdViewReady(AdSplashView splashView) {
            if(!isGDTAd) {
                skipAd(splashView.getContext());
            }
            return Unit.INSTANCE;
        }

        private void startCountdown() {
            // A second selection does not restart or replace an already running countdown.
            if (countDownTimer == null) {
                countDownTimer = new CountDownTimer(AD_SHOW_TIME, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        LogUtils.log("tick: " + millisUntilFinished);

                        // Seconds are rounded to the nearest whole number; for example, 4300 ms
                        // remaining shows "4 跳过" and 4600 ms shows "5 跳过".
                        mSkipTextView.setText(String.format(Locale.getDefault(), "%d 跳过", Math.round(millisUntilFinished / 1000f)));

                        // At 4 s or less the skip layout is made fully visible.
                        if (Math.round(millisUntilFinished / 1000f) <= 4) {
                            int versionCode = CommonStatusPrefManager.getFirstVersionCode(skipLayout.getContext());

                            if (skipLayout.getAlpha() <= 0 && versionCode != -1) {
                                try {
                                    String config = RemoteConfig.getInstance().getString("bdxiaoandroid", "ad_splash_click");

                                    int num = Random.Default.nextInt(0, 100);
                                    if (!TextUtils.isEmpty(config)) {
                                        if (num < Integer.parseInt(config)) {
                                            mSkipTextView.setClickable(false);
                                        }
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            skipLayout.setAlpha(1);
                        }
                    }

                    @Override
                    public void onFinish() {
                        mSkipTextView.setText("跳过");
                        // With startAdTime set at exposure, cost is about 5000 ms here. A value
                        // just over DELAY_TIME posts entry immediately; otherwise, the remainder
                        // is waited.
                        complete(true);
                    }
                };
                // Matches AD_SHOW_TIME, so the label is correct before the first tick.
                mSkipTextView.setText("5 跳过");
                mSkipTextView.setVisibility(View.VISIBLE);
                countDownTimer.start();
            }
        }

        @Override
        public boolean isThreaded() {
            return false;
        }
    }

    /**
     * 启动任务
     */
    private static abstract class StartTask implements Runnable {
        /**
         * Written by complete() and read by allSucceeded on the handler thread.
         */
        private boolean succeeded;
        /**
         * Set by cancel(); run() implementations check it between steps, and handleMessage ignores
         * completions from cancelled tasks.
         */
        boolean cancelled;
        /**
         * Started by StartHandler only after this task's MSG_TASK_COMPLETE is handled.
         */
        private Queue<StartTask> subTasks = new LinkedList<>();
        protected Context context;
        protected Handler handler;
        /**
         * Assigned only for threaded tasks, just before start; null otherwise.
         */
        Thread thread;

        StartTask(StartHandler handler, Context context) {
            this.handler = handler;
            // Only the application context is stored, not the activity.
            this.context = context.getApplicationContext();
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isSucceeded() {
            return succeeded;
        }

        public void complete(boolean succeeded) {
            this.succeeded = succeeded;
            // Posting through the handler moves the follow-up work onto the handler's looper,
            // whichever thread calls complete.
            handler.sendMessage(handler.obtainMessage(MSG_TASK_COMPLETE, this));
        }

        public Queue<StartTask> getSubTasks() {
            return subTasks;
        }

        public boolean isThreaded() {
            return false;
        }
    }


    /**
     * Coordinates the tasks, the timeout and the timing of entry on the main looper, since it is
     * built without an explicit looper in onCreate.
     */
    private static class StartHandler extends Handler {

        // 记录开屏加载开始
        private long startTime;
        // 最短等待时长
        private long minWaitTime;

        /**
         * Weak, so queued messages do not keep a finished activity alive; each branch checks for
         * null or finishing before posting entry.
         */
        private final WeakReference<StartPageActivity> activityRef;

        /**
         * Holds only the top-level tasks; subtasks are reached through getSubTasks.
         */
        private Queue<StartTask> tasks = new LinkedList<>();
        /**
         * Once true, MSG_TASK_COMPLETE is ignored; it is set when all tasks succeed and again by
         * EnterAppRunnable.
         */
        private boolean launched;

        StartHandler(StartPageActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            // The minimum wait without an ad counts from here, which is onCreate; no ad of this launch is
            // exposed yet.
            this.startTime = System.currentTimeMillis();
            startAdTime = 0;
        }

        /**
         * 添加任务
         */
        void addTask(StartTask task) {
            tasks.add(task);
        }

        /**
         * 开始执行任务
         */
        void runTasks() {
            // Threaded tasks get a fresh Thread; the others run inline before the timeout is
            // scheduled.
            for (StartTask task : tasks) {
                if (task.isThreaded()) {
                    task.thread = new Thread(task);
                    task.thread.start();
                } else {
                    task.run();
                }
            }

            sendEmptyMessageDelayed(MSG_TIME_OUT, DELAY_TIME);
        }

        /**
         * 遍历所有子任务，使其中断
         */
        void cancelTasks(Queue<StartTask> tasks) {
            // Depth-first: a task's subtasks are cancelled before the task itself.
            for (StartTask task : tasks) {
                if (task.getSubTasks() != null && task.getSubTasks().size() > 0) {
                    cancelTasks(task.getSubTasks());
                }

                // 取消任务
                task.cancel();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Stale completions are ignored once entry has been scheduled or EnterAppRunnable
                // has run, and so are those of cancelled tasks.
                case MSG_TASK_COMPLETE:
                    // The message object is the completing task, attached by StartTask.complete.
                    StartTask task = (StartTask) msg.obj;
                    if (launched || task.cancelled) {
                        return;
                    }

                    // Subtasks start on each handled completion of their parent, threaded ones on
                    // new threads.
                    for (StartTask subTask : task.getSubTasks()) {
                        if (subTask.isThreaded()) {
                            subTask.thread = new Thread(subTask);
                            subTask.thread.start();
                        } else {
                            subTask.run();
                        }
                    }

                    // Requires every task and every nested subtask to have succeeded; a failed or
                    // still-running subtask keeps the splash up until the timeout.
                    if (allSucceeded(tasks)) {
                        LogUtils.log("time2 = [" + System.currentTimeMillis() + "]");
                        launched = true;
                        long cost = 0l;
                        // Example without an ad: completion 700 ms after construction gives cost
                        // 700, so entry is posted after 1800 − 700 = 1100 ms. With an ad, the wait
                        // is counted from exposure against DELAY_TIME.
                        if(startAdTime==0){
                            minWaitTime=MIN_WAIT_TIME;
                            cost = System.currentTimeMillis() - startTime;
                        }else {
                            // startAdTime is set in onAdSelected of this launch.
                            minWaitTime=DELAY_TIME;
                            //从展示广告开始计时
                            cost = System.currentTimeMillis() - startAdTime;
                        }
                        LogUtils.log("interval = [" + cost + "]");
                        if (cost > minWaitTime) {
                            StartPageActivity activity = activityRef.get();
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }

                            // Posted rather than run, so the current message finishes before the
                            // activity is finished.
                            post(activity.mStartRunnable);
                        } else {
                            StartPageActivity activity = activityRef.get();
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }

                            postDelayed(activity.mStartRunnable, minWaitTime - cost);
                        }
                    }
                    break;
                // Both end the splash immediately, whatever state the tasks are in.
                case MSG_TIME_OUT:
                case MSG_SKIP:
                    // 终止所有任务
                    removeCallbacksAndMessages(null);
                    cancelTasks(tasks);

                    StartPageActivity activity = activityRef.get();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    post(activity.mStartRunnable);
                    break;
                // Replaces every pending timeout or entry with a single 2 s timeout.
                case MSG_WAIT:
                    removeCallbacksAndMessages(null);
                    sendEmptyMessageDelayed(MSG_TIME_OUT, 2000);
                    break;
            }
        }

        /**
         * Returns true for an empty queue; stops at the first task that has not succeeded,
         * recursing into each succeeded task's subtasks.
         */
        private boolean allSucceeded(Queue<StartTask> tasks) {
            boolean allSucceeded = true;
            for (StartTask task : tasks) {
                if (!task.isSucceeded()) {
                    allSucceeded = false;
                    break;
                } else {
                    if (task.getSubTasks() != null && task.getSubTasks().size() > 0) {
                        allSucceeded = allSucceeded(task.getSubTasks());
                        if (!allSucceeded) {
                            break;
                        }
                    }
                }
            }

            return allSucceeded;
        }
    }

    // 切换到主页
    private static class EnterAppRunnable implements Runnable {
        /**
         * Holds the activity strongly, but this runnable is itself owned by the activity through
         * mStartRunnable.
         */
        private StartPageActivity activity;

        EnterAppRunnable(StartPageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            Context context = activity.getApplicationContext();
            // Only warns; entry proceeds even without a network.
            if (NetworkUtils.isNetworkUnavailable(context)) {
                Toast.makeText(context, "没有可用网络，请确认已连接网络！", Toast.LENGTH_LONG).show();
            }

            // Marked here too, so completions arriving after a skip, timeout or push launch do not
            // schedule a second entry.
            activity.startHandler.launched = true;

            // Forwards the original launch intent's arguments to AppActivity before this screen
            // finishes.
            LauncherHelper.deliverLauncherArgsToActivity(activity, activity.launcherIntent, AppActivity.class);
            activity.finish();
        }
    }
}
