package com.dratetia.support.clwebview;

import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CLWebViewBridgeTest {
    private final List<String> calls = new ArrayList<>();

    private CLWebView webView() {
        CLWebView view = new CLWebView(RuntimeEnvironment.getApplication());
        view.setEventListener((CLWebView.JsBridgeListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CLWebView.JsBridgeListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (method.getName().startsWith("ui") ? Arrays.toString(args) : ""));
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        return view;
    }

    @Test
    public void bridgeUrlReachesTheListenerAndTheAnswerGoesToThePageCallback() {
        CLWebView view = webView();
        WebViewClient client = shadowOf(view).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://ui/setTitle?title=Hello#onAck"));
        assertEquals("onAck({\"code\":1,\"message\":\"\",\"data\":{}});", shadowOf(view).getLastEvaluatedJavascript());
        assertEquals(Arrays.asList("uiSetTitle[Hello]"), calls);

        client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://ui/copy?text=a%22b#copied");
        assertEquals("copied({\"code\":1,\"message\":\"\",\"data\":{\"code\":1}});", shadowOf(view).getLastEvaluatedJavascript());
    }

    @Test
    public void appActionsAnswerOnlyOwnPagesAndMatchTheWholeActionName() {
        CLWebView view = webView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        view.loadUrl("http://h5.web.example/page.html");
        assertFalse(client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://temp/parameter?tempParameterCallBack=tv#ack"));

        view.loadUrl("https://h5.dratetia.com/page?cl_storage_tmp_value=42");
        assertTrue(client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://temp/parameter?tempParameterCallBack=tv#ack"));
        assertEquals("tv({\"code\":1,\"message\":\"\",\"data\":{\"tempValue\":\"42\"}});", shadowOf(view).getLastEvaluatedJavascript());

        // "View" is the end of "closeWebView" but not that action
        client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://app/View#x");
        client.shouldOverrideUrlLoading(view, "dratetiaJSBridge://app/closeWebView#closed");
        assertEquals(Arrays.asList("closeWebView"), calls);
    }
}
