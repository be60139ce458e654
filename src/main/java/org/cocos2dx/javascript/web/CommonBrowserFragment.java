/*
 * Shows a web page inside a fragment. It reads the target URL and options from its arguments.
 * Links with script-injection or temporary-value parameters, app schemes and blacklisted schemes
 * are sent away from the WebView by handleUrl; plain web pages are loaded with system parameters
 * added. WebView callbacks arrive through the ActivityListener methods, and initBis wires up a
 * CommonBrowserEvent that shares this fragment's toolbar, ad helper, share helper and refresh
 * frame. For the chain-webview jump type, a host-to-IP table is fetched first, and matching
 * http/https requests are then served through OkHttp with the original Host header. initViews must
 * run before initBis, because initBis uses the toolbar, loading bar and WebView that initViews
 * finds.
 */
package org.cocos2dx.javascript.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import cn.branonex.user.prefs.UserInfoPrefs;

import com.auto98.bdxxx.R;
import com.dratetia.clshare.api.CLShare;
import com.dratetia.clshare.api.CLShareListener;
import com.dratetia.libraries.clui.tips.TipsToast;
import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.libraries.clui.tips.dialog.TipsDialog;
import com.dratetia.support.config.RemoteConfig;
import com.dratetia.support.ad.api.AdCallback;
import com.dratetia.support.ad.model.GDTOpenUrlData;
import com.dratetia.support.ad.utils.GdtUrlHelper;
import com.dratetia.support.clutils.utils.NetworkUtils;
import com.dratetia.support.clutils.utils.IoUtils;
import com.dratetia.support.clutils.utils.LogUtils;
import com.dratetia.support.clwebview.CLWebView;
import com.dratetia.support.clwebview.CLWebViewUtils;
import com.dratetia.support.clwebview.JsCallback;
import com.dratetia.support.privacy.AgreementStore;
import com.dratetia.support.privacy.CLPrivacyThirdPartAgreementDialog;
import com.dratetia.support.webviewcache.CLWebViewCache;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.CustomApplication;
import org.cocos2dx.javascript.api.ApiMixtureChelunCom;
import org.cocos2dx.javascript.common.share.AShareManager;
import org.cocos2dx.javascript.common.share.EnumShareChannel;
import org.cocos2dx.javascript.common.share.ShareHelper;
import org.cocos2dx.javascript.common.share.provider.ShareWebProvider;
import org.cocos2dx.javascript.event.BrowserEvent;
import org.cocos2dx.javascript.event.LoginEvent;
import org.cocos2dx.javascript.extra.CustomAnalysis;
import org.cocos2dx.javascript.extra.ad.CommonBrowserAdHelper;
import org.cocos2dx.javascript.extra.ad.CommonBrowserDownloadHelper;
import org.cocos2dx.javascript.model.common.DnsHostModel;
import org.cocos2dx.javascript.utils.DownloadUtil;
import org.cocos2dx.javascript.utils.WBH5FaceVerifySDK;
import org.cocos2dx.javascript.widget.dialog.CommonDialog;
import org.cocos2dx.javascript.widget.dialog.CustomDialogFragment;
import org.cocos2dx.javascript.widget.refresh.ChelunPtrRefresh;
import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommonBrowserFragment extends PhotoFragment implements CommonBrowserActivity.ActivityListener,
        CommonBrowserEvent.EventListener {
    /**
     * Bundle keys read in initBis. handleUrl and the GDT ad path also write some of them when they
     * start a fresh browser activity, so a new key must be both written and read here.
     */
    public static final String EXTRA_TITLE = "news_title";
    public static final String EXTRA_URL = "news_url";
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_INJECT_JS = "extra_inject_js";
    public static final String EXTRA_INJECT_JS2 = "extra_inject_js2";
    public static final String EXTRA_JUMP = "extra_jump";
    public static final String EXTRA_ZONE_ID = "extra_zone_id";
    public static final String EXTRA_ENABLE_LOADING_BAR = "extra_enable_progress";
    /**
     * handType values come from EXTRA_TYPE and jumpType values from EXTRA_JUMP. The two are
     * compared separately, so TYPE_HIDE_SHARE and JUMP_FROM_SCHEME can both be 0x1 without
     * clashing.
     */
    public static final int TYPE_HIDE_SHARE = 0x1;
    public static final int JUMP_FROM_SCHEME = 0x1;
    public static final int JUMP_FROM_CHE_PIN_GOU = 0x2;
    public static final int JUMP_FROM_BANNER_AD = 0x3;
    public static final int TYPE_FORUM_TEXT_VIEW_LINK = 0x2;
    public static final int JUMP_FROM_PARSE_GDT_AD = 0x4;
    public static final int JUMP_FROM_CHAIN_WEBVIEW = 0x5;//通过后台下发的自定义DNS加载页面

    private String url;
    private ClToolbar mToolbar;
    private View rootView;
    private CLWebView browser;
    private ProgressBar loadingBar;
    // 记录title
    private String title;
    //根据来源判断 右上角的分享按钮是否展示
    private int handType;
    /**
     * Which entry path opened the screen, from EXTRA_JUMP; 0 when absent. It selects the GDT,
     * custom-DNS and back-navigation special cases.
     */
    private int jumpType;

    private Context context;
    private CommonBrowserEvent browserEvent;
    private ChelunPtrRefresh ptrFrame;
    private ShareHelper shareHelper;
    // jump to web activity ,inject js url
    private String injectJsUrl;
    /**
     * Request analytics only run when both values are non-empty; analyInjectJs is also injected as
     * a script on page finish.
     */
    private String analyInjectJs, analyZoneId;
    private CommonBrowserAdHelper adHelper;
    private TipsDialog tipDialog;
    private View navigationClose;
    private ShareWebProvider modelProvider;

    private View errorLayout;
    private View errorReloadBtn;

    /**
     * False from page start until page finish; onResume uses it so that onVisible is only sent for
     * a page that has finished loading.
     */
    private boolean pageLoaded;

    // View层注册
    private BrowserEventSubscriber subscriber;
    private OnPageLoadListener pageLoadListener;
    private CLWebViewCache webViewCache;
    /**
     * Main-looper handler, so share requests and JS callbacks reach the WebView on the UI thread
     * even when a share or SDK callback fires elsewhere.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private CommonBrowserDownloadHelper downloadHelper;
    /**
     * Maps an original host to its chosen IP and ssl-strip flag. The Retrofit callback fills it;
     * shouldInterceptRequest and the OkHttp hostname verifier read it.
     */
    private Map<String, DnsHostModel> customDnsHostList = new HashMap<>();
    /**
     * Built lazily by createCustomDnsOkhttpClient on the first intercepted request and then
     * reused.
     */
    private OkHttpClient customDnsOkHttpClient;

    /**
     * URL prefixes that are swallowed without opening anything. It is null when remote config is
     * "0". It is assigned after the first handleUrl call in initBis, so the starting URL is not
     * checked against it.
     */
    private String[] schemaBlackList;

    private boolean loadingBarEnabled = true;

    //原生与js交互的callback
    private JsCallback addCallbackMsg;
    private JsCallback carGuardianLoginCallbackMsg;
    private JsCallback violationCallbackMsg;

    /**
     * The bundle becomes the fragment arguments that initBis reads once the view is created.
     */
    public static CommonBrowserFragment instance(Bundle bundle) {
        CommonBrowserFragment fragment = new CommonBrowserFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cache strategy below is consulted per request URL and returns one of the values in
        // the comment above.
        super.onCreate(savedInstanceState);
        // WebView缓存策略：-1 不使用缓存，1 使用缓存，0 默认
        webViewCache = new CLWebViewCache(requireContext(), this);
        webViewCache.setCacheStrategy(requestUrl -> {
            // The checks run in order, and the first match wins. The remote switch set to "0"
            // disables caching for every URL; then cl_wcache=0 disables it even for the listed
            // hosts. For example, a listed host with ?cl_wcache=0 gets -1, because the query check
            // comes before the host check.
            if ("0".equals(RemoteConfig.getInstance().getString("qcp_use_wcache_816"))) {
                return -1;
            }
            Uri uri = Uri.parse(requestUrl);
            String clWCache = uri.getQueryParameter("cl_wcache");
            if ("0".equals(clWCache)) {
                return -1;
            }
            String host = uri.getHost();
            if ("h5.dratetia.com".equals(host) || "m.dratetia.com".equals(host) || "1".equals(clWCache)) {
                return 1;
            }
            return 0;
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The context is refreshed on every call. The root view, the wiring and initBis are built
        // only once, so a recreated view reuses the same WebView and state.
        this.context = inflater.getContext();
        if (rootView == null) {
            rootView = getRootView(inflater, container);
            initViews(rootView);
            initBis();
        }
        return rootView;
    }

    /**
     * Layout hook for subclasses; any replacement layout must keep the ids that initViews and
     * initBis look up.
     */
    protected View getRootView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.activity_common_browser, container, false);
    }

    @SuppressLint("AddJavascriptInterface")
    protected void initViews(View rootView) {
        // Toolbar setup: the hosting BaseActivity's toolbar is reused when it has one; otherwise a
        // standalone ClToolbar is created so the later calls still have a target.
        tipDialog = new TipsDialog(context);
        // 配置toolbar

        if (getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).getToolbar() != null) {
            mToolbar = ((BaseActivity) getActivity()).getToolbar();
        } else {
            mToolbar = new ClToolbar(context);
        }

        //配置各种View
        browser = rootView.findViewById(R.id.WebEngine);
        ptrFrame = rootView.findViewById(R.id.ptr_view);

        //网络错误相关
        errorLayout = rootView.findViewById(R.id.error_layout);
        errorReloadBtn = rootView.findViewById(R.id.error_reload_btn);

        // 初始化loading bar
        loadingBar = rootView.findViewById(R.id.loading_bar);
        // The progress drawable is a colour clipped horizontally from the left. Because its layer
        // carries android.R.id.progress, ProgressBar drives the clip level. It starts at 5 of 100
        // so a sliver shows before the first progress callback.
        ClipDrawable progressClip = new ClipDrawable(new ColorDrawable(0xff51c151),
                Gravity.LEFT, ClipDrawable.HORIZONTAL);
        Drawable[] drawables = new Drawable[]{progressClip};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        layerDrawable.setId(0, android.R.id.progress);
        loadingBar.setProgressDrawable(layerDrawable);
        loadingBar.setMax(100);
        loadingBar.setProgress(5);

        // handType still holds its default here because arguments are read later in initBis, which
        // repeats this check.
        if (handType == TYPE_HIDE_SHARE) {
            mToolbar.setMenuItemVisible(R.id.menu_browser_more, false);
        }
        // Close button placed at the toolbar start; onPageFinished makes it visible once the
        // WebView has history to go back to.
        navigationClose = LayoutInflater.from(context).inflate(R.layout.layout_toolbar_close, null);
        mToolbar.addView2Toolbar(navigationClose, Gravity.START);
        navigationClose.setOnClickListener(v -> finish());

        mToolbar.setNavigationOnClickListener(v -> {
            // When opened from a scheme with sharing hidden, the main AppActivity is brought up
            // with CLEAR_TOP before the normal back handling runs.
            if (handType == TYPE_HIDE_SHARE && jumpType == JUMP_FROM_SCHEME) {
                Intent intent = new Intent(v.getContext(), AppActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            goBack();
        });
        //设置右上角的按钮并默认隐藏分享按钮
        mToolbar.inflateMenu(R.menu.common_browser_menu);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.sub_menu_share) {
                    // Sharing is posted to the main handler instead of running inside the menu
                    // callback.
                    handler.post(() -> shareWebPage());
                } else if (item.getItemId() == R.id.sub_menu_open_with_browser) {
                    // Opens the starting URL in an external app; the toast covers the case where
                    // no activity can handle ACTION_VIEW.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (intent.resolveActivity(context.getPackageManager()) != null)
                        startActivity(intent);
                    else
                        Toast.makeText(context, "没有找到浏览器程序", Toast.LENGTH_SHORT).show();
                } else if (item.getItemId() == R.id.sub_menu_refresh) {
                    if (browser != null) {
                        browser.reload();
                    }
                }
                return true;
            }

            private void shareWebPage() {
                if (browser != null) {
                    browser.requestShare();
                }
            }
        });
        // The more menu starts hidden in every case; other code that holds the toolbar can show it
        // later.
        mToolbar.setMenuItemVisible(R.id.menu_browser_more, false);
        shareHelper = new ShareHelper(getActivity());

        // 禁用下拉刷新
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }
        });

        // Tracks download progress in the download_progress view; the WebView's download listener
        // and the back and override paths start and stop it.
        downloadHelper = new CommonBrowserDownloadHelper(rootView.findViewById(R.id.download_progress));
        // 长按上下文菜单
        registerForContextMenu(browser);
    }

    /**
     * Reads the arguments, then either hands the URL off via handleUrl or prepares the WebView,
     * loads the page by the jump type, and wires sharing, events and the JS bridge.
     */
    public void initBis() {
        if (getArguments() != null) {
            title = getArguments().getString(EXTRA_TITLE);
            url = getArguments().getString(EXTRA_URL);
            handType = getArguments().getInt(EXTRA_TYPE, 0);
            jumpType = getArguments().getInt(EXTRA_JUMP, 0);
            injectJsUrl = getArguments().getString(EXTRA_INJECT_JS);
            analyZoneId = getArguments().getString(EXTRA_ZONE_ID);
            analyInjectJs = getArguments().getString(EXTRA_INJECT_JS2);
            loadingBarEnabled = getArguments().getBoolean(EXTRA_ENABLE_LOADING_BAR,
                    true);
        }
        if (handType == TYPE_HIDE_SHARE) {
            mToolbar.setMenuItemVisible(R.id.menu_browser_more, false);
        }

        // An empty URL finishes the activity and returns before adHelper, browserEvent and
        // subscriber are created, so those stay null.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        } else {
            url = url.trim();
        }

        if (!TextUtils.isEmpty(title)) {
            mToolbar.setMiddleTitle(title);
        }
        //根据请求类型判断是否显示原生的Loading动画
        loadingBar.setVisibility(loadingBarEnabled ? View.VISIBLE : View.GONE);

        if (url.startsWith("www.")) {
            url = "http://".concat(url);
        }
        adHelper = new CommonBrowserAdHelper(rootView.findViewById(R.id.root_view),
                browser, this);


        // needFinish is true and temporary values are ignored. A starting URL that carries
        // cl_in_jsurl or a non-web scheme leaves this screen, while cl_storage_tmp_value is left
        // for the WebView to load.
        if (handleUrl(url, true, false)) {
            return;
        }

        // The remote value is a comma list of prefixes. For example, "a,b" gives two prefixes; an
        // empty value falls back to the single local default, and "0" turns the blacklist off.
        String schemaBlackString = RemoteConfig.getInstance().getString("schema_black_list");
        if (TextUtils.isEmpty(schemaBlackString)) {
            // 本地默认只配置tmall的黑名单
            schemaBlackString = "tmall";
        }
        if (!"0".equals(schemaBlackString)) {
            schemaBlackList = schemaBlackString.split(",");
        }

        // Cookies, including third-party cookies for this WebView on API 21+, are enabled before
        // the first load.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(browser, true);
        }
        if (UserInfoPrefs.isLoggedIn(context)) {
            browser.setLoginInfo(
                    UserInfoPrefs.getUserId(context),
                    UserInfoPrefs.getAccessToken(context));
        }

        browser.getSettings().setUseWideViewPort(true);
        browser.getSettings().setLoadWithOverviewMode(true);
        // The raw Content-Disposition, or an empty string when there is none, is shown to the user
        // and passed as the file name. When the remote flag is "1", the confirmation dialog is
        // skipped; both paths show a toast, start the download, and track progress only when both
        // the download URL and page URL are non-empty.
        browser.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimetype, contentLength) -> {
            if (getActivity() == null) {
                return;
            }
            // 下载链接的下载方法
            final String fileName = TextUtils.isEmpty(contentDisposition) ? "" : contentDisposition;

            if (TextUtils.equals(RemoteConfig.getInstance().getString("cl_disable_download_tip"), "1")) {
                TipsToast.show(CommonBrowserFragment.this.context, "开始下载" + fileName,
                        R.layout.widget_toast_dialog_view, R.id.tips_text);

                DownloadUtil.downloadFile(CommonBrowserFragment.this.context, downloadUrl, fileName);
                String pageUrl = browser.getUrl();
                if (!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(pageUrl)) {
                    downloadHelper.startDownloadProgress(pageUrl, downloadUrl);
                }

            } else {
                new CommonDialog.Builder().title("下载提示").content("即将开始下载" + fileName)
                        .positiveButtonText("下载")
                        .negativeButtonText("取消")
                        .positiveAction(() -> {
                            TipsToast.show(CommonBrowserFragment.this.context, "开始下载" + fileName,
                                    R.layout.widget_toast_dialog_view, R.id.tips_text);

                            DownloadUtil.downloadFile(CommonBrowserFragment.this.context, downloadUrl, fileName);
                            String pageUrl = browser.getUrl();
                            if (!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(pageUrl)) {
                                downloadHelper.startDownloadProgress(pageUrl, downloadUrl);
                            }

                            return null;
                        })
                        .negativeAction(() -> null)
                        .show(getActivity().getSupportFragmentManager());
            }
        });

        // A GDT banner URL is resolved first. On success, a new browser activity opens the
        // resolved download URL with the PARSE_GDT_AD jump type, keeping the zone id and analytics
        // script, and this screen closes. On failure, the original URL loads. isActivityDead drops
        // callbacks that arrive after the screen is gone.
        if (jumpType == JUMP_FROM_BANNER_AD) {
            if (GdtUrlHelper.isGdtUrl(url)) {
                // 隐藏分享按钮
                mToolbar.setMenuItemVisible(R.id.menu_browser_more, false);
                GdtUrlHelper.parseGdtUrl(url, new AdCallback() {
                    @Override
                    public void onSuccess(@NotNull GDTOpenUrlData data) {
                        if (isActivityDead()) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), CommonBrowserActivity.class);
                        intent.putExtra(CommonBrowserFragment.EXTRA_URL, data.getDownloadUrl());
                        intent.putExtra(CommonBrowserFragment.EXTRA_JUMP, JUMP_FROM_PARSE_GDT_AD);
                        intent.putExtra(CommonBrowserFragment.EXTRA_ZONE_ID, analyZoneId);
                        intent.putExtra(CommonBrowserFragment.EXTRA_INJECT_JS2, analyInjectJs);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        if (isActivityDead()) {
                            return;
                        }
                        startLoadPage(url);
                    }
                });
            } else {
                startLoadPage(url);
            }
        } else if (jumpType == JUMP_FROM_CHAIN_WEBVIEW) {
            // Chain-webview pages wait for the host table. Any response, even one that fails to
            // parse, still loads the page; a network failure only shows the tip dialog and loads
            // nothing.
            com.dratetia.support.cldata.ApiFactory.create(ApiMixtureChelunCom.class)
                    .getHost().enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        JsonObject jsonObject = response.body();
                        JsonArray jsonArray = null;
                        if (jsonObject.has("data")) {
                            jsonArray = jsonObject.getAsJsonArray("data");
                        }
                        // 随机取一个ip
                        Random random = new Random();
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonObject item = jsonArray.get(i).getAsJsonObject();
                                String host = "";
                                if (item.has("host")) {
                                    host = item.get("host").getAsString();
                                }
                                int sslStrip = 0;
                                if (item.has("sslstrip")) {
                                    sslStrip = item.get("sslstrip").getAsInt();
                                }
                                JsonArray ips = null;
                                if (item.has("ips")) {
                                    ips = item.getAsJsonArray("ips");
                                }
                                DnsHostModel dnsHostModel = new DnsHostModel();
                                String randomIp = null;
                                if (ips != null) {
                                    // An empty ips array makes nextInt throw; the catch below then
                                    // ends the loop, keeping the entries already added.
                                    randomIp = ips.get(random.nextInt(ips.size())).getAsString();
                                }
                                dnsHostModel.sslStrip = sslStrip;
                                dnsHostModel.ip = randomIp;
                                customDnsHostList.put(host, dnsHostModel);
                            }
                        }
                    } catch (Exception e) {
                        // 什么也不做
                    }
                    if (isActivityDead()) {
                        return;
                    }
                    startLoadPage(url);
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable error) {
                    tipDialog.showFailure("加载失败");
                }
            });
        } else {
            startLoadPage(url);
        }

        // The share provider starts from the starting title and URL. The listener below reports
        // outcomes through whatever JsCallback the provider holds at that moment.
        modelProvider = new ShareWebProvider(null, title, url, url);
        shareHelper.setShareDataProvider(modelProvider);

        shareHelper.registerShareListener(new AShareManager.OnShareListener() {
            @Override
            public void shareSuccess(EnumShareChannel channel) {
                TipsToast.show(context.getApplicationContext(), "分享成功");
                // Success passes the provider's callback on without setting a result;
                // webViewCallback ignores it when it is null.
                webViewCallback(modelProvider.getCallbackMsg());
            }

            @Override
            public void shareFail(EnumShareChannel channel) {
                TipsToast.show(context.getApplicationContext(), "分享失败");
                if (modelProvider.getCallbackMsg() != null) {
                    JsCallback callback = modelProvider.getCallbackMsg();
                    // Results sent back to the page: -1 means the share failed and -2 means it was
                    // cancelled.
                    callback.setResult(-1);
                    webViewCallback(callback);
                }
            }

            @Override
            public void shareCancel(EnumShareChannel channel) {
                if (modelProvider.getCallbackMsg() != null) {
                    JsCallback callback = modelProvider.getCallbackMsg();
                    callback.setResult(-2);
                    webViewCallback(callback);
                }
            }

            @Override
            public void shareStart(EnumShareChannel channel) {
                // The TYPE_CHEYOU channel starts without the "sharing" toast.
                if (channel == EnumShareChannel.TYPE_CHEYOU) {
                    return;
                }
                TipsToast.show(context.getApplicationContext(), "正在分享");
            }
        });
        // CommonBrowserEvent receives the WebView's events and uses the toolbar, ad helper, share
        // provider and refresh frame built above. This fragment is its listener, so the
        // ActivityListener overrides below run for each page.
        browserEvent = new CommonBrowserEvent(this, browser,
                mToolbar, adHelper, handType);
        browserEvent.setEventListener(this);
        browserEvent.setShareHelper(shareHelper);
        browserEvent.setModelProvider(modelProvider);
        browserEvent.setPtrFrame(ptrFrame);
        browserEvent.setInjectJsUrl(injectJsUrl);
        browser.setEventListener(browserEvent);
        // Exposes OpenApiJavascriptBridge to page JavaScript as "openApi"; onDestroy removes it
        // before the WebView is destroyed.
        browser.addJavascriptInterface(new OpenApiJavascriptBridge(context), "openApi");

        // Subscribes this fragment to app events until onDestroy unregisters it.
        subscriber = new BrowserEventSubscriber();
        subscriber.register(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, final View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        WebView.HitTestResult result = browser.getHitTestResult();
        final String downloadImgUrl = result.getExtra();
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu.add(0, 1, 0, "保存图片").setOnMenuItemClickListener(item -> {
                if (URLUtil.isDataUrl(downloadImgUrl) || URLUtil.isValidUrl(downloadImgUrl)) {
                    DownloadUtil.downloadImage(v.getContext(), downloadImgUrl, new WeakReference<>(mHandler));
                } else {
                    Toast.makeText(v.getContext(), "错误的图片地址", Toast.LENGTH_LONG).show();
                }
                return false;
            });
        }
    }

    @Override
    protected boolean registerReceiver(IntentFilter intentFilter) {
        intentFilter.addAction("receiver_bind_phone_success");
        return true;
    }

    @Override
    protected void doReceive(Intent intent) {
        // browserEvent is null when initBis returned early, hence the check.
        if (browserEvent != null)
            browserEvent.doReceive(intent);
    }

    private void startLoadPage(String url) {
        // System parameters are added first. When offline, the error layout gets that filled URL,
        // so its reload button skips the agreement check and the cache hook. Online, cl_party_name
        // is stripped and the cache sees the final URL before the load.
        String newUrl = WebViewHelper.urlFillSystemParam(context, url);
        if (NetworkUtils.isNotConnected(context)) {
            showErrorLayout(newUrl);
            return;
        }
        newUrl = checkThirdPartServerAgreement(newUrl);
        if (webViewCache != null) {
            webViewCache.onLoadUrl(browser, newUrl);
        }
        browser.loadUrl(newUrl);
    }

    private String checkThirdPartServerAgreement(String url) {
        try {
            Uri uri = Uri.parse(url);
            String clPartyName = uri.getQueryParameter("cl_party_name");
            if (!TextUtils.isEmpty(clPartyName) && getActivity() != null) {
                checkAndRequestThirdPartServerAgreement(url, clPartyName);
                String newUrl = WebViewHelper.removeQueryParameter(url, "cl_party_name");
                if (!TextUtils.isEmpty(newUrl)) {
                    return newUrl;
                }
            }
        } catch (Exception e) {
            // 什么也不做
        }
        return url;
    }

    private void showThirdPartServerAgreement(String partName, String url) {
        // Defers the load until the user accepts. Accepting stores the agreement and loads the
        // URL, while declining leaves the current page as it is.
        CLPrivacyThirdPartAgreementDialog dialog = CLPrivacyThirdPartAgreementDialog.Companion.newInstance(partName);
        dialog.setPositiveButtonOnClickListener((dialogInterface, i) -> {
            AgreementStore.saveAgreement(requireContext(), url);
            browser.loadUrl(url);
        });
        dialog.setNegativeButtonOnClickListener((dialogInterface, i) -> {
        });
        dialog.show(requireFragmentManager());
    }

    private void checkAndRequestThirdPartServerAgreement(String url, String clPartyName) {
        // The agreement is stored per URL, with the party parameter still included. The page loads
        // behind the dialog; declining closes the whole activity.
        if (AgreementStore.isAgreed(requireContext(), url)) {
            return;
        }

        CLPrivacyThirdPartAgreementDialog dialog = CLPrivacyThirdPartAgreementDialog.Companion.newInstance(clPartyName);
        dialog.setPositiveButtonOnClickListener((dialogInterface, i) -> AgreementStore.saveAgreement(requireContext(), url));
        dialog.setNegativeButtonOnClickListener((dialogInterface, i) -> requireActivity().finish());
        dialog.show(requireFragmentManager());
    }

    @Override
    public void unhandledAction(Uri uri) {
        String host = uri.getHost();
        String lastPathSegment = uri.getLastPathSegment();
        String callback = uri.getFragment();  // 只支持fragment方式回传

        if ("wechat".equals(host)) {
            switch (lastPathSegment) {
                case "openMiniProgram": {
                    //打开微信小程序
                    JsCallback callbackMsg = JsCallback.create(callback);
                    String miniProgramId = uri.getQueryParameter("miniProgramId");
                    // A missing miniProgramId fails at once with -1.
                    if (TextUtils.isEmpty(miniProgramId)) {
                        callbackMsg.setResult(-1);
                        webViewCallback(callbackMsg);
                        break;
                    }
                    String appId = uri.getQueryParameter("appId");
                    String miniProgramPath = uri.getQueryParameter("miniProgramPath");
                    String miniProgramType = uri.getQueryParameter("miniProgramType");
                    // miniProgramType defaults to 0 when it is missing or not an integer.
                    int type = 0;
                    try {
                        type = Integer.parseInt(miniProgramType);
                    } catch (Exception e) {
                        //nothing
                    }
                    // With an appId, the mini program is launched through WeChat's content
                    // provider, with selection args in the order appId, id, path, type. A result
                    // of 1 only means the query did not throw. Without an appId, the CLShare SDK
                    // opens it and reports through its listener.
                    if (!TextUtils.isEmpty(appId)) {
                        // The API object is created with an empty app id and used here only to
                        // check whether WeChat is installed.
                        IWXAPI wxapi = WXAPIFactory.createWXAPI(getContext(), "");
                        if (wxapi.isWXAppInstalled()) {
                            ContentResolver contentResolver = context.getContentResolver();
                            Uri contentUri = Uri.parse("content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram");
                            String path = "";
                            if (miniProgramPath != null) {
                                path = miniProgramPath;
                            }
                            String[] selectionArgs = {appId, miniProgramId, path, String.valueOf(type)};
                            Cursor cursor = null;
                            try {
                                cursor = contentResolver.query(contentUri,
                                        null, null, selectionArgs, null);
                                callbackMsg.setResult(1);
                                webViewCallback(callbackMsg);
                            } catch (Exception e) {
                                callbackMsg.setResult(-1);
                                webViewCallback(callbackMsg);
                            } finally {
                                // The cursor is closed quietly even when the query threw and it is
                                // still null.
                                IoUtils.closeQuietly(cursor);
                            }

                        } else {
                            callbackMsg.setResult(-1);
                            webViewCallback(callbackMsg);
                        }
                    } else {
                        CLShare.getIns().doOpenWeChatProgram(requireActivity(), miniProgramId, miniProgramPath == null ? "" : miniProgramPath, type, new CLShareListener() {
                            @Override
                            public void onComplete(@Nullable Bundle bundle) {
                                callbackMsg.setResult(1);
                                webViewCallback(callbackMsg);
                            }

                            @Override
                            public void onCancel() {
                                callbackMsg.setResult(-1);
                                webViewCallback(callbackMsg);
                            }

                            @Override
                            public void onError(int code, String message) {
                                callbackMsg.setResult(-1);
                                webViewCallback(callbackMsg);
                            }
                        });
                    }
                    break;
                }
            }
        } else {
            // Other hosts go to the ad helper first; a "user" host is then ignored.
            if (adHelper.handleAction(uri)) {
                return;
            }
            if ("user".equals(host)) {
                return;
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Every page start clears the loaded flag and hides the error view, so a successful reload
        // removes a previous network error.
        pageLoaded = false;
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(final WebView view, final int progress) {
        if (loadingBarEnabled) {
            // The bar never drops below 5 and hides at 99 or more. For example, 3 shows 5 and
            // stays visible, while 99 hides it.
            loadingBar.setProgress(progress >= 5 ? progress : 5);
            if (progress >= 99) {
                loadingBar.setVisibility(View.GONE);
            } else {
                loadingBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public String shouldOverrideUrlLoading(WebView view, String url, boolean isDirectLoad) {
        if (webViewCache != null) {
            webViewCache.onOverrideUrlLoading(view, url);
        }
        if (downloadHelper.isDownloading()) {
            downloadHelper.stopDownloadProgress();
        }
        // Link clicks (not direct loads) may close this screen after handing off, and temporary
        // values are honoured here. A forum text-view link always closes the screen after a
        // hand-off.
        if (handleUrl(url, !isDirectLoad, true)) {
            if (TYPE_FORUM_TEXT_VIEW_LINK == handType) {
                finish();
            }
            return null;
        } else {
            String currentUrl = WebViewHelper.urlFillSystemParam(context, url);
            Uri uri = Uri.parse(url);
            String clPartyName = uri.getQueryParameter("cl_party_name");
            // A party URL that has not been agreed to is handled in one of two ways. A non-direct
            // load returns the stripped URL while the dialog shows; a direct load waits for the
            // accept button before loading.
            if (!TextUtils.isEmpty(clPartyName) && !isActivityDead() && !AgreementStore.isAgreed(requireContext(), url)) {
                if (!isDirectLoad) {
                    return checkThirdPartServerAgreement(currentUrl);
                }
                showThirdPartServerAgreement(clPartyName, currentUrl);
                return null;
            }
            return currentUrl;
        }
    }

    @Override
    public void onReceivedTitle(String title) {
        // A page title replaces the toolbar title only when no title came in the arguments.
        if (TextUtils.isEmpty(this.title)) {
            mToolbar.setMiddleTitle(title);
        }
        if (!TextUtils.isEmpty(injectJsUrl)) {
            // Injection is attempted both here and on page finish; the element id check stops the
            // script from being added twice. JSONObject.quote turns the URL into an escaped JS
            // string literal.
            String jsCode = "{if(!document.querySelector('#__cl__scripttemp')){var script = document.createElement('script');" +
                    "script.type = 'text/javascript';" +
                    "script.src = " +
                    JSONObject.quote(injectJsUrl) +
                    ";" +
                    "script.id = '__cl__scripttemp';" +
                    "document.getElementsByTagName('head').item(0).appendChild(script); }};";
            CLWebView.loadJavascript(browser, jsCode);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The listener is told before the scripts are injected.
        pageLoaded = true;
        if (pageLoadListener != null) {
            pageLoadListener.onPageFinished();
        }
        if (!TextUtils.isEmpty(injectJsUrl)) {
            String jsCode = "{if(!document.querySelector('#__cl__scripttemp')){var script = document.createElement('script');" +
                    "script.type = 'text/javascript';" +
                    "script.src = " +
                    JSONObject.quote(injectJsUrl) +
                    ";" +
                    "script.id = '__cl__scripttemp';" +
                    "document.getElementsByTagName('head').item(0).appendChild(script); }};";
            CLWebView.loadJavascript(browser, jsCode);
        }
        if (!TextUtils.isEmpty(analyInjectJs)) {
            // The window flag limits the analytics script to one insertion per page, even though
            // this runs on every page finish.
            String analyJsCode = "{if('undefined' == typeof(window.__CL__analy_scriptTemp))" +
                    "{window.__CL__analy_scriptTemp = 'temp';var script = document.createElement('script');" +
                    "script.type = 'text/javascript';" +
                    "script.src = '" +
                    analyInjectJs +
                    "';" +
                    "document.getElementsByTagName('head').item(0).appendChild(script); }};";
            CLWebView.loadJavascript(view, analyJsCode);
        }

        injectLoanJs();

        // The close button appears once there is history to go back to, except inside AppActivity.
        if (browser.canGoBack() && !(getActivity() instanceof AppActivity)) {
            navigationClose.setVisibility(View.VISIBLE);
        }

        // onVisible is sent only when part of the WebView is actually on screen.
        if (isWebviewGlobalVisibility()) {
            browser.onVisible();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public WebResourceResponse shouldInterceptRequest(WebView view, final String url) {
        if (jumpType == JUMP_FROM_CHAIN_WEBVIEW && !TextUtils.isEmpty(url)
                && Uri.parse(url).getScheme() != null && Uri.parse(url).getHost() != null) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme().trim();
            String host = uri.getHost().trim();

            if ((scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
                    && customDnsHostList.containsKey(host)) {
                try {
                    DnsHostModel dnsHostModel = customDnsHostList.get(host);
                    String newUrl = url.replaceFirst(uri.getHost(), dnsHostModel.ip);
                    if (dnsHostModel.sslStrip == 1) {
                        newUrl = newUrl.replaceFirst("https", "http");
                    }
                    Request.Builder builder = new Request.Builder().url(newUrl);
                    builder.addHeader("Host", uri.getHost());
                    if (dnsHostModel.sslStrip == 1) {
                        builder.addHeader("Strip", "1");
                    }
                    Request request = builder.build();
                    // The call runs synchronously on the thread that asked for the resource, and
                    // the body stream is handed to the WebView without being read here.
                    ResponseBody responseBody = createCustomDnsOkhttpClient().newCall(request).execute().body();

                    InputStream responseInputStream = responseBody.byteStream();
                    MediaType mediaType = responseBody.contentType();

                    String mimeType = "";
                    String encoding = "UTF-8";
                    // The MIME type is taken from the Content-Type header; the charset falls back
                    // to UTF-8 when the header has none or has no type at all.
                    if (mediaType != null) {
                        mimeType = mediaType.type() + "/" + mediaType.subtype();
                        encoding = mediaType.charset(Charset.forName("UTF-8")).displayName();
                    }

                    return new WebResourceResponse(mimeType, encoding, responseInputStream);
                } catch (Exception e) {
                    // Any failure, including a missing body, yields an empty HTML response so the
                    // WebView does not fetch the IP URL itself.
                    return new WebResourceResponse("text/html", "UTF-8",
                            null);
                }
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Android 5.0 以下 shouldInterceptRequest(WebView view, WebResourceRequest request) 方法不能回调
            // 所以拿不到请求方法
            analyMsgRequest(null, url);
        }

        return null;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        analyMsgRequest(request.getMethod(), request.getUrl().toString());

        WebResourceResponse webResourceResponse = shouldInterceptRequest(view, request.getUrl().toString());

        // The web cache is asked only when the custom-DNS path returned nothing.
        if (webResourceResponse == null && webViewCache != null) {
            return webViewCache.interceptRequest(request);
        }

        return webResourceResponse;
    }

    private void analyMsgRequest(String requestMethod, String requestUrl) {
        // Reports each request together with the starting URL as the page, but only for ad screens
        // that have both a zone id and an analytics script.
        if (!TextUtils.isEmpty(analyZoneId) && !TextUtils.isEmpty(analyInjectJs)) {
            CustomAnalysis.uploadAdRequest(context, analyZoneId, url, requestMethod, requestUrl);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        CustomDialogFragment dialogFragment =
                new CustomDialogFragment.Builder()
                        .content("当前网站证书不可信，是否要继续访问？")
                        .contentGravity(Gravity.CENTER)
                        .contentFontSize(16)
                        .buttonConfirmText("继续")
                        .buttonCancelText("取消")
                        .buttonConfirmBackground(R.drawable.selector_rounded_red_btn_3)
                        .build();
        dialogFragment.setPositiveButtonListener((dialog, which) -> {
            if (CustomApplication.sEnvironment != 2) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(this.url));
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "没有找到浏览器程序", Toast.LENGTH_SHORT).show();
                }
                finish();
            } else {
                handler.proceed();
            }
        });
        dialogFragment.setNegativeButtonListener((dialog, which) -> finish());
        dialogFragment.show(getChildFragmentManager());
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the press was consumed. A page that asked to intercept back gets its
        // JS hook called instead, WebView history comes next, and false leaves the press to the
        // activity.
        if (browserEvent != null && browserEvent.shouldInterceptGoBack) {
            CLWebView.loadJavascript(browser,
                    "window.DRATETIA_SHOULD_INTERCEPT_GO_BACK();");
            return true;
        }
        if (browser.canGoBack()) {
            goBack();
            // Any download progress shown for the page being left is stopped.
            if (downloadHelper.isDownloading()) {
                downloadHelper.stopDownloadProgress();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The face-verify result is consumed first; otherwise the result goes to both browserEvent
        // and adHelper, which assumes initBis completed.
        if (WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data)) {
            return;
        }

        browserEvent.onActivityResult(requestCode, resultCode, data);
        adHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void finish() {
        // Closes the hosting activity, not just this fragment; it does nothing when the fragment
        // is detached.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void finishWithOutAnimation() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
            // Cancels the exit animation. handleUrl uses this when a new browser activity replaces
            // this one.
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same visibility rule as in onPageFinished, so a page that is still loading only gets
        // onVisible when it finishes.
        if (browser != null && pageLoaded && isWebviewGlobalVisibility()) {
            browser.onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (browser != null) {
            browser.onInvisible();
        }
    }

    /**
     * Returns null once onDestroy has cleared the WebView.
     */
    public CharSequence getWebViewTitle() {
        if (browser != null) {
            return browser.getTitle();
        }
        return null;
    }

    /**
     * Draws the WebView's current on-screen area into an ARGB_8888 bitmap (4 bytes per pixel, so
     * 1080x1920 takes 8,294,400 bytes). Returns null before layout, when width or height is 0, or
     * after destroy.
     */
    public Bitmap captureWebViewVisibleSize() {
        if (browser != null) {
            if (browser.getWidth() > 0 && browser.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(browser.getWidth(),
                        browser.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                browser.draw(canvas);
                return bitmap;
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // The WebView is detached from its parent before it is blanked, cleared and destroyed.
            // Setting the field to null makes posted callbacks and getters skip it; the catch logs
            // errors so the remaining cleanup still runs.
            if (browser != null) {
                browser.removeJavascriptInterface("openApi");
                if (browser.getParent() != null) {
                    ((ViewGroup) browser.getParent()).removeView(browser);
                }
                browser.loadUrl("about:blank");
                browser.clearHistory();
                browser.clearCache(true);
                browser.destroy();
                browser = null;
            }
        } catch (Throwable throwable) {
            LogUtils.e(throwable);
        }

        if (browserEvent != null) {
            browserEvent.onDestroy();
        }

        if (subscriber != null) {
            subscriber.unregister();
        }

        if (downloadHelper != null) {
            downloadHelper.onDestroy();
        }
    }

    /**
     * 处理一些特殊的链接
     */
    public boolean handleUrl(String url, final boolean needFinish,
                             boolean shouldHandleTmpValue) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        //在url中添加cl_in_jsurl的: only a script of the app's own domains (as for the bridge) is injected
        String clInjectJsUrl = uri.isHierarchical() ? uri.getQueryParameter("cl_in_jsurl") : null;
        if (!TextUtils.isEmpty(clInjectJsUrl) && CLWebViewUtils.isDratetiaUrl(clInjectJsUrl)) {
            String newUrl = WebViewHelper.removeQueryParameter(url, "cl_in_jsurl");
            if (!TextUtils.isEmpty(newUrl)) {
                Bundle bundle = new Bundle();
                bundle.putString(CommonBrowserFragment.EXTRA_INJECT_JS, clInjectJsUrl);
                Intent browserIntent = new Intent(context, CommonBrowserActivity.class);
                browserIntent.putExtra(EXTRA_URL, newUrl);
                browserIntent.putExtras(bundle);
                context.startActivity(browserIntent);
                if (needFinish) {
                    finishWithOutAnimation();
                }
            }
            return true;
        }
        String clStorageTmpValue = uri.isHierarchical() ? uri.getQueryParameter("cl_storage_tmp_value") : null;
        // Relaunches the same URL, with the parameter kept, in a fresh browser activity, carrying
        // this screen's inject script along when it has one.
        if (shouldHandleTmpValue && !TextUtils.isEmpty(clStorageTmpValue)) {
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(injectJsUrl)) {
                bundle.putString(EXTRA_INJECT_JS, injectJsUrl);
            }
            Intent browserIntent = new Intent(context, CommonBrowserActivity.class);
            browserIntent.putExtra(EXTRA_URL, url);
            browserIntent.putExtras(bundle);
            context.startActivity(browserIntent);
            if (needFinish) {
                finishWithOutAnimation();
            }
            return true;
        }
        // Plain web URLs stay in the WebView.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }

        // 在黑名单里的scheme跳转
        if (schemaBlackList != null) {
            for (String scheme : schemaBlackList) {
                if (url.startsWith(scheme)) {
                    return true;
                }
            }
        }

        // 如果scheme handler成功处理，则返回真，否则进入系统处理
        if (SchemeDispatcher.handle(getActivity(), uri)) {
            if (needFinish) {
                finishWithOutAnimation();
            }
            return true;
        }
        // 如果当前的activity无法处理，才进入原生scheme处理
        try {
            // startActivity throws when no app resolves the intent; that case is swallowed,
            // returns true and keeps this screen open.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Throwable e) {
            // 没有任何可用的应用就不要重定向
            return true;
        }
        // 只结束这个Fragment关联的Activity
        if (needFinish) {
            finish();
        }
        return true;
    }

    /**
     * 发送事件到webview
     */
    private void webViewCallback(final JsCallback callbackMsg) {
        // Null browsers and null callbacks are ignored. The check is repeated inside the posted
        // task because the WebView may be destroyed before the task runs.
        if (browser == null || callbackMsg == null) {
            return;
        }
        handler.post(() -> {
            if (browser != null) {
                browser.invokeCallback(callbackMsg);
            }
        });
    }

    /*
     * 专门针对选车团的返回按钮处理代码，
     * 当跳转页面超过两个以上且第二个页面的地址
     * 与第一个相同时，返回退出当前的Activity，
     * 而不需要跳到第二个页面
     */
    public void goBack() {
        // For example, with history [A, B, B2] at index 2 where B's URL equals B2's original URL,
        // going back jumps two steps to A; at index 1 with the same match, the screen closes.
        if (jumpType == JUMP_FROM_CHE_PIN_GOU) {
            WebBackForwardList wfl = browser.copyBackForwardList();
            int position = wfl.getCurrentIndex();

            if (position > 0 && (position < wfl.getSize())) {
                WebHistoryItem webHistoryItem = wfl.getCurrentItem();
                WebHistoryItem previous = wfl.getItemAtIndex(position - 1);
                if (previous.getUrl().equals(webHistoryItem.getOriginalUrl())) {
                    if (position - 1 == 0) {
                        finish();
                    } else {
                        browser.goBackOrForward(-2);
                    }
                    return;
                }
            }
        }

        // Otherwise, the rules apply in order: a page that asked for close-on-back closes the
        // screen, an intercepting page gets its JS hook, history goes back one step, and with no
        // history the screen closes.
        if (browserEvent != null) {
            if (browserEvent.backToClose) {
                finish();
            } else if (browserEvent.shouldInterceptGoBack) {
                CLWebView.loadJavascript(browser, "window.DRATETIA_SHOULD_INTERCEPT_GO_BACK();");
            } else if (browser.canGoBack()) {
                browser.goBack();
            } else {
                finish();
            }
        } else if (browser.canGoBack()) {
            browser.goBack();
        } else {
            finish();
        }
    }


    void showErrorLayout(final String url) {
        // Blanks the WebView behind the error view. The reload button loads the given URL
        // directly, without the cache hook or agreement check; onPageStarted hides the view again.
        errorLayout.setVisibility(View.VISIBLE);
        browser.removeAllViews();
        browser.loadUrl("about:blank");
        errorReloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (browser != null) {
                    browser.loadUrl(url);
                }
            }
        });
    }

    boolean isWebviewGlobalVisibility() {
        // True when any part of the WebView is within the visible screen area.
        Rect rect = new Rect();
        return browser.getGlobalVisibleRect(rect);
    }

    private OkHttpClient createCustomDnsOkhttpClient() {
        // One client is shared by all intercepted requests, with 60-second timeouts. The verifier
        // first tries the default check. Because the request targets an IP, it then accepts a
        // certificate that is valid for the original host whose table entry holds that IP.
        if (customDnsOkHttpClient == null) {
            customDnsOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                            if (defaultVerifier.verify(hostname, session)) {
                                return true;
                            }
                            // 请求使用的是自定义DNS的ip，需按原始域名校验证书
                            for (Map.Entry<String, DnsHostModel> entry : customDnsHostList.entrySet()) {
                                DnsHostModel model = entry.getValue();
                                if (model != null && hostname != null && hostname.equals(model.ip)
                                        && defaultVerifier.verify(entry.getKey(), session)) {
                                    return true;
                                }
                            }
                            return false;
                        }
                    })
                    .build();
        }
        return customDnsOkHttpClient;
    }

    private void injectLoanJs() {
        //注入贷款js
        String js = "var script = document.createElement(\"script\");";
        js = js + "script.text = ";
        String loanJavaScript = "function start_loan(params){           __ILoan__.start_loan(params);       };       function open_loan(){           __ILoan__.open_loan();       };";
        js = js + loanJavaScript;
        js = js + "document.body.appendChild(script);";

        CLWebView.loadJavascript(browser, js);
    }

    /**
     * Only one listener is held; a new one replaces the old, and it is called on each page finish.
     */
    public void setOnPageLoadListener(OnPageLoadListener pageLoadListener) {
        this.pageLoadListener = pageLoadListener;
    }

    @Override
    public void onPhotoCompleted(@NonNull List<String> urls) {
        browserEvent.onPhotoCompleted(urls);
    }

    @Override
    public void onPhotoFailed(@Nullable Throwable error) {
        browserEvent.onPhotoFailed(error);
    }

    @Override
    public void onPhotoCanceled() {
        browserEvent.onPhotoCanceled();
    }

    void onBrowserEvent(BrowserEvent event) {
        // Only the refresh action is handled; autoRefresh runs even though user pulls are
        // disabled, and other actions are ignored.
        switch (event.getAction()) {
            // 刷新
            case BrowserEvent.ACTION_REFRESH:
                ptrFrame.autoRefresh();
                break;
        }
    }

    public void reload() {
        // There is no null check, so this is valid only between initViews and onDestroy.
        browser.reload();
    }

    public void onLoginEvent(LoginEvent event) {
    }

    /**
     * Implemented by hosts that need to know when each page has finished; see
     * setOnPageLoadListener.
     */
    public interface OnPageLoadListener {
        void onPageFinished();
    }
}
