/*
 * Passes a JSON payload into the WebView page by dispatching a window CustomEvent whose detail is
 * that JSON, inserted as raw script text.
 */
package com.dratetia.support.ad.utils.webExtra

import android.webkit.WebView

class NativeEventDispatcher(private val webView: WebView) {

    private val scriptTemplate = "var event = new CustomEvent('__CLNativeDidPostNotification', {detail: %s});window.dispatchEvent(event);"

    fun dispatch(json: String) {
        webView.evaluateJavascript(buildScript(json), null)
    }

    private fun buildScript(json: String): String {
        return String.format(scriptTemplate, json)
    }

}
