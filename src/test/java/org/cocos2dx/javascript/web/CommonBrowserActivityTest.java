package org.cocos2dx.javascript.web;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;

import com.auto98.bdxxx.R;
import com.dratetia.support.ad.ui.activity.FullScreenVideoActivity;
import com.dratetia.support.clwebview.CLWebView;
import com.dratetia.support.privacy.AgreementStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

import static com.dratetia.support.ad.AdTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonBrowserActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private CommonBrowserActivity open(String url) {
        // Opens the browser with only the URL extra set.
        return open(new Intent(app, CommonBrowserActivity.class).putExtra(CommonBrowserFragment.EXTRA_URL, url));
    }

    private CommonBrowserActivity open(Intent intent) {
        // Idling the looper after setup runs the work the activity posted during start-up, so the
        // callers' assertions see its effects, such as the first loaded URL.
        CommonBrowserActivity activity = Robolectric.buildActivity(CommonBrowserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static CLWebView web(CommonBrowserActivity activity) {
        return activity.findViewById(R.id.WebEngine);
    }

    private static String lastJs(CommonBrowserActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf turns "no script evaluated yet" into the text "null", so callers can call
        // startsWith on the result at any time.
        return String.valueOf(shadowOf(web(activity)).getLastEvaluatedJavascript());
    }

    /**
     * Only the group's direct children are searched; contentEquals compares the text as a
     * CharSequence, so a styled title still matches.
     */
    private static boolean hasText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loadsThePageWithTheSystemParametersAndClosesOnBack() {
        CommonBrowserActivity activity = open("www.example.com/news?id=7");
        String loaded = shadowOf(web(activity)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://www.example.com/news?id=7&os=android&os_version="));
        assertNotNull(activity.getToolbar().getMenu().findItem(R.id.sub_menu_refresh));
        // The more menu item exists but stays hidden for this page, while the refresh item is
        // present.
        assertFalse(activity.getToolbar().getMenu().findItem(R.id.menu_browser_more).isVisible());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsTheErrorLayoutAndReloadLoadsThePage() {
        // With no active network the fragment shows its error layout and loads about:blank instead
        // of the page.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CommonBrowserActivity activity = open("https://h5.branonex.cn/offline");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
        assertEquals("about:blank", shadowOf(web(activity)).getLastLoadedUrl());
        activity.findViewById(R.id.error_reload_btn).performClick();
        // The reload button loads the real page, now with ? before the appended parameters, since
        // this URL had no query.
        assertTrue(shadowOf(web(activity)).getLastLoadedUrl().startsWith("https://h5.branonex.cn/offline?os=android"));
    }

    @Test
    public void bridgeActionsReachTheBrowserAndAnswerThePage() {
        CommonBrowserActivity activity = open("https://h5.branonex.cn/bridge");
        CLWebView view = web(activity);
        // Bridge actions arrive as navigations to the dratetiaJSBridge scheme, so calling
        // shouldOverrideUrlLoading directly acts as the page would.
        WebViewClient client = shadowOf(view).getWebViewClient();

        client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://ui/setTitle?title=Hello");
        assertTrue(hasText(activity.getToolbar(), "Hello"));

        // The part after # names the JavaScript function that receives the answer; here copied is
        // called with code 1 after the text reaches the clipboard.
        client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://ui/copy?text=abc#copied");
        assertEquals("abc", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(lastJs(activity).startsWith("copied({\"code\":1"));

        client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://app/netStatus#net");
        // Each lastJs call only idles the looper and reads the same last script, so the three
        // calls in the check see the same text.
        assertTrue(lastJs(activity), lastJs(activity).startsWith("net(") && lastJs(activity).contains("\"data\":{\"code\":"));

        // With no stored location the callback gets code -1; once the location preferences hold a
        // latitude and city, the next request answers code 1 with those values.
        client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://device/getLocation?locationCallBackName=here");
        assertTrue(lastJs(activity).startsWith("here({\"code\":-1"));
        com.dratetia.support.location.LocationPrefs.getPreferences(app).edit()
                .putString("pre_location_lat", "31.2").putString("pre_location_city", "Shanghai").apply();
        client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://device/getLocation?locationCallBackName=there");
        assertTrue(lastJs(activity), lastJs(activity).startsWith("there({\"code\":1") && lastJs(activity).contains("\"gcjLat\":\"31.2\"")
                && lastJs(activity).contains("\"city\":\"Shanghai\""));

        // The url parameter is percent-encoded; the new browser receives it decoded in the
        // news_url extra, and the opened callback gets code 1.
        client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://ui/openInnerBrowser?url=https%3A%2F%2Fh5.branonex.cn%2Fnext#opened");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonBrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://h5.branonex.cn/next", started.getStringExtra("news_url"));
        assertTrue(lastJs(activity).startsWith("opened({\"code\":1"));

        // closeWebView finishes the activity and still answers its callback.
        client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://app/closeWebView#closed");
        assertTrue(activity.isFinishing());
        assertTrue(lastJs(activity).startsWith("closed("));
    }

    @Test
    public void customDnsPageIsFetchedFromTheListedAddress() throws Exception {
        StubServer.start();
        // Opened with JUMP_FROM_CHAIN_WEBVIEW, the page request is answered by the fragment from
        // the stub; the stub records it with host h5.branonex.cn and a Strip header of 1.
        CommonBrowserActivity activity = open(new Intent(app, CommonBrowserActivity.class)
                .putExtra(CommonBrowserFragment.EXTRA_URL, "https://h5.branonex.cn/dnspage")
                .putExtra(CommonBrowserFragment.EXTRA_JUMP, CommonBrowserFragment.JUMP_FROM_CHAIN_WEBVIEW));
        CLWebView view = web(activity);
        // Polls up to 100 times at 50 ms, idling the looper, until the fragment has loaded a URL;
        // only then is the interception checked.
        for (int i = 0; i < 100 && shadowOf(view).getLastLoadedUrl() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Calling shouldInterceptRequest directly returns the response built from the stub's
        // answer, whose body holds the dnspage title.
        WebResourceResponse response = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, "https://h5.branonex.cn/dnspage");
        assertTrue(new String(StubServer.readAll(response.getData()), "UTF-8").contains("<title>dnspage</title>"));
        List<StubServer.Recorded> requests = StubServer.requests();
        // The last recorded request is the one this interception made.
        StubServer.Recorded last = requests.get(requests.size() - 1);
        assertEquals("1", last.header("Strip"));
        assertEquals("h5.branonex.cn", last.host);
        // A request without a host (the blank page) is left to the web view.
        assertNull(shadowOf(view).getWebViewClient().shouldInterceptRequest(view, "about:blank"));
    }

    @Test
    public void linkedScriptOfAnOwnDomainIsInjectedIntoTheOpenedPage() {
        CommonBrowserActivity activity = open("https://h5.branonex.cn/list");
        CLWebView view = web(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // cl_in_jsurl carries a script URL on an own domain: a new browser opens the page with
        // that parameter removed. The script is injected once the new page reports its title,
        // written as a double-quoted string with slashes escaped as \/ and the apostrophe kept as
        // is.
        client.shouldOverrideUrlLoading(view, "https://h5.web.example/page.html?cl_in_jsurl=https%3A%2F%2Fh5.branonex.cn%2Fjs%2Fit's.js");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("https://h5.web.example/page.html", next.getStringExtra(CommonBrowserFragment.EXTRA_URL));
        CommonBrowserActivity page = open(next);
        // The chrome client's title callback is what triggers the injection.
        shadowOf(web(page)).getWebChromeClient().onReceivedTitle(web(page), "Page");
        assertTrue(lastJs(page), lastJs(page).contains("script.src = \"https:\\/\\/h5.branonex.cn\\/js\\/it's.js\";"));

        // A script of another domain is not taken: the page opens as it is.
        client.shouldOverrideUrlLoading(view, "https://h5.web.example/page.html?cl_in_jsurl=https%3A%2F%2Fcdn.web.example%2Fa.js");
        // A script on another domain starts no new activity, so the page is opened as it is.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pageShareGoesThroughTheChannelAndAnswersThePage() throws Exception {
        CommonBrowserActivity activity = open("https://h5.branonex.cn/share");
        // The bridge object is taken by its registered name and doShare is called by reflection,
        // the way the page's script calls it.
        Object bridge = shadowOf(web(activity)).getJavascriptInterface("__CL__JSBridgeNative");
        java.lang.reflect.Method doShare = bridge.getClass().getMethod("doShare", String.class, String.class);
        doShare.setAccessible(true);
        doShare.invoke(bridge, "shared", "{\"type\":\"wxMessage\",\"title\":\"T\",\"url\":\"https://h5.branonex.cn/share\"}");
        // The wxMessage share answers its callback with code -1 in this test environment.
        assertTrue(lastJs(activity), lastJs(activity).startsWith("shared({\"code\":-1"));

        Intent sms = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:"));
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "sms.app";
        info.activityInfo.name = "sms.app.Compose";
        // Registering an activity for smsto: lets the SMS share resolve one, so it answers code 1
        // and starts an intent whose sms_body is the title, a space and the URL.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(sms, info);
        doShare.invoke(bridge, "sent", "{\"type\":\"sms\",\"title\":\"T\",\"url\":\"https://h5.branonex.cn/share\"}");
        assertTrue(lastJs(activity), lastJs(activity).startsWith("sent({\"code\":1"));
        assertEquals("T https://h5.branonex.cn/share", shadowOf(app).getNextStartedActivity().getStringExtra("sms_body"));
    }

    @Test
    public void postCheckPostsTheBodyToOwnHostsOnly() throws Exception {
        StubServer.start();
        CommonBrowserActivity activity = open("https://h5.branonex.cn/check");
        CLWebView view = web(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The post runs on another thread; the loop waits up to about 5 s for the checked
        // callback, and the stub's last request must carry the body hello.
        client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://openApi/postCheckUrl?url=https%3A%2F%2Fh5.branonex.cn%2Fopenapi%2Fpostcheck&body=hello&postCheckUrlCallBack=checked");
        for (int i = 0; i < 100 && !lastJs(activity).startsWith("checked("); i++) {
            Thread.sleep(50);
        }
        assertTrue(lastJs(activity), lastJs(activity).startsWith("checked({\"code\":1"));
        List<StubServer.Recorded> requests = StubServer.requests();
        assertEquals("hello", requests.get(requests.size() - 1).bodyText());

        // A target on a host that is not one of the app's own is refused: after 300 ms no answer
        // has been evaluated and the stub has received no new request.
        client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://openApi/postCheckUrl?url=https%3A%2F%2Fh5.web.example%2Fx&body=secret&postCheckUrlCallBack=other");
        Thread.sleep(300);
        assertFalse(lastJs(activity).startsWith("other("));
        assertEquals(requests.size(), StubServer.requests().size());
    }

    @Test
    public void downloadAsksFirstThenQueuesTheFileWithProgress() {
        CommonBrowserActivity activity = open("https://h5.branonex.cn/files");
        // Simulates the page starting a download of an APK with a content length of 10.
        shadowOf(web(activity)).getDownloadListener().onDownloadStart("https://h5.branonex.cn/app.apk", "ua",
                "attachment; filename=app.apk", "application/vnd.android.package-archive", 10);
        shadowOf(Looper.getMainLooper()).idle();
        // A confirmation dialog under the common_dialog tag comes first; clicking its positive
        // button queues the download.
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("common_dialog");
        android.app.AlertDialog dialog = (android.app.AlertDialog) confirm.getDialog();
        assertEquals("下载", dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DownloadManager manager = (android.app.DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request reached DownloadManager, and DownloadUtil.getDownloadId gives the id
        // under which it is found for that URL.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("https://h5.branonex.cn/app.apk", shadowOf(shadowOf(manager).getRequest(org.cocos2dx.javascript.utils.DownloadUtil.getDownloadId("https://h5.branonex.cn/app.apk"))).getUri().toString());
    }

    @Test
    public void bannerAdLandingOpensTheResolvedPage() throws Exception {
        StubServer.start();
        // A banner-ad click URL opened with JUMP_FROM_BANNER_AD is resolved through the stub to a
        // landing page, which opens in a new browser marked JUMP_FROM_PARSE_GDT_AD while this one
        // finishes.
        CommonBrowserActivity activity = open(new Intent(app, CommonBrowserActivity.class)
                .putExtra(CommonBrowserFragment.EXTRA_URL, "https://c.gdt.example/gdt_mclick.fcg?aid=77&acttype=1")
                .putExtra(CommonBrowserFragment.EXTRA_JUMP, CommonBrowserFragment.JUMP_FROM_BANNER_AD));
        Intent next = null;
        // Polls up to about 5 s for the started intent, idling the looper so that the resolved
        // result can be posted back and acted on.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("https://picture.example/ad/page_1001.html", next.getStringExtra(CommonBrowserFragment.EXTRA_URL));
        assertEquals(CommonBrowserFragment.JUMP_FROM_PARSE_GDT_AD, next.getIntExtra(CommonBrowserFragment.EXTRA_JUMP, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageAdChecksAnswerFromTheAdServer() throws Exception {
        StubServer.start();
        CommonBrowserActivity activity = open("https://h5.branonex.cn/ads");
        CLWebView view = web(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // bannerAdCheck answers code 1 for ids=1002 and code -1 for ids=9999; await waits for each
        // answer since it comes from the stub on another thread.
        client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://openApi/bannerAdCheck?ids=1002&checkIdsCallback=banner");
        await(() -> lastJs(activity).startsWith("banner("));
        assertTrue(lastJs(activity), lastJs(activity).startsWith("banner({\"code\":1"));
        client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://openApi/bannerAdCheck?ids=9999&checkIdsCallback=none");
        await(() -> lastJs(activity).startsWith("none("));
        assertTrue(lastJs(activity), lastJs(activity).startsWith("none({\"code\":-1"));
        // Before any check, the play request answers code -1 at once, without waiting.
        client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://openApi/encourageVideoPlay?id=1&playEncourageVideoCallback=play");
        assertTrue(lastJs(activity), lastJs(activity).startsWith("play({\"code\":-1"));
        // The app's video id has an own video: the play answers 1 once it played to its end, 0 when left before.
        for (String end : new String[]{"1", "0"}) {
            client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://openApi/encourageVideoCheck?ids=1&checkIdsCallback=check" + end);
            await(() -> lastJs(activity).startsWith("check" + end + "("));
            assertTrue(lastJs(activity), lastJs(activity).startsWith("check" + end + "({\"code\":1"));
            client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://openApi/encourageVideoPlay?id=1&playEncourageVideoCallback=play" + end);
            // The play starts FullScreenVideoActivity for a result; the test runs it, leaves with
            // back, and hands its result code and intent back to the browser.
            Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
            FullScreenVideoActivity video = Robolectric.buildActivity(FullScreenVideoActivity.class, started).setup().get();
            ViewGroup screen = (ViewGroup) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
            if (end.equals("1")) {
                // Firing the VideoView's completion listener marks the video as played to its end;
                // in the other round it is left before that.
                shadowOf((VideoView) screen.getChildAt(0)).getOnCompletionListener().onCompletion(null);
            }
            video.onBackPressed();
            shadowOf(activity).receiveResult(started, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
            // The play callback then carries code 1 after completion and 0 when the video was left
            // early.
            assertTrue(lastJs(activity), lastJs(activity).startsWith("play" + end + "({\"code\":" + end));
        }
    }

    @Test
    public void chosenImageIsUploadedAndItsUrlAnswersThePage() throws Exception {
        StubServer.start();
        CommonBrowserActivity activity = open("https://h5.branonex.cn/avatar");
        CLWebView view = web(activity);
        // The chosen file is given to the fragment through onPhotoCompleted, as the photo picker
        // would give it.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "dratetiaJSBridge://device/chooseImage?type=2&chooseCallbackName=chosen");
        java.io.File image = new java.io.File(app.getCacheDir(), "photo.jpg");
        // The file's content is not an image; only the upload and the page's answer are checked.
        java.nio.file.Files.write(image.toPath(), "not really a jpeg".getBytes("UTF-8"));
        CommonBrowserFragment fragment = (CommonBrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.browser_container);
        fragment.onPhotoCompleted(java.util.Collections.singletonList(image.getPath()));
        // The upload goes to the stub on another thread, so the answer is polled for up to about 5
        // s.
        for (int i = 0; i < 100 && !lastJs(activity).startsWith("chosen("); i++) {
            Thread.sleep(50);
        }
        // The answer carries an uploaded URL under picture.example/upload/, with slashes escaped
        // as \/.
        assertTrue(lastJs(activity), lastJs(activity).startsWith("chosen({\"code\":1") && lastJs(activity).contains("picture.example\\/upload\\/"));
    }

    @Test
    public void thirdPartyPageAsksForConsentAndStoresIt() {
        String url = "https://h5.branonex.cn/partner?cl_party_name=Acme";
        CommonBrowserActivity activity = open(url);
        // cl_party_name is removed from the URL the view loads, and a consent dialog is shown for
        // the party.
        assertFalse(shadowOf(web(activity)).getLastLoadedUrl().contains("cl_party_name"));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("CLPrivacyThirdPartAgreementDialog");
        // Confirming stores consent for the full URL, so opening the same URL again shows no
        // dialog.
        dialog.getView().findViewById(com.dratetia.support.privacy.R.id.button_confirm).performClick();
        assertTrue(AgreementStore.isAgreed(app, url));

        CommonBrowserActivity again = open(url);
        assertEquals(null, again.getSupportFragmentManager().findFragmentByTag("CLPrivacyThirdPartAgreementDialog"));

        CommonBrowserActivity refused = open("https://h5.branonex.cn/other?cl_party_name=Other");
        DialogFragment other = (DialogFragment) refused.getSupportFragmentManager()
                .findFragmentByTag("CLPrivacyThirdPartAgreementDialog");
        // Cancelling the dialog for another party finishes the browser instead of showing the
        // page.
        other.getView().findViewById(com.dratetia.support.privacy.R.id.button_cancel).performClick();
        assertTrue(refused.isFinishing());
    }
}
