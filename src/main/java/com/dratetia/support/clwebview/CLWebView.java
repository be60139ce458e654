/*
 * Hosts web pages that talk to the app in both directions. The page calls native code through an
 * injected JavaScript object and through bridge URLs. The app answers by evaluating script that
 * calls a named page function with a JSON result. The constructor turns on JavaScript, DOM storage
 * and geolocation, then wires the web view client, the chrome client and the native interface.
 * Every forwarder checks the listener for null, so page events reach app code only after
 * setEventListener. Page calls are reposted to the main handler and evaluateJs hops to the main
 * looper, so listener methods and script evaluation both run on the UI thread.
 */
package com.dratetia.support.clwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The app's web view: JsBridgeWebViewClient handles the page's bridge URLs (dratetiaJSBridge://host/action?..#callback)
 * and a chrome client forwards title, progress, file chooser and permission prompts; both hand them to the
 * JsBridgeListener. Answers go back to the page's JS callback. The page's side, window.__CL__JSBridge (init,
 * doShare), is injected at each page start and finish.
 */
public class CLWebView extends WebView {
    /**
     * The name under which NativeBridge is exposed to page script; BRIDGE_JS reads window plus
     * this same name, so the two must stay in step.
     */
    private static final String NATIVE_NAME = "__CL__JSBridgeNative";
    /** A callback is a JS function name, or a dotted path to one. */
    private static final Pattern CALLBACK_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    /**
     * The early return installs the object only once per page, so repeated injection is harmless.
     * init sends the page's DRATETIA_BRIDGE_CONFIG as JSON, or {} when absent, together with
     * whether DRATETIA_SHOULD_INTERCEPT_GO_BACK is a function. doShare fills each field from
     * DRATETIA_SHARE_DATA and falls back to document.title, the description meta's content,
     * location.href and ''. An explicit channel argument takes precedence over the data's own
     * type.
     */
    private static final String BRIDGE_JS = "(function(){if(window.__CL__JSBridge)return;var n=window." + NATIVE_NAME + ";"
            + "window.__CL__JSBridge={"
            + "init:function(){n.init(JSON.stringify(window.DRATETIA_BRIDGE_CONFIG||{}),"
            + "typeof window.DRATETIA_SHOULD_INTERCEPT_GO_BACK==='function');},"
            + "doShare:function(cb,to){var d=window.DRATETIA_SHARE_DATA||{},m=document.querySelector('meta[name=description]');"
            + "n.doShare(cb||'',JSON.stringify({type:to||d.type||'',title:d.title||document.title,"
            + "content:d.content||(m?m.content:''),url:d.url||location.href,imgUrl:d.imgUrl||''}));}};})();";

    /**
     * Kept as a field so that setUserInfo and setEventListener can hand it cookies and the
     * listener after construction.
     */
    private final JsBridgeWebViewClient client;
    /**
     * A single main-looper handler shared by both NativeBridge methods to move page calls onto the
     * UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until setEventListener is called. While it is null, chrome events are dropped, bridge
     * calls from the page do nothing, and permission and geolocation prompts are denied.
     */
    private JsBridgeListener listener;
    /**
     * The last non-empty cl_storage_tmp_value seen by setCurrentUri; loading a URL without that
     * parameter leaves it unchanged.
     */
    private String storageTmpValue;

    public CLWebView(Context context) {
        this(context, null);
    }

    public CLWebView(Context context, AttributeSet attrs) {
        // Passes the platform's default web view style, so a view built in code is themed the same
        // as one inflated from layout XML.
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public CLWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CookieSyncManager.createInstance(context);
        // JavaScript must be on for BRIDGE_JS and every callback to run at all; geolocation is
        // enabled so that onGeolocationPermissionsShowPrompt can be reached.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setGeolocationEnabled(true);
        client = new JsBridgeWebViewClient(context);
        setWebViewClient(client);
        setWebChromeClient(new ChromeClient());
        // Registered in the constructor, before any page loads, because an added JavaScript
        // interface only becomes visible to pages loaded after the call.
        addJavascriptInterface(new NativeBridge(), NATIVE_NAME);
    }

    /**
     * The listener goes to the view, where the chrome client and NativeBridge read it, and to the
     * web view client, which dispatches bridge URLs to it; passing null silences both.
     */
    public void setEventListener(JsBridgeListener listener) {
        this.listener = listener;
        client.setBridgeListener(listener);
    }

    /** Runs script in the page that the view shows, on the main thread. */
    public static void evaluateJs(final WebView view, final String js) {
        if (view == null || TextUtils.isEmpty(js)) {
            return;
        }
        // Off the main thread, the call reposts itself through a new main-looper handler and
        // returns. The second pass then reaches evaluateJavascript, which must run on the UI
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> evaluateJs(view, js));
            return;
        }
        // The result callback is null, so the script's return value is dropped; answers reach the
        // page only as calls to its functions.
        view.evaluateJavascript(js, null);
    }

    /**
     * A second name for evaluateJs, with the same threading and empty-input behaviour.
     */
    public static void loadJavascript(WebView view, String js) {
        evaluateJs(view, js);
    }

    /** Makes window.__CL__JSBridge exist in the page. */
    public void attachWebView(WebView view) {
        // The target is a parameter rather than this, so the bridge object can be installed in any
        // WebView; BRIDGE_JS's own guard makes a repeat call on an already set-up page do nothing.
        evaluateJs(view, BRIDGE_JS);
    }

    /** Calls the page's callback function with the callback's JSON; a callback without a name answers nothing. */
    public void invokeCallback(JsCallback callback) {
        // The name is pasted into script as is, so only plain or dotted identifiers pass:
        // "app.onDone" matches, while "alert(1)//" does not. A one-shot callback that was already
        // sent is also dropped, so a second send of it does nothing.
        if (callback == null || TextUtils.isEmpty(callback.getName()) || !CALLBACK_NAME.matcher(callback.getName()).matches()
                || (callback.sent && !callback.persistent)) {
            return;
        }
        // Marked before evaluation, so a one-shot callback is used up even if the page's function
        // later throws.
        callback.sent = true;
        // U+2028 and U+2029 are valid inside JSON strings but ended string literals in older
        // JavaScript engines; escaping them keeps the generated call parseable as script.
        String json = callback.toJson().replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        // Example: a callback named onDone, left at code 1 with no data, becomes
        // onDone({"code":1,"message":"","data":{}}); evaluated in the page.
        evaluateJs(this, callback.getName() + "(" + json + ");");
    }

    /**
     * Same as invokeCallback; ShakeListener answers through this name.
     */
    public void sendResult(JsCallback callback) {
        invokeCallback(callback);
    }

    /** The login cookies (uid and access token) for the app's own pages. */
    public void setUserInfo(String uid, String token) {
        // The cookies always go to the client. They are written into the cookie store at once only
        // when the page shown now has an own-domain host.
        List<HttpCookie> cookies = new ArrayList<>();
        cookies.add(new HttpCookie("dratetia_uid", uid));
        cookies.add(new HttpCookie("dratetia_acToken", token));
        client.setCookies(cookies);
        if (CLWebViewUtils.isDratetiaUrl(getUrl())) {
            CLWebViewUtils.syncCookies(this, cookies);
        }
    }

    /**
     * Same as setUserInfo.
     */
    public void setLoginInfo(String uid, String token) {
        setUserInfo(uid, token);
    }

    /** Asks the page for its share data; it answers through doShare with no channel, so the share dialog opens. */
    public void requestShare() {
        // The && guard makes this a no-op on a page where BRIDGE_JS has not run yet. The empty
        // channel lets DRATETIA_SHARE_DATA.type decide, and the empty callback name yields a
        // JsCallback whose answer invokeCallback drops.
        evaluateJs(this, "window.__CL__JSBridge&&window.__CL__JSBridge.doShare('','');");
    }

    /** Tells the page that it became visible (a "clVisible" event on window). */
    public void onVisible() {
        evaluateJs(this, "window.dispatchEvent(new Event('clVisible'));");
    }

    /**
     * Counterpart of onVisible that dispatches clInvisible; pages hear both through
     * addEventListener on window.
     */
    public void onInvisible() {
        evaluateJs(this, "window.dispatchEvent(new Event('clInvisible'));");
    }

    @Override
    public void loadUrl(String url) {
        // Only own-domain URLs update the tracked page, so storageTmpValue never comes from
        // another site's query string.
        if (CLWebViewUtils.isDratetiaUrl(url)) {
            setCurrentUri(Uri.parse(url));
        }
        super.loadUrl(url);
    }

    /** The current own page; its cl_storage_tmp_value, when it has one, is kept for temp/parameter. */
    public void setCurrentUri(Uri uri) {
        // getQueryParameter throws on opaque URIs such as mailto:, so non-hierarchical URIs are
        // treated as having no value. Null or empty values keep the previous one.
        String value = uri != null && uri.isHierarchical() ? uri.getQueryParameter("cl_storage_tmp_value") : null;
        if (!TextUtils.isEmpty(value)) {
            storageTmpValue = value;
        }
    }

    public String getStorageTmpValue() {
        return storageTmpValue;
    }

    /** What the page's window.__CL__JSBridge calls; calls arrive off the main thread. */
    private final class NativeBridge {
        @JavascriptInterface
        public void init(final String config, final boolean shouldInterceptGoBack) {
            // Posting keeps the listener call on the main thread; the listener is read when the
            // post runs, so whichever listener is set at that moment receives it.
            mainHandler.post(() -> {
                if (listener == null) {
                    return;
                }
                JSONObject configJson;
                try {
                    // Null or malformed config falls back to an empty object, so every flag takes
                    // its default: navigation bar and menu shown, backToClose off.
                    configJson = new JSONObject(config);
                } catch (JSONException | NullPointerException e) {
                    configJson = new JSONObject();
                }
                // menuItems stays null when the config has no menuItems array, so the listener can
                // tell "not given" apart from an empty list.
                List<String> menuItems = null;
                JSONArray items = configJson.optJSONArray("menuItems");
                if (items != null) {
                    menuItems = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        menuItems.add(items.optString(i));
                    }
                }
                // Example: config {"hasNavigationBar":false,"menuItems":["a"]} gives init(false,
                // ["a"], true, false, shouldInterceptGoBack).
                listener.init(configJson.optBoolean("hasNavigationBar", true), menuItems,
                        configJson.optBoolean("hasNavigationMenu", true), configJson.optBoolean("backToClose", false),
                        shouldInterceptGoBack);
            });
        }

        @JavascriptInterface
        public void doShare(final String callbackName, final String shareData) {
            mainHandler.post(() -> {
                if (listener == null) {
                    return;
                }
                JSONObject shareJson;
                try {
                    // Null or bad JSON becomes an empty object, and optString then returns "" for
                    // each missing field, so no model field is ever null.
                    shareJson = new JSONObject(shareData);
                } catch (JSONException | NullPointerException e) {
                    shareJson = new JSONObject();
                }
                JsShareModel model = new JsShareModel();
                model.type = shareJson.optString("type");
                model.title = shareJson.optString("title");
                model.content = shareJson.optString("content");
                model.url = shareJson.optString("url");
                model.imgUrl = shareJson.optString("imgUrl");
                // The callback name may be empty, as requestShare sends. The callback is still
                // created, but invokeCallback answers nothing for it.
                listener.doShare(JsCallback.create(callbackName), model);
            });
        }
    }

    private final class ChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (listener != null) {
                listener.onReceivedTitle(view, title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (listener != null) {
                listener.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // false tells the web view that no chooser is shown. A true return obliges the
            // listener to call filePathCallback later, even with null, or the page's file input
            // stays stuck.
            return listener != null && listener.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            if (listener != null) {
                listener.onPermissionRequest(request);
            } else {
                // A permission request must be granted or denied; without a listener it is denied
                // at once.
                request.deny();
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (listener != null) {
                listener.onGeolocationPermissionsShowPrompt(origin, callback);
            } else {
                // Not allowed and not retained, so the same origin is prompted again on its next
                // request.
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * What the app does for the page: the web view client's and chrome client's events, and the bridge actions
     * (parameters as JsBridgeWebViewClient reads them from the bridge URL).
     */
    public interface JsBridgeListener {
        /**
         * Called on the main thread from NativeBridge.init. menuItems is null when the page gave
         * no list, and shouldInterceptGoBack is true when the page defines
         * DRATETIA_SHOULD_INTERCEPT_GO_BACK as a function.
         */
        void init(boolean hasNavigationBar, List<String> menuItems, boolean hasNavigationMenu, boolean backToClose,
                boolean shouldInterceptGoBack);

        /**
         * The callback carries the name the page passed, possibly empty; every model field is
         * non-null, though it may be "".
         */
        void doShare(JsCallback callback, JsShareModel shareData);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        WebResourceResponse shouldInterceptRequest(WebView view, String url);

        WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);

        /** The URL to load, or null or empty when the app has handled it. */
        String shouldOverrideUrlLoading(WebView view, String url, boolean pageFinished);

        void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onReceivedTitle(WebView view, String title);

        void onProgressChanged(WebView view, int newProgress);

        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams);

        void onPermissionRequest(PermissionRequest request);

        void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);

        void unhandledAction(Uri uri);

        void openApiGetToken(Uri uri);

        void uploadAddressBook(JsCallback callback);

        void choseAddressBookPeople(JsCallback callback);

        void uploadDataDeviceInfo(JsCallback callback);

        void uploadDataCallRecords(JsCallback callback);

        void kjzBindWeixin(JsCallback callback);

        void chooseImage(int type, JsCallback callback);

        void getLocation(JsCallback callback);

        void takeCertificatePicture(int type, int isFront, JsCallback callback);

        void openInnerBrowser(String url, JsCallback callback);

        void bindWeixin(JsCallback callback);

        void bindPhone(JsCallback callback);

        void scanQRCode(JsCallback callback);

        void handleTitleBar(boolean show, JsCallback callback);

        void pullToRefresh(boolean isRefresh, JsCallback callback);

        void uiSetTitle(String title);

        /**
         * For repeated taps to reach the page, clickCallback needs persistent set; otherwise
         * invokeCallback answers only the first tap.
         */
        void uiSetTitleBarMenu(String btnTitle, String btnImg, String callbackFun, JsCallback clickCallback);

        void onScanCarNo(String needUpload, JsCallback callback);

        void uiSelectCarType(JsCallback callback);

        void uiSelectCarStyle(String categoryId, JsCallback callback);

        void openWithWechatBrowser(String url, JsCallback callback);

        void kjzGetQuestion(String mode, String number, String course, String cert, JsCallback callback);

        void showGamePlayResult(String id, String rewardContent, String rewardTitle, String rewardDescription,
                JsCallback callback);

        /**
         * repeat is a boxed Boolean and may be null, so unboxing it directly can throw.
         */
        void addCalendar(String identifier, String title, String subtitle, String url, String startDate, String endDate,
                Boolean repeat, JsCallback callback);

        void containCalendar(String identifier, JsCallback callback);

        void removeCalendar(String identifier, JsCallback callback);

        void changeStatusBar(String type, JsCallback callback);

        void getStatusBarHeight(JsCallback callback);

        void login(String tjFrom, JsCallback callback);

        void passiveLogin(String tjFrom, String mainColor, JsCallback callback);

        void closeWebView(JsCallback callback);

        /** app/pay: the app has no payment service and CommonBrowserEvent no pay, so by default nothing is paid (the page has had its acknowledgement). */
        default void pay(String price, String orderNum, String channels, String callbackUrl, JsCallback payCallback) {
        }

        void analytics(String eventId, String label);

        void showCarGuardianDialogWithAd(String url, String content, String checkTitle, String checkTitleColor,
                String checkBackGroundColor, JsCallback closeCallback);

        /**
         * Two separate callbacks, each one-shot unless made persistent, so showing and clicking
         * can each be reported once.
         */
        void showCustomGuardianDialogWithAd(String param, JsCallback showCallback, JsCallback clickCallback);

        void hadBoundPhone(JsCallback callback);

        void verifyToken(JsCallback callback);

        void facePlusPlusLicense(JsCallback callback);

        void facePlusPlusBank(String tid, String isConfirm, JsCallback callback);

        void facePlusPlusIdCard(String tid, String side, JsCallback callback);

        void facePlusPlusLive(String tid, String idcardTid, String action, String timeout, JsCallback callback);

        void openApiIsLogin(JsCallback callback);

        void openApiLogin(JsCallback callback);

        void openApiAuthorize(String appid, JsCallback callback);

        void openApiGetOpenID(String appid, JsCallback callback);

        void openApiPostCheckUrl(String url, String body, JsCallback callback);

        void openApiEncourageVideoCheck(String ids, JsCallback callback);

        void openApiEncourageVideoPlay(String id, JsCallback callback);

        void openApiBannerAdCheck(String ids, JsCallback callback);

        void openApiBannerAdShow(String ids, JsCallback callback);

        void openApiBannerAdHide(JsCallback callback);

        void openApiCloseWebView(JsCallback callback);

        /**
         * The download and install stages each get their own callback, so each can answer the page
         * once.
         */
        void openApiDownloadAdInstallApp(String url, String packageName, JsCallback downloadCallback,
                JsCallback installCallback);
    }
}
