/*
 * Robolectric tests for CLWebView's JS bridge: bridge URLs passed to the web view client's
 * shouldOverrideUrlLoading, the native object the page calls, and the chrome client's callbacks. A
 * dynamic proxy stands in for JsBridgeListener and logs every call into calls. Each test checks
 * which listener methods fired, and with which arguments. The page's answer is read back as the
 * last script the shadow web view evaluated, which has the form callback(json);.
 */
package com.dratetia.support.clwebview;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CLWebViewBridgeTest {
    /**
     * Holds the listener calls made by the proxy, in order. For ui* methods and init the argument
     * array is appended, as in "uiSetTitle[Hello]".
     */
    private final List<String> calls = new ArrayList<>();

    private CLWebView webView() {
        // Uses the application context, so the view belongs to no activity.
        return webView(RuntimeEnvironment.getApplication());
    }

    /** A web view shown in an activity gets what is posted to it. */
    private CLWebView webView(Context context) {
        CLWebView view = new CLWebView(context);
        if (context instanceof Activity) {
            ((Activity) context).setContentView(view);
        }
        // A proxy implements every listener method at once, so the test does not depend on how
        // many methods the interface has.
        view.setEventListener((CLWebView.JsBridgeListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CLWebView.JsBridgeListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (method.getName().matches("ui.*|init") ? Arrays.toString(args) : ""));
                    // Returning null from a method declared boolean would fail on unboxing, so
                    // those methods return false.
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        return view;
    }

    @Test
    public void bridgeUrlReachesTheListenerAndTheAnswerGoesToThePageCallback() {
        CLWebView view = webView();
        WebViewClient client = shadowOf(view).getWebViewClient();

        // The text after '#' names the page callback. A handled URL returns true, and the callback
        // receives code 1 with an empty data object.
        assertTrue(client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://ui/setTitle?title=Hello#onAck"));
        assertEquals("onAck({\"code\":1,\"message\":\"\",\"data\":{}});", shadowOf(view).getLastEvaluatedJavascript());
        assertEquals(Arrays.asList("uiSetTitle[Hello]"), calls);

        // The percent-encoded text is accepted, and the answer carries code 1 inside data as well.
        client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://ui/copy?text=a%22b#copied");
        assertEquals("copied({\"code\":1,\"message\":\"\",\"data\":{\"code\":1}});", shadowOf(view).getLastEvaluatedJavascript());
    }

    private JSONObject answer(CLWebView view, String callback) throws Exception {
        // Polls up to 100 times, 50 ms apart, running the main looper each time, until the last
        // script starts with callback plus "(". String.valueOf turns a script that is still
        // missing into "null", so the check does not throw.
        for (int i = 0; i < 100 && !String.valueOf(shadowOf(view).getLastEvaluatedJavascript()).startsWith(callback + "("); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String js = shadowOf(view).getLastEvaluatedJavascript();
        // Cuts off "callback(" at the front and ");" at the end. For "got({...});" the JSON runs
        // from index 4 to length minus 2.
        return new JSONObject(js.substring(callback.length() + 1, js.length() - 2));
    }

    @Test
    public void fetchWithoutParamsAnswersTheBodyAndAFailureAnswersMinusOne() throws Exception {
        // Fetch makes a real request, so the stub server must be running.
        StubServer.start();
        CLWebView view = webView(Robolectric.buildActivity(Activity.class).setup().get());
        WebViewClient client = shadowOf(view).getWebViewClient();
        view.loadUrl("https://h5.dratetia.com/");
        // The answer goes to fetchCallbackName, not to the '#' callback. It arrives
        // asynchronously, so answer() polls for it. The body must equal the stub's data file.
        client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://app/fetch?url=http://h5.web.example/app.js&fetchCallbackName=got#ack");
        assertEquals(StubServer.dataText("web/app.js"), answer(view, "got").getJSONObject("data").getString("body"));

        client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://app/fetch?url=http://h5.web.example:1/app.js&fetchCallbackName=failed#ack");
        // The same path on port 1 gives a failed fetch, and failure answers code -1.
        assertEquals(-1, answer(view, "failed").getInt("code"));
    }

    @Test
    public void pageSideBridgeAndChromeEventsReachTheListener() throws Exception {
        CLWebView view = webView();
        // getJavascriptInterface returns a plain Object, so init is found and called by
        // reflection, under the name the page uses.
        Object bridge = shadowOf(view).getJavascriptInterface("__CL__JSBridgeNative");
        Method init = bridge.getClass().getMethod("init", String.class, boolean.class);
        init.setAccessible(true);
        init.invoke(bridge, "{\"hasNavigationBar\":false,\"menuItems\":[\"menu:refresh\"]}", true);
        // Runs whatever init queued on the main looper before the title event, which keeps the
        // logged order init, then onReceivedTitle.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Page");
        assertEquals(Arrays.asList("init[false, [menu:refresh], true, false, true]", "onReceivedTitle"), calls);
    }

    @Test
    public void appActionsAnswerOnlyOwnPagesAndMatchTheWholeActionName() {
        CLWebView view = webView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        view.loadUrl("http://h5.web.example/page.html");
        // On a page of another host the action is not handled, and the method returns false.
        assertFalse(client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://temp/parameter?tempParameterCallBack=tv#ack"));

        view.loadUrl("https://h5.dratetia.com/page?cl_storage_tmp_value=42");
        // On the app's own host the action is handled. It answers the value of the page URL's
        // query parameter, 42, as tempValue.
        assertTrue(client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://temp/parameter?tempParameterCallBack=tv#ack"));
        assertEquals("tv({\"code\":1,\"message\":\"\",\"data\":{\"tempValue\":\"42\"}});", shadowOf(view).getLastEvaluatedJavascript());

        // "View" is the end of "closeWebView" but not that action
        client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://app/View#x");
        client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://app/closeWebView#closed");
        // Only the full action name reached the listener; the "View" URL logged nothing.
        assertEquals(Arrays.asList("closeWebView"), calls);
    }
}
