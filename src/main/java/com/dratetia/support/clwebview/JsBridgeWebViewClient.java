/*
 * Routes WebView navigation for a hybrid page. Ordinary loads pass through. URLs with the
 * dratetiaJSBridge scheme are read as host/action#callback commands and sent to one handler method
 * per host. Each handler reads query parameters and usually first acknowledges the fragment
 * callback through sendResultToWebView. It then does the work itself (clipboard, intents, dialogs,
 * HTTP reads, file saves) or hands a JsCallback to the CLWebView.JsBridgeListener. The page
 * lifecycle hooks re-attach the view, sync cookies for URLs that isDratetiaUrl accepts, and run
 * the page-side bridge init after every load. Calls share the cookie list, the listener, the
 * pageFinished flag and lazily fetched system services.
 */
package com.dratetia.support.clwebview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.dratetia.support.clutils.utils.AndroidUtils;
import com.dratetia.support.clutils.utils.DateUtils;
import com.dratetia.support.clutils.utils.IoUtils;
import com.dratetia.support.clutils.utils.LogUtils;
import com.dratetia.support.clutils.utils.NetworkUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * WebViewClient that sits between the WebView and the listener. Results only ever reach the page
 * through CLWebView.sendResult, so a plain WebView using this client gets navigation handling but
 * never receives callback results.
 */
class JsBridgeWebViewClient extends WebViewClient {

    /**
     * Held by reference exactly as passed to the constructor or setCookies, so later changes the
     * caller makes to the list are seen here. May be null. It is read by every cookie sync and by
     * the token check in handleGetToken.
     */
    private List<HttpCookie> cookies;
    /**
     * Null until setBridgeListener is called. Most branches test it, and with no listener many
     * bridge actions still return true, so the command is consumed without doing anything.
     */
    private CLWebView.JsBridgeListener bridgeListener;
    /**
     * Set to true by the first onPageFinished and never reset in this class. It is passed to the
     * listener's shouldOverrideUrlLoading, so the listener can tell navigations before the first
     * completed load from those after it.
     */
    private boolean pageFinished;
    private Context context;
    /**
     * Fetched once in the constructor. Used directly by the vibration action and handed to every
     * ShakeListener.
     */
    private Vibrator vibrator;
    /**
     * Stays null until the first shakeItOff action needs it, then is reused for all later
     * registrations.
     */
    private SensorManager sensorManager;


    /**
     * Delegates with a null cookie list. Syncs then receive null, and handleGetToken never finds a
     * token, so every matching getToken request goes to the listener.
     */
    public JsBridgeWebViewClient(Context context) {
        this(context, null);
    }

    /**
     * The context is used for startActivity, toasts, dialogs, the clipboard and system services.
     * Only openApp (for an Application context) and the notification setting action add
     * FLAG_ACTIVITY_NEW_TASK; every other branch starts activities with the flags as given.
     */
    public JsBridgeWebViewClient(Context context, List<HttpCookie> cookies) {
        this.cookies = cookies;
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Can be replaced at any time; each event reads the field afresh, so a new listener takes
     * effect on the next callback.
     */
    public void setBridgeListener(CLWebView.JsBridgeListener bridgeListener) {
        this.bridgeListener = bridgeListener;
    }

    /**
     * Runs in a fixed order: re-attach the view, sync cookies, notify the listener, then call
     * super. This way the listener always sees a page whose cookies were synced first.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtils.d("onPageStarted: " + url);

        if (view instanceof CLWebView) {
            // 注入一个实例
            ((CLWebView) view).attachWebView(view);
        }

        // Only URLs accepted by isDratetiaUrl trigger a cookie sync, so pages on other hosts are
        // never given the list from here.
        if (CLWebViewUtils.isDratetiaUrl(url)) {
            CLWebViewUtils.syncCookies(view, cookies);
        }

        if (bridgeListener != null) {
            bridgeListener.onPageStarted(view, url, favicon);
        }
        super.onPageStarted(view, url, favicon);
    }

    /**
     * The listener gets the first chance. A non-null response is served as is, and null falls back
     * to the default WebViewClient result, which lets the WebView load the resource itself.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (bridgeListener != null) {
            WebResourceResponse response = bridgeListener.shouldInterceptRequest(view, url);
            if (response != null)
                return response;
        }
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * The request-object variant, which newer WebViews call instead of the String one. It follows
     * the same rule: the listener's non-null response wins, otherwise the default applies.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (bridgeListener != null) {
            WebResourceResponse response = bridgeListener.shouldInterceptRequest(view, request);
            if (response != null)
                return response;
        }
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Returning true stops the WebView from loading the URL. The checks run in this order: null,
     * getToken interception, bridge scheme, mail/tel/sms schemes, listener rewrite, cookie sync.
     * The first matching step decides the result.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) return super.shouldOverrideUrlLoading(view, url);

        LogUtils.d("shouldOverrideUrlLoading:" + url);
        Uri uri = Uri.parse(url);
        // Runs before any scheme test, so a matching getToken URL is taken over whatever its
        // scheme. When it returns false, the URL goes on through the normal checks.
        if (handleGetToken(uri)) return true;

        // The scheme is matched case-insensitively, but hosts and most actions below are matched
        // case-sensitively. For example, "Ui" as a host reaches the unknown-host branch.
        if ("dratetiaJSBridge".equalsIgnoreCase(uri.getScheme())) {
            // A bridge URL that isJsBridgeUri rejects is still obeyed when the page currently
            // shown passes isDratetiaUrl. Otherwise it gets the default WebViewClient handling
            // instead of being dispatched.
            if (!CLWebViewUtils.isJsBridgeUri(uri)) {
                if (!CLWebViewUtils.isDratetiaUrl(view.getUrl()))
                    return super.shouldOverrideUrlLoading(view, url);
            }

            String host = uri.getHost();
            String action = uri.getLastPathSegment();
            String callback = uri.getFragment();

            if ("ui".equals(host)) {//ui title bar交互事件.
                return handleUiAction(action, view, callback, uri, url);
            } else if ("app".equals(host)) {//App app相关交互事件
                return handleAppAction(action, view, callback, uri, url);
            } else if ("data".equals(host)) {
                return handleDataAction(action, view, callback, uri, url);
            } else if ("device".equals(host)) {
                return handleDeviceAction(action, view, callback, uri, url);
            } else if ("face".equals(host)) {
                return handleFaceAction(action, view, callback, uri, url);
            } else if ("addressBook".equals(host)) {//通讯录.
                // The fragment callback is acknowledged at once. The real result goes later
                // through the callback named by the uploadCallBack query parameter, which the
                // listener receives.
                if ("upload".equals(action)) {//上传联系人.
                    sendResultToWebView(view, JsCallback.create(callback));
                    String uploadCallBack = uri.getQueryParameter("uploadCallBack");
                    if (bridgeListener != null)
                        bridgeListener.uploadAddressBook(JsCallback.create(uploadCallBack));
                    return true;
                } else if ("people".equals(action)) {//选择联系人.
                    sendResultToWebView(view, JsCallback.create(callback));
                    String addressBookCallBackName = uri.getQueryParameter("addressBookCallBackName");
                    if (bridgeListener != null)
                        bridgeListener.choseAddressBookPeople(JsCallback.create(addressBookCallBackName));
                    return true;
                }
                // Unknown addressBook actions get the default handling rather than being consumed
                // by the final return.
                return super.shouldOverrideUrlLoading(view, url);
            } else if ("upload".equals(host)) {//上传.
                // These two actions send no immediate acknowledgement. An unknown upload action
                // leaves the if-chain and reaches the final return true, so it is consumed
                // silently.
                if ("deviceInfo".equals(action)) {//上传设备信息.
                    String deviceInfoCallBackName = uri.getQueryParameter("deviceInfoCallBackName");
                    if (bridgeListener != null)
                        bridgeListener.uploadDataDeviceInfo(JsCallback.create(deviceInfoCallBackName));
                    return true;
                } else if ("callRecords".equals(action)) {
                    String callRecordsCallBackName = uri.getQueryParameter("callRecordsCallBackName");
                    if (bridgeListener != null)
                        bridgeListener.uploadDataCallRecords(JsCallback.create(callRecordsCallBackName));
                    return true;
                }

            } else if ("openApi".equals(host)) {//openApi.
                return handleOpenApiAction(action, view, callback, uri, url);
            } else if ("impower".equals(host)) {
                // An impower action other than kjzBindWeixin also reaches the final return true
                // and is consumed without a reply.
                if ("kjzBindWeixin".equals(action)) {//绑定微信.
                    if (null != bridgeListener) {
                        sendResultToWebView(view, JsCallback.create(callback));
                        String bindCallBackName = uri.getQueryParameter("bindCallBackName");
                        if (!TextUtils.isEmpty(bindCallBackName)) {
                            bridgeListener.kjzBindWeixin(JsCallback.create(bindCallBackName));
                        }
                    }
                    return true;
                }
            } else if ("localNotification".equals(host)) {//日历.
                return handleCalendarAction(action, view, callback, uri, url);
            } else if ("temp".equals(host)) {
                // Two results go back to the page: first the bare acknowledgement, then a second
                // callback carrying tempValue. On a view that is not a CLWebView, tempValue is
                // never read and sendResultToWebView sends nothing anyway.
                if ("parameter".equals(action)) {//自定义临时变量.
                    sendResultToWebView(view, JsCallback.create(callback));
                    String tempParameterCallBack = uri.getQueryParameter("tempParameterCallBack");
                    JsCallback jsCallback = JsCallback.create(tempParameterCallBack);
                    if (view instanceof CLWebView) {
                        String tempValue = ((CLWebView) view).getStorageTmpValue();
                        jsCallback.put("tempValue", tempValue);
                    }
                    sendResultToWebView(view, jsCallback);
                    return true;
                }
            } else if ("statusbar".equals(host)) {
                return handleStatusBarAction(action, view, callback, uri, url);
            } else if ("notification".equals(host)) {
                return handleNotificationAction(action, view, callback, uri, url);
            } else {
                if (bridgeListener != null) {
                    bridgeListener.unhandledAction(uri);
                }
            }
            // Every bridge-scheme URL that reaches here returns true, including unknown actions
            // for the upload, impower and temp hosts.
            return true;
        } else if ("mailto".equals(uri.getScheme())) {
            // MailTo.parse splits the URL into its header fields. Only the To value is wrapped in
            // an array. CC is passed as the raw string, and the message/rfc822 type narrows the
            // chooser to mail-capable apps.
            MailTo mailTo = MailTo.parse(url);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
            intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
            intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
            intent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
            intent.setType("message/rfc822");
            // resolveActivity is checked first, so a device with no matching app shows a short
            // toast instead of throwing ActivityNotFoundException. The tel and sms branches below
            // use the same check.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "没有找到邮件程序", Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if ("tel".equals(uri.getScheme())) {
            // ACTION_DIAL only opens the dialer with the number filled in; no call is placed, so
            // no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "没有找到电话程序", Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if ("sms".equals(uri.getScheme())) {
            // ACTION_SENDTO gets the original sms URI, so any number and body in it reach the
            // messaging app unchanged.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "没有找到短信程序", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        if (bridgeListener != null) {
            // The listener may rewrite the URL. Returning null or an empty string cancels the
            // navigation (true), and the rewritten value is what the cookie check below tests.
            url = bridgeListener.shouldOverrideUrlLoading(view, url, pageFinished);
            if (TextUtils.isEmpty(url)) return true;
        }

        if (CLWebViewUtils.isDratetiaUrl(url)) {
            if (view instanceof CLWebView) {
                ((CLWebView) view).setCurrentUri(uri);
            }
            // Cookies are synced here for in-page navigations to matching hosts, in addition to
            // the sync in onPageStarted.
            CLWebViewUtils.syncCookies(view, cookies);
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtils.d("onPageFinished");
        // Set before anything else so that, from here on, the listener's shouldOverrideUrlLoading
        // receives true.
        pageFinished = true;
        // CookieSyncManager.getInstance throws IllegalStateException unless createInstance was
        // called earlier, so the hosting code must create it before any page finishes loading.
        CookieSyncManager.getInstance().sync();

        if (view != null) {
            if (view instanceof CLWebView) {
                ((CLWebView) view).attachWebView(view);
            }

            // Runs after every finished load, including reloads, because each new document needs
            // its page-side bridge set up again.
            CLWebView.evaluateJs(view, "window.__CL__JSBridge.init();");

            // removeJavascriptInterface exists only from API 11, hence the version guard. The
            // three named interfaces are removed after every load.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                view.removeJavascriptInterface("searchBoxJavaBridge_");
                view.removeJavascriptInterface("accessibility");
                view.removeJavascriptInterface("accessibilityTraversal");
            }
        }
        // The listener is notified even when view is null, and always after the bridge init has
        // been requested.
        if (bridgeListener != null)
            bridgeListener.onPageFinished(view, url);
    }

    /**
     * 拦截 OpenLogin/getToken 请求：cookie 中没有 dratetia_acToken 时交给监听器处理。
     */
    private boolean handleGetToken(Uri uri) {
        String host = uri.getHost();
        String path = uri.getPath();
        // Opaque URIs such as mailto: have no host, so they return false here and go on to the
        // scheme checks.
        if (host == null || path == null) return false;

        // The host must end with the suffix, so the bare domain without a subdomain does not
        // match. The path must match exactly; query parameters are ignored.
        if (host.endsWith(".branonex.cn") && "/OpenLogin/getToken".equals(path)) {
            String token = null;
            // The first cookie with the matching name wins. A cookie whose value is empty counts
            // as no token, just like a missing cookie.
            if (cookies != null) {
                for (HttpCookie cookie : cookies) {
                    if ("dratetia_acToken".equals(cookie.getName())) {
                        token = cookie.getValue();
                        break;
                    }
                }
            }
            // Only a missing token with a listener present consumes the request. If a token exists
            // or no listener is set, false lets the page's own request go ahead.
            if (TextUtils.isEmpty(token) && bridgeListener != null) {
                bridgeListener.openApiGetToken(uri);
                return true;
            }
        }
        return false;
    }

    private boolean handleDeviceAction(String action, WebView view, String callback, Uri uri, String url) {
        if ("chooseImage".equals(action)) {
            if (null != bridgeListener) {
                sendResultToWebView(view, JsCallback.create(callback));
                String chooseCallbackName = uri.getQueryParameter("chooseCallbackName");
                String type = uri.getQueryParameter("type");
                // type defaults to 0. A missing parameter makes Integer.valueOf throw
                // NumberFormatException, which is caught, so type=abc and no type at all both give
                // 0.
                int intType = 0;
                try {
                    intType = Integer.valueOf(type);
                } catch (Throwable e) {
                    // ignored
                }
                // Without a chooseCallbackName only the acknowledgement is sent and the chooser is
                // never opened.
                if (!TextUtils.isEmpty(chooseCallbackName)) {
                    bridgeListener.chooseImage(intType, JsCallback.create(chooseCallbackName));
                }
            }
            return true;
        } else if ("getLocation".equals(action)) {
            if (null != bridgeListener) {
                sendResultToWebView(view, JsCallback.create(callback));
                String locationCallBackName = uri.getQueryParameter("locationCallBackName");
                if (!TextUtils.isEmpty(locationCallBackName)) {
                    bridgeListener.getLocation(JsCallback.create(locationCallBackName));
                }
            }
            return true;
        } else if ("takeCertificatePicture".equals(action)) {
            if (null != bridgeListener) {
                sendResultToWebView(view, JsCallback.create(callback));
                String takeCertificateCallBackName = uri.getQueryParameter("takeCertificateCallBackName");
                String type = uri.getQueryParameter("type");
                String isFront = uri.getQueryParameter("isFront");
                int intType = 0;
                try {
                    intType = Integer.valueOf(type);
                } catch (Throwable e) {
                    // ignored
                }
                // isFront defaults to 1 rather than 0. isFront=0 gives 0, while a missing or
                // unparsable value (such as isFront=yes) keeps 1.
                int iIsFront = 1;
                try {
                    iIsFront = Integer.valueOf(isFront);
                } catch (Throwable e) {
                    // ignored
                }
                if (!TextUtils.isEmpty(takeCertificateCallBackName)) {
                    bridgeListener.takeCertificatePicture(intType, iIsFront, JsCallback.create(takeCertificateCallBackName));
                }
            }
            return true;
        }
        // Unknown device actions get the default handling instead of being consumed.
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * The lint suppression covers the permission-guarded system calls made in this method, such as
     * vibrate.
     */
    @SuppressLint("MissingPermission")
    private boolean handleUiAction(String action, WebView webView, String callback, Uri uri, String url) {
        if ("shareMessage".equals(action)) {
            sendResultToWebView(webView, JsCallback.create(callback));

            String to = uri.getQueryParameter("to");
            // Missing parameters become empty strings, so doShare always receives two string
            // arguments.
            if (to == null) to = "";

            String shareCallbackName = uri.getQueryParameter("shareCallBackName");
            if (shareCallbackName == null) shareCallbackName = "";

            // quoteJs turns each value into a quoted JavaScript string literal. With
            // shareCallBackName=cb and to=a"b, the script becomes
            // window.__CL__JSBridge.doShare("cb","a\"b");.
            String jsFunction = "window.__CL__JSBridge.doShare(" + quoteJs(shareCallbackName) + "," + quoteJs(to) + ");";
            CLWebView.evaluateJs(webView, jsFunction);


            return true;
        } else if ("openWithBrowser".equals(action)) {
            String openUrl = uri.getQueryParameter("url");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
            // The callback is sent whether or not a browser was found. No code is set on it here,
            // so success and the toast case look the same to the page.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "没有找到浏览器程序", Toast.LENGTH_SHORT).show();
            }

            JsCallback jsCallback = JsCallback.create(callback);
            sendResultToWebView(webView, jsCallback);
            return true;
        } else if ("openInnerBrowser".equals(action)) {
            // The listener receives the fragment callback itself, without an acknowledgement. An
            // empty url consumes the action with no reply.
            if (null != bridgeListener) {
                String openUrl = uri.getQueryParameter("url");
                if (!TextUtils.isEmpty(openUrl)) {
                    bridgeListener.openInnerBrowser(openUrl, JsCallback.create(callback));
                }
            }
            return true;
        } else if ("refresh".equals(action)) {
            // Reloads the current page with no callback. onPageFinished will run the bridge init
            // again.
            webView.reload();
            return true;
        } else if ("bindWeixin".equals(action)) {//绑定微信.
            if (null != bridgeListener) {
                sendResultToWebView(webView, JsCallback.create(callback));

                String bindCallBackName = uri.getQueryParameter("bindCallBackName");
                if (!TextUtils.isEmpty(bindCallBackName)) {
                    bridgeListener.bindWeixin(JsCallback.create(bindCallBackName));
                }
            }
            return true;
        } else if ("bindPhone".equals(action)) {//绑定手机.
            // Same pattern as bindWeixin: acknowledge, then pass the named bindCallBackName
            // callback to the listener only if it is non-empty.
            if (null != bridgeListener) {
                sendResultToWebView(webView, JsCallback.create(callback));

                String bindCallBackName = uri.getQueryParameter("bindCallBackName");
                if (!TextUtils.isEmpty(bindCallBackName)) {
                    bridgeListener.bindPhone(JsCallback.create(bindCallBackName));
                }
            }
            return true;
        } else if ("scanQRCode".equals(action)) {//扫描二维码
            if (null != bridgeListener) {
                sendResultToWebView(webView, JsCallback.create(callback));
                String scanCallBackName = uri.getQueryParameter("scanCallBackName");
                if (!TextUtils.isEmpty(scanCallBackName)) {
                    bridgeListener.scanQRCode(JsCallback.create(scanCallBackName));
                }
            }
            return true;
        } else if ("copy".equals(action)) {//复制.
            String msg = uri.getQueryParameter("text");
            // API 10 and below only has the text clipboard. Newer versions store a plain-text
            // ClipData labelled ClWebView.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                android.text.ClipboardManager clipboardManager =
                        (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(msg);
            } else {
                android.content.ClipboardManager clipboardManager =
                        (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("ClWebView", msg);
                clipboardManager.setPrimaryClip(clipData);
            }

            JsCallback jsCallback = JsCallback.create(callback);
            // Code 1 is reported unconditionally, because neither clipboard call here reports
            // failure.
            jsCallback.put("code", 1);
            sendResultToWebView(webView, jsCallback);
            return true;
        } else if ("showTitleBar".equals(action)) { // 显示标题栏
            if (bridgeListener != null) {
                // The fragment callback goes straight to the listener, which is responsible for
                // answering it. No acknowledgement is sent here.
                bridgeListener.handleTitleBar(true, JsCallback.create(callback));
            }
            return true;
        } else if ("hideTitleBar".equals(action)) { //　隐藏标题栏
            if (bridgeListener != null) {
                bridgeListener.handleTitleBar(false, JsCallback.create(callback));
            }
            return true;
        } else if ("vibration".equals(action)) {
            // In the pattern, 0 means start immediately and 200 means vibrate for 200 ms. The
            // repeat index -1 plays the pattern once.
            vibrator.vibrate(new long[]{0, 200}, -1);
            return true;
        } else if ("shakeItOff".equals(action)) {
            if (null != bridgeListener) {
                sendResultToWebView(webView, JsCallback.create(callback));
                // The shake result goes to the callback named by shakeCallbackName; the fragment
                // callback only gets the acknowledgement.
                JsCallback jsCallback = JsCallback.create(uri.getQueryParameter("shakeCallbackName"));

                if (null == sensorManager) {
                    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                }
                // A new ShakeListener is registered on every call and this class keeps no
                // reference to it. It receives the manager and vibrator so it can handle the later
                // shake itself. SENSOR_DELAY_GAME picks a fast sampling rate.
                sensorManager.registerListener(new ShakeListener(webView, sensorManager, vibrator,
                        jsCallback), sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_GAME);
            }
            return true;
        } else if ("pullRefresh".equals(action)) {
            if (null != bridgeListener) {
                sendResultToWebView(webView, JsCallback.create(callback));
                // A missing isRefresh counts as false.
                boolean isRefresh = uri.getBooleanQueryParameter("isRefresh", false);
                String onRefreshCallback = uri.getQueryParameter("onRefreshCallback");
                bridgeListener.pullToRefresh(isRefresh, JsCallback.create(onRefreshCallback));
            }
            return true;
        } else if ("datepicker".equals(action)) {
            sendResultToWebView(webView, JsCallback.create(callback));
            String minDate = uri.getQueryParameter("minDate");
            String maxDate = uri.getQueryParameter("maxDate");
            String curDate = uri.getQueryParameter("curDate");
            String pickCallbackName = uri.getQueryParameter("pickCallbackName");

            // All three dates use the yyyy-MM-dd pattern. The current date fills a Calendar whose
            // year, month and day seed the dialog.
            long curTime = DateUtils.parse(curDate, "yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(curTime);

            final JsCallback pickCallback = JsCallback.create(pickCallbackName);
            DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    pickCallback.setCode(1);
                    // Calendar months are zero-based, hence the +1. Picking month index 2, day 9
                    // gives Y-3-9, with no zero padding. Code 1 is set on the callback and also
                    // placed in its payload.
                    pickCallback.put("date", year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    pickCallback.put("code", 1);
                    sendResultToWebView(webView, pickCallback);
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            // Min and max are applied after construction, through the dialog's DatePicker, before
            // show.
            dialog.getDatePicker().setMinDate(DateUtils.parse(minDate, "yyyy-MM-dd"));
            dialog.getDatePicker().setMaxDate(DateUtils.parse(maxDate, "yyyy-MM-dd"));
            dialog.show();
            return true;
        } else if ("timepicker".equals(action)) {
            // Unlike datepicker, no acknowledgement is sent for the fragment callback; only
            // pickCallbackName is answered, and only once a time is set.
            String minDate = uri.getQueryParameter("minTime");
            String maxDate = uri.getQueryParameter("maxTime");
            String curDate = uri.getQueryParameter("curTime");
            String pickCallbackName = uri.getQueryParameter("pickCallbackName");

            long curTime = DateUtils.parse(curDate, "HH:mm");
            Calendar c = Calendar.getInstance();
            // The parsed HH:mm value is read back as hour and minute in the default time zone. The
            // dialog's constructor reads them before the Calendar is reused for the min and max
            // times.
            c.setTimeInMillis(curTime);

            final JsCallback pickCallback = JsCallback.create(pickCallbackName);
            CLTimePickerDialog dialog = new CLTimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    pickCallback.setCode(1);
                    // The time is sent under the key "date" as hourOfDay:minute without padding,
                    // so five past nine gives 9:5. The last constructor argument selects the
                    // 24-hour view.
                    pickCallback.put("date", hourOfDay + ":" + minute);
                    pickCallback.put("code", 1);
                    sendResultToWebView(webView, pickCallback);
                }
            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
            c.setTimeInMillis(DateUtils.parse(minDate, "HH:mm"));
            dialog.setMinTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
            c.setTimeInMillis(DateUtils.parse(maxDate, "HH:mm"));
            dialog.setMaxTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
            dialog.show();
            return true;
        } else if ("setTitle".equals(action)) {
            sendResultToWebView(webView, JsCallback.create(callback));
            String title = uri.getQueryParameter("title");
            if (bridgeListener != null)
                bridgeListener.uiSetTitle(title);
            return true;
        } else if ("setTitleBarMenu".equals(action)) {//设置标题栏菜单.
            sendResultToWebView(webView, JsCallback.create(callback));

            String btnTitle = uri.getQueryParameter("btnTitle");
            String btnImg = uri.getQueryParameter("btnImg");
            String callbackFun = uri.getQueryParameter("callbackFun");
            String clickCallback = uri.getQueryParameter("clickCallback");


            // The click callback stays null when clickCallback is empty, so the listener must
            // accept a null callback. When present it is the only callback in this class marked
            // persistent.
            JsCallback jsCallback = null;
            if (!TextUtils.isEmpty(clickCallback)) {
                jsCallback = JsCallback.create(clickCallback);
            }
            if (jsCallback != null) {
                jsCallback.persistent = true;
            }

            if (bridgeListener != null) {
                bridgeListener.uiSetTitleBarMenu(btnTitle, btnImg, callbackFun, jsCallback);
            }

            return true;
        } else if ("scanCarNo".equals(action)) {//扫车牌
            sendResultToWebView(webView, JsCallback.create(callback));

            String needUpload = uri.getQueryParameter("needUpload");
            String scanCallBackName = uri.getQueryParameter("scanCallBackName");
            if (bridgeListener != null) {
                // needUpload is passed as the raw string, possibly null. Only the listener
                // interprets it.
                bridgeListener.onScanCarNo(needUpload, JsCallback.create(scanCallBackName));
            }
            return true;
        } else if ("selectCarType".equals(action)) {//选车型
            sendResultToWebView(webView, JsCallback.create(callback));
            String carTypeCallBackName = uri.getQueryParameter("carTypeCallBackName");
            if (bridgeListener != null) {
                bridgeListener.uiSelectCarType(JsCallback.create(carTypeCallBackName));
            }
            return true;
        } else if ("selectCarStyle".equals(action)) {
            sendResultToWebView(webView, JsCallback.create(callback));
            String categoryId = uri.getQueryParameter("categoryId");
            String carStyleCallBackName = uri.getQueryParameter("carStyleCallBackName");
            if (bridgeListener != null) {
                bridgeListener.uiSelectCarStyle(categoryId, JsCallback.create(carStyleCallBackName));
            }
            return true;
        } else if ("openWithWechatBrowser"
                .equalsIgnoreCase(action)) {// 打开微信浏览器
            sendResultToWebView(webView, JsCallback.create(callback));

            String openUrl = uri.getQueryParameter("url");
            String openCallBack = uri.getQueryParameter("openCallBack");
            if (bridgeListener != null) {
                bridgeListener.openWithWechatBrowser(openUrl, JsCallback.create(openCallBack));
            }
            return true;
        } else if ("getQuestions"
                .equalsIgnoreCase(action)) {// 获取考试题目
            sendResultToWebView(webView, JsCallback.create(callback));

            String mode = uri.getQueryParameter("mode");
            String number = uri.getQueryParameter("number");
            String course = uri.getQueryParameter("course");
            // The query parameter named cert is what the listener receives in the carType
            // position.
            String carType = uri.getQueryParameter("cert");
            String getQuestionCallbackName =
                    uri.getQueryParameter("getQuestionCallbackName");
            if (bridgeListener != null) {
                bridgeListener.kjzGetQuestion(mode, number,
                        course, carType,
                        JsCallback.create(getQuestionCallbackName));
            }
            return true;
        } else if ("gamePlayResult".equals(action)) {
            sendResultToWebView(webView, JsCallback.create(callback));

            String id = uri.getQueryParameter("id");
            String rewardContent = uri.getQueryParameter("rewardContent");
            String rewardTitle = uri.getQueryParameter("rewardTitle");
            String rewardDescription = uri.getQueryParameter("rewardDescription");
            String gamePlayResultCallback = uri.getQueryParameter
                    ("gamePlayResultCallback");

            if (bridgeListener != null) {
                bridgeListener.showGamePlayResult(id, rewardContent, rewardTitle, rewardDescription,
                        JsCallback.create(gamePlayResultCallback));
            }
            return true;
        }
        // Unknown ui actions get the default handling.
        return super.shouldOverrideUrlLoading(webView, url);
    }

    private boolean handleCalendarAction(String action, WebView view, String callback, Uri uri, String url) {
        if ("add".equals(action)) {//添加日历
            if (bridgeListener != null) {
                sendResultToWebView(view, JsCallback.create(callback));
                String identifier = uri.getQueryParameter("identifier");
                String title = uri.getQueryParameter("title");
                String subTitle = uri.getQueryParameter("subtitle");
                String calendarUrl = uri.getQueryParameter("url");
                String startDate = uri.getQueryParameter("startDate");
                String endDate = uri.getQueryParameter("endDate");
                String repeat = uri.getQueryParameter("repeat");
                String addCallBackName = uri.getQueryParameter("addCallBackName");
                // repeat is true only when the parameter is exactly "1"; "true", "0" and a missing
                // value all give false.
                bridgeListener.addCalendar(identifier, title, subTitle, calendarUrl, startDate, endDate, TextUtils.equals(repeat, "1"), JsCallback.create(addCallBackName));
            }
            return true;
        } else if ("contain".equals(action)) {//是否包含特定日历
            if (bridgeListener != null) {
                sendResultToWebView(view, JsCallback.create(callback));
                String identifier = uri.getQueryParameter("identifier");
                String containCallBackName = uri.getQueryParameter("containCallBackName");
                // The identifier may be null when absent; the listener receives it as is along
                // with the named callback.
                bridgeListener.containCalendar(identifier, JsCallback.create(containCallBackName));
            }
            return true;
        } else if ("remove".equals(action)) {//删除日历
            if (bridgeListener != null) {
                sendResultToWebView(view, JsCallback.create(callback));
                String identifier = uri.getQueryParameter("identifier");
                String removeCallBackName = uri.getQueryParameter("removeCallBackName");
                bridgeListener.removeCalendar(identifier, JsCallback.create(removeCallBackName));
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    private boolean handleStatusBarAction(String action, WebView view, String callback, Uri uri, String url) {
        if ("change".equals(action)) {
            if (bridgeListener != null) {
                // Acknowledges first, then passes the raw type string and the named callback to
                // the listener, which applies the change.
                sendResultToWebView(view, JsCallback.create(callback));

                String type = uri.getQueryParameter("type");
                String changeStatusbarCallBack = uri.getQueryParameter("changeStatusbarCallBack");
                bridgeListener.changeStatusBar(type, JsCallback.create(changeStatusbarCallBack));
            }
            return true;
        } else if ("getHeight".equals(action)) {
            if (bridgeListener != null) {
                sendResultToWebView(view, JsCallback.create(callback));

                String statusbarHeightCallBack = uri.getQueryParameter("statusbarHeightCallBack");
                bridgeListener.getStatusBarHeight(JsCallback.create(statusbarHeightCallBack));
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    private boolean handleNotificationAction(String action, WebView view, String callback, Uri uri, String url) {
        if ("permission".equals(action)) {
            if (bridgeListener != null) {
                sendResultToWebView(view, JsCallback.create(callback));

                String permissionCallBack = uri.getQueryParameter("permissionCallBack");
                JsCallback jsCallback = JsCallback.create(permissionCallBack);
                // Two callbacks are sent: the acknowledgement, then permissionCallBack with
                // permission 1 when notifications are enabled for the app and -1 otherwise.
                boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
                jsCallback.setMessage(enabled ? "有权限" : "无权限");
                jsCallback.put("permission", enabled ? 1 : -1);
                sendResultToWebView(view, jsCallback);
            }
            return true;
        } else if ("setting".equals(action)) {
            if (bridgeListener != null) {
                sendResultToWebView(view, JsCallback.create(callback));

                Intent intent = new Intent();
                // FLAG_ACTIVITY_NEW_TASK lets the settings screen start from a non-Activity
                // context. This runs only when a listener is set, even though the listener is not
                // used.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package: URI points the system screen at this app's own details page.
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    private boolean handleAppAction(String action, WebView webView, String callback, Uri uri, String url) {
        if ("login".equals(action)) {
            if (null != bridgeListener) {
                sendResultToWebView(webView, JsCallback.create(callback));

                String loginCallBackName = uri.getQueryParameter("loginCallBackName");
                String tj_from = uri.getQueryParameter("tj_from");
                if (!TextUtils.isEmpty(loginCallBackName)) {
                    // tj_from may be null. The login is only handed off when loginCallBackName is
                    // present, so without it the page only gets the acknowledgement.
                    bridgeListener.login(tj_from, JsCallback.create(loginCallBackName));
                }
            }
            return true;
        } else if ("customLightlogin".equals(action)) {
            if (null != bridgeListener) {
                sendResultToWebView(webView, JsCallback.create(callback));

                String loginCallBackName = uri.getQueryParameter("loginCallBackName");
                String tj_from = uri.getQueryParameter("tj_from");
                String mainColor = uri.getQueryParameter("mainColor");
                if (!TextUtils.isEmpty(loginCallBackName)) {
                    bridgeListener.passiveLogin(tj_from, mainColor, JsCallback.create(loginCallBackName));
                }
            }
            return true;
        } else if ("isAppInstalled".equals(action)) {
            String name = uri.getQueryParameter("name");
            String os = uri.getQueryParameter("os");
            // A reply is sent only when os is exactly "android". Any other os value consumes the
            // action with no callback at all.
            if ("android".equals(os)) {
                boolean bAppInstalled = AndroidUtils.isAppInstalled(context, name);

                JsCallback jsCallback = JsCallback.create(callback);
                jsCallback.put("code", bAppInstalled ? 1 : -1);
                sendResultToWebView(webView, jsCallback);
            }
            return true;
        } else if ("launchApp".equals(action)) {
            String name = uri.getQueryParameter("name");
            boolean bAppInstalled = AndroidUtils.isAppInstalled(context, name);
            // Code reports whether the package is installed, not whether the launch succeeded: an
            // installed app that fails to launch still reports 1.
            if (bAppInstalled) {
                AndroidUtils.launchApp(context, name);
            }

            JsCallback jsCallback = JsCallback.create(callback);
            jsCallback.put("code", bAppInstalled ? 1 : -1);
            sendResultToWebView(webView, jsCallback);
            return true;
        } else if ("openSchema".equals(action)) {
            String schema = uri.getQueryParameter("schema");

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(schema));
            boolean bOpen = false;
            // The intent is started only when some activity resolves it; code 1 means the intent
            // was started, -1 means nothing could handle it.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                bOpen = true;
                context.startActivity(intent);
            }

            JsCallback jsCallback = JsCallback.create(callback);
            jsCallback.put("code", bOpen ? 1 : -1);
            sendResultToWebView(webView, jsCallback);
            return true;
        } else if ("closeWebView".equals(action)) {
            if (null != bridgeListener) {
                // The fragment callback goes straight to the listener, which decides how the view
                // is closed and whether to reply.
                bridgeListener.closeWebView(JsCallback.create(callback));
            }
            return true;
        } else if ("fetch".equals(action)) {
            sendResultToWebView(webView, JsCallback.create(callback));

            String params = uri.getQueryParameter("params");
            // Missing url, params and headers become empty strings. An empty url then makes the
            // URL constructor throw, which the outer catch reports as code -1.
            if (params == null) params = "";
            String headers = uri.getQueryParameter("headers");
            if (headers == null) headers = "";
            String urlFetch = uri.getQueryParameter("url");
            if (urlFetch == null) urlFetch = "";

            String fetchCallbackName = uri.getQueryParameter("fetchCallbackName");


            final JsCallback fetchCallback = JsCallback.create(fetchCallbackName);
            try {
                StringBuilder sb = new StringBuilder(urlFetch);
                // Each JSON key and value is URL-encoded and joined with &, in the JSON object's
                // key order. For example, params {"a":"1 2","b":"x"} on base u gives u?a=1+2&b=x,
                // with the space encoded as +.
                if (!params.isEmpty()) {
                    sb.append("?");
                    JSONObject paramsJson = new JSONObject(params);
                    Iterator<String> keys = paramsJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = paramsJson.optString(key);
                        sb.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
                        if (keys.hasNext()) sb.append("&");
                    }
                }
                // Opening the connection does not yet send the request, so headers can still be
                // added below. The read timeout is 30 000 ms.
                final URLConnection connection = new URL(sb.toString()).openConnection();
                connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(30));

                if (!headers.isEmpty()) {
                    sb.append("?");
                    JSONObject headersJson = new JSONObject(headers);
                    Iterator<String> keys = headersJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = headersJson.optString(key);
                        // Every header value is taken with optString, so non-string JSON values
                        // are sent as their string form.
                        connection.setRequestProperty(key, value);
                    }
                }

                // getInputStream blocks on the network, so the read runs on a new thread. Both
                // outcomes are posted back to the view's thread before sendResultToWebView touches
                // the WebView.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            String body = IoUtils.readString(connection.getInputStream());

                            fetchCallback.put("body", body);
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    sendResultToWebView(webView, fetchCallback);
                                }
                            });
                        } catch (Exception ignored) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    fetchCallback.setCode(-1);
                                    sendResultToWebView(webView, fetchCallback);
                                }
                            });
                        }
                    }
                }.start();
            } catch (Exception e) {
                fetchCallback.setCode(-1);
                sendResultToWebView(webView, fetchCallback);
            }


            return true;
        } else if ("netStatus".equals(action)) {
            JsCallback jsCallback = JsCallback.create(callback);

            NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(context);
            // Mobile data maps to 1, Wi-Fi to 2, and every other network type, including none, to
            // -1.
            int code = -1;
            if (networkType == NetworkUtils.NetworkType.MOBILE) {
                code = 1;
            } else if (networkType == NetworkUtils.NetworkType.WIFI) {
                code = 2;
            }
            jsCallback.put("code", code);

            sendResultToWebView(webView, jsCallback);
            return true;
        } else if ("pay".equals(action)) {
            sendResultToWebView(webView, JsCallback.create(callback));

            String price = uri.getQueryParameter("price");
            if (price == null) price = "";

            String orderNum = uri.getQueryParameter("orderNum");
            if (orderNum == null) orderNum = "";

            String channels = uri.getQueryParameter("channels");
            if (channels == null) channels = "";

            String callbackUrl = uri.getQueryParameter("callbackUrl");
            if (callbackUrl == null) callbackUrl = "";

            String payCallback = uri.getQueryParameter("payCallback");
            if (payCallback == null) payCallback = "";

            // Every other pay parameter defaults to an empty string, but an empty payCallback
            // gives the listener a null callback rather than an empty-named one.
            JsCallback jsCallback = TextUtils.isEmpty(payCallback) ? null :
                    JsCallback.create(payCallback);

            if (bridgeListener != null)
                bridgeListener.pay(price, orderNum, channels, callbackUrl, jsCallback);
            return true;
        } else if ("event".equals(action)) {
            sendResultToWebView(webView, JsCallback.create(callback));

            String eventId = uri.getQueryParameter("eventId");
            if (eventId == null) eventId = "";

            String label = uri.getQueryParameter("label");
            if (label == null) label = "";

            // Missing eventId and label reach the listener as empty strings, never null.
            if (bridgeListener != null)
                bridgeListener.analytics(eventId, label);
            return true;
        } else if ("emit".equals(action)) {
            sendResultToWebView(webView, JsCallback.create(callback));

            String eventName = uri.getQueryParameter("eventName");
            if (eventName == null) eventName = "";

            String param = uri.getQueryParameter("param");
            if (param == null) param = "";

            JsEmitEvent event = new JsEmitEvent();
            event.eventName = eventName;
            event.param = param;

            // Posts on the default EventBus, so whichever subscribers are registered for
            // JsEmitEvent receive the name and parameter. Nothing is sent back to the page besides
            // the acknowledgement.
            EventBus.getDefault().post(event);
            return true;
        } else if ("alertMessageWithAds".equals(action)) {
            sendResultToWebView(webView, JsCallback.create(callback));

            String closeCallBackName = uri.getQueryParameter("closeCallBackName");
            // The dialog is shown only when closeCallBackName is present. The remaining parameters
            // are passed raw and may be null.
            if (bridgeListener != null && !TextUtils.isEmpty(closeCallBackName)) {

                JsCallback jsCallback = JsCallback.create(uri.getQueryParameter("closeCallBackName"));
                bridgeListener.showCarGuardianDialogWithAd(uri.getQueryParameter("url"),
                        uri.getQueryParameter("content"),
                        uri.getQueryParameter("checkTitle"),
                        uri.getQueryParameter("checkTitleColor"),
                        uri.getQueryParameter("checkBackGroundColor"),
                        jsCallback);
            }
            return true;
        } else if ("customAlertWithAds".equals(action)) {
            sendResultToWebView(webView, JsCallback.create(callback));

            String showCallBackName = uri.getQueryParameter("showCallBackName");
            String clickCallBackName = uri.getQueryParameter("clickCallBackName");
            // Both callback names must be present; if either is missing, only the acknowledgement
            // reaches the page.
            if (bridgeListener != null && !TextUtils.isEmpty(showCallBackName)
                    && !TextUtils.isEmpty(clickCallBackName)) {
                JsCallback showJsCallback = JsCallback.create(showCallBackName);
                JsCallback clickJsCallback = JsCallback.create(clickCallBackName);
                bridgeListener.showCustomGuardianDialogWithAd(uri.getQueryParameter("param"),
                        showJsCallback, clickJsCallback);
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }

    private boolean handleDataAction(String action, WebView webView, String callback, Uri uri, String url) {
        if ("hadBoundPhone".equals(action)) {//是否已经绑定了手机.
            if (null != bridgeListener) {
                // The listener answers through the fragment callback directly; no acknowledgement
                // is sent first.
                JsCallback jsCallback = JsCallback.create(callback);
                bridgeListener.hadBoundPhone(jsCallback);
            }
            return true;
        } else if ("verifyToken".equals(action)) {//判断token是否有效
            if (null != bridgeListener) {
                sendResultToWebView(webView, JsCallback.create(callback));

                String verifyCallbackName = uri.getQueryParameter("verifyCallbackName");
                if (!TextUtils.isEmpty(verifyCallbackName)) {
                    bridgeListener.verifyToken(JsCallback.create(verifyCallbackName));
                }
            }
            return true;
        } else if ("savePic".equals(action)) {//保存图片
            sendResultToWebView(webView, JsCallback.create(callback));

            String picUrl = uri.getQueryParameter("pic");
            final JsCallback saveCallback = JsCallback.create(uri.getQueryParameter("saveCallBackName"));
            try {
                // A missing or malformed pic URL makes the URL constructor throw, which the outer
                // catch reports as code -1 straight away.
                final URLConnection connection = new URL(picUrl).openConnection();
                connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(30));

                new Thread() {
                    @Override
                    public void run() {
                        InputStream inputStream = null;
                        try {
                            // All file and network work runs on the new thread. The file name is
                            // the current time in milliseconds plus .jpg, whatever the downloaded
                            // format.
                            File picFolder = CLWebViewUtils.getPicDir(context);
                            inputStream = connection.getInputStream();
                            File pic = new File(picFolder, System.currentTimeMillis() + ".jpg");
                            IoUtils.writeToFile(pic, inputStream);
                            // The stream is closed before the media insert and scan. The catch
                            // below closes it again for failures that happen before this point.
                            IoUtils.close(inputStream);

                            //全局媒体库所用.
                            MediaStore.Images.Media.insertImage(context.getContentResolver(), pic.getAbsolutePath(), pic.getName(), null);
                            // After the copy is inserted into the system image store, the file
                            // itself is scanned too.
                            AndroidUtils.scanFile(context, Uri.fromFile(pic));

                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On success the callback is sent without setCode, so it
                                    // carries whatever code JsCallback.create gives it. Failures
                                    // explicitly carry -1.
                                    sendResultToWebView(webView, saveCallback);
                                }
                            });
                        } catch (Exception ignored) {
                            IoUtils.close(inputStream);
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    saveCallback.setCode(-1);
                                    sendResultToWebView(webView, saveCallback);
                                }
                            });
                        }
                    }
                }.start();
            } catch (Exception ignored) {
                saveCallback.setCode(-1);
                sendResultToWebView(webView, saveCallback);
            }


            return true;
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }

    private boolean handleFaceAction(String action, WebView view, String callback, Uri uri, String url) {
        if ("license".equals(action)) {
            // Only license is acknowledged. The other face actions hand the fragment callback
            // straight to the listener.
            sendResultToWebView(view, JsCallback.create(callback));
            String licenseCallBackName = uri.getQueryParameter("licenseCallBackName");
            if (!TextUtils.isEmpty(licenseCallBackName) && bridgeListener != null) {
                bridgeListener.facePlusPlusLicense(JsCallback.create(licenseCallBackName));
            }
            return true;
        } else if ("bank".equals(action)) {// 银行卡识别
            String tid = uri.getQueryParameter("tid");
            String isConfirm = uri.getQueryParameter("isConfirm");

            if (null != bridgeListener) {

                JsCallback jsCallback = JsCallback.create(callback);
                // tid and isConfirm are passed as raw strings, possibly null. The listener both
                // performs the scan and answers the callback.
                bridgeListener.facePlusPlusBank(tid, isConfirm, jsCallback);
            }

            return true;
        } else if ("idCard".equals(action)) {// 身份证识别
            String tid = uri.getQueryParameter("tid");
            String side = uri.getQueryParameter("side");

            if (null != bridgeListener) {

                JsCallback jsCallback = JsCallback.create(callback);
                bridgeListener.facePlusPlusIdCard(tid, side, jsCallback);
            }

            return true;
        } else if ("live".equals(action)) {// 人脸识别
            String tid = uri.getQueryParameter("tid");
            String idcardTid = uri.getQueryParameter("idcardTid");
            String liveAction = uri.getQueryParameter("action");
            String timeout = uri.getQueryParameter("timeout");

            if (null != bridgeListener) {

                JsCallback jsCallback = JsCallback.create(callback);
                // timeout stays a string here. Parsing it, and handling a missing value, is up to
                // the listener.
                bridgeListener.facePlusPlusLive(tid, idcardTid, liveAction, timeout, jsCallback);
            }

            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    private boolean handleOpenApiAction(String action, WebView view, String callback, Uri uri, String url) {
        if ("isLogin".equals(action)) {
            // Most openApi actions acknowledge first and then need both a non-empty named callback
            // and a listener before delegating.
            sendResultToWebView(view, JsCallback.create(callback));

            String userIsLoginCallBack = uri.getQueryParameter("userIsLoginCallBack");
            if (!TextUtils.isEmpty(userIsLoginCallBack) && bridgeListener != null) {
                bridgeListener.openApiIsLogin(JsCallback.create(userIsLoginCallBack));
            }
            return true;
        } else if ("login".equals(action)) {
            sendResultToWebView(view, JsCallback.create(callback));

            String loginCallBack = uri.getQueryParameter("loginCallBack");
            if (!TextUtils.isEmpty(loginCallBack) && bridgeListener != null) {
                bridgeListener.openApiLogin(JsCallback.create(loginCallBack));
            }
            return true;
        } else if ("authorize".equals(action)) {
            sendResultToWebView(view, JsCallback.create(callback));

            String appid = uri.getQueryParameter("appid");
            String thirdPartInvokeCallBack = uri.getQueryParameter("thirdPartInvokeCallBack");
            if (!TextUtils.isEmpty(thirdPartInvokeCallBack) && bridgeListener != null) {
                bridgeListener.openApiAuthorize(appid, JsCallback.create(thirdPartInvokeCallBack));
            }
            return true;
        } else if ("getOpenID".equals(action)) {
            sendResultToWebView(view, JsCallback.create(callback));

            String appid = uri.getQueryParameter("appid");
            String userLoginByDratetiaCallBack = uri.getQueryParameter("userLoginByDratetiaCallBack");
            if (!TextUtils.isEmpty(userLoginByDratetiaCallBack) && bridgeListener != null) {
                bridgeListener.openApiGetOpenID(appid, JsCallback.create(userLoginByDratetiaCallBack));
            }
            return true;
        } else if ("postCheckUrl".equals(action)) {
            sendResultToWebView(view, JsCallback.create(callback));

            String urlOpenApi = uri.getQueryParameter("url");
            String body = uri.getQueryParameter("body");
            String postCheckUrlCallBack = uri.getQueryParameter("postCheckUrlCallBack");
            if (!TextUtils.isEmpty(postCheckUrlCallBack) && bridgeListener != null) {
                bridgeListener.openApiPostCheckUrl(urlOpenApi, body, JsCallback.create(postCheckUrlCallBack));
            }
            return true;
        } else if ("encourageVideoCheck".equals(action)) {
            sendResultToWebView(view, JsCallback.create(callback));

            String ids = uri.getQueryParameter("ids");
            String checkIdsCallback = uri.getQueryParameter("checkIdsCallback");
            // The ad actions check the id list instead of the callback name, so an empty callback
            // name still reaches the listener.
            if (!TextUtils.isEmpty(ids) && bridgeListener != null) {
                bridgeListener.openApiEncourageVideoCheck(ids, JsCallback.create(checkIdsCallback));
            }
            return true;
        } else if ("encourageVideoPlay".equals(action)) {
            sendResultToWebView(view, JsCallback.create(callback));

            String id = uri.getQueryParameter("id");
            String playEncourageVideoCallback = uri.getQueryParameter("playEncourageVideoCallback");
            if (!TextUtils.isEmpty(id) && bridgeListener != null) {
                bridgeListener.openApiEncourageVideoPlay(id, JsCallback.create(playEncourageVideoCallback));
            }
            return true;
        } else if ("bannerAdCheck".equals(action)) {
            sendResultToWebView(view, JsCallback.create(callback));

            String ids = uri.getQueryParameter("ids");
            String checkIdsCallback = uri.getQueryParameter("checkIdsCallback");
            if (!TextUtils.isEmpty(ids) && bridgeListener != null) {
                bridgeListener.openApiBannerAdCheck(ids, JsCallback.create(checkIdsCallback));
            }
            return true;
        } else if ("bannerAdShow".equals(action)) {
            sendResultToWebView(view, JsCallback.create(callback));

            String ids = uri.getQueryParameter("ids");
            String bannerAdShowCallback = uri.getQueryParameter("bannerAdShowCallback");
            if (!TextUtils.isEmpty(ids) && bridgeListener != null) {
                bridgeListener.openApiBannerAdShow(ids, JsCallback.create(bannerAdShowCallback));
            }
            return true;
        } else if ("bannerAdHide".equals(action)) {
            // bannerAdHide sends no acknowledgement; the listener gets the named callback even
            // when its name is missing.
            String bannerAdHideCallback = uri.getQueryParameter("bannerAdHideCallback");
            if (bridgeListener != null) {
                bridgeListener.openApiBannerAdHide(JsCallback.create(bannerAdHideCallback));
            }
            return true;
        } else if ("closeWebView".equals(action)) {
            if (null != bridgeListener) {
                bridgeListener.openApiCloseWebView(JsCallback.create(callback));
            }
            return true;
        } else if ("isAppInstalled".equals(action)) {
            String name = uri.getQueryParameter("name");
            // Unlike the app host's isAppInstalled, there is no os check, and the top-level code
            // is set to 1 while the payload code says installed (1) or not (-1).
            boolean bAppInstalled = AndroidUtils.isAppInstalled(context, name);

            JsCallback jsCallback = JsCallback.create(callback);
            jsCallback.setCode(1);
            jsCallback.put("code", bAppInstalled ? 1 : -1);
            sendResultToWebView(view, jsCallback);
            return true;
        } else if ("downloadAndInstallApp".equals(action)) {
            if (null != bridgeListener) {
                // The fragment callback is used for download progress unless a downloadCallback
                // name is given. installCallbackJs stays null without installCallback.
                JsCallback downloadCallback = JsCallback.create(callback);
                String downloadCallbackName = uri.getQueryParameter("downloadCallback");
                if (!TextUtils.isEmpty(downloadCallbackName)) {
                    downloadCallback = JsCallback.create(downloadCallbackName);
                }
                String installCallback = uri.getQueryParameter("installCallback");
                JsCallback installCallbackJs = null;
                if (!TextUtils.isEmpty(installCallback)) {
                    installCallbackJs = JsCallback.create(installCallback);
                }
                bridgeListener.openApiDownloadAdInstallApp(uri.getQueryParameter("url"),
                        uri.getQueryParameter("packageName"),
                        downloadCallback,
                        installCallbackJs);
            }
            return true;
        } else if ("openApp".equals(action)) {
            JsCallback jsCallback = JsCallback.create(callback);
            jsCallback.setCode(1);

            String openCallback = uri.getQueryParameter("openCallback");
            // bOpen stays -1 when the name is empty, the package has no launch intent, or
            // startActivity throws. It becomes 1 only after a successful start.
            int bOpen = -1;
            String packName = uri.getQueryParameter("name");
            if (!TextUtils.isEmpty(packName)) {
                try {
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packName);
                    if (launchIntent != null) {
                        // Only an Application context gets FLAG_ACTIVITY_NEW_TASK here; an
                        // Activity context starts the app in its own task.
                        if (context instanceof Application) {
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(launchIntent);
                        bOpen = 1;
                    }
                } catch (Exception e) {
                }
            }

            // The fragment callback always gets top-level code 1 with the outcome in its payload.
            // For an unknown package, the payload code is -1 and openCallback's own code is -1
            // too.
            jsCallback.put("code", bOpen);
            sendResultToWebView(view, jsCallback);

            if (!TextUtils.isEmpty(openCallback)) {
                JsCallback openCallbackJs = JsCallback.create(openCallback);
                openCallbackJs.setCode(bOpen);
                sendResultToWebView(view, openCallbackJs);
            }

            return true;
        } else if ("openWithBrowser".equals(action)) {
            JsCallback jsCallback = JsCallback.create(callback);

            String openUrl = uri.getQueryParameter("url");
            // Unlike the ui openWithBrowser, there is no toast. The outcome is reported as code 1
            // when started, and 0 when the url is empty or no activity handles it.
            if (!TextUtils.isEmpty(openUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
                try {
                    context.startActivity(intent);
                    jsCallback.setCode(1);
                } catch (ActivityNotFoundException e) {
                    jsCallback.setCode(0);
                }
            } else {
                jsCallback.setCode(0);
            }

            sendResultToWebView(view, jsCallback);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The choice to proceed or cancel is left wholly to the listener, and super is not called.
        if (bridgeListener != null) bridgeListener.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The int-code variant: the default handling runs first, then the listener is told.
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (bridgeListener != null)
            bridgeListener.onReceivedError(view, errorCode, description, failingUrl);
    }

    public void setCookies(List<HttpCookie> cookies) {
        // Only the reference is swapped. It takes effect on the next cookie sync and the next
        // getToken check; cookies already synced are not touched here.
        this.cookies = cookies;
    }

    /**
     * JSONObject.quote escapes quotes, backslashes and control characters. U+2028 and U+2029 are
     * valid inside JSON strings but act as line terminators in older JavaScript, so they are
     * escaped as well.
     */
    private static String quoteJs(String value) {
        return JSONObject.quote(value)
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * Does nothing for a null view or one that is not a CLWebView. This is why every result path
     * in this class can call it without its own checks.
     */
    private void sendResultToWebView(WebView webView, JsCallback jsCallback) {
        if (webView != null
                && webView instanceof CLWebView)
            ((CLWebView) webView).sendResult(jsCallback);
    }

}
