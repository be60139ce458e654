/*
 * Tracks whether the user accepted the privacy agreement version named by remote config, and
 * builds the login protocol text with styled links. Consent is a boolean in the clprivacy
 * preferences under a key that includes that version. A new version therefore reads as not agreed
 * until markAgreed runs again.
 */
package com.dratetia.support.privacy

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View
import com.dratetia.support.courier.Courier
import com.dratetia.support.courier.CourierRouteRequest
import com.dratetia.support.config.RemoteConfig

object PrivacyAgreement {

    private fun getAgreementKey(): String {
        // E.g. a configured version "3" yields the key "privacyAgreement-3".
        return "privacyAgreement-" + RemoteConfig.getInstance().getString("qcq_privacy_agreement_version")
    }

    @JvmStatic
    fun isAgreed(context: Context): Boolean {
        return PrivacyPrefs.getPrefs(context).getBoolean(getAgreementKey(), false)
    }

    @JvmStatic
    fun markAgreed(context: Context) {
        PrivacyPrefs.getPrefs(context).edit().putBoolean(getAgreementKey(), true).apply()
    }

    @JvmStatic
    fun buildLoginProtocolText(context: Context?): Spannable {
        return if (context != null) {
            // The tip string is HTML whose anchors become URLSpans; the cast to Spannable lets the
            // spans be swapped in place.
            val spanText = Html.fromHtml(context.getString(R.string.clp_login_protocol_tip)) as Spannable
            val spans = spanText.getSpans(0, spanText.length, URLSpan::class.java)

            spans.forEach {
                val url = it.url

                // Each link is replaced over the same range with the same flags by a span that
                // draws it blue without underline. On click, that span routes to the main/browser
                // action with the URL.
                spanText.setSpan(object : URLSpan(url) {

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Color.parseColor("#4f91f3")
                        ds.isUnderlineText = false
                    }

                    override fun onClick(widget: View) {
                        val bundle = Bundle().apply {
                            putInt("extra_type", 1)
                            putString("news_url", url)
                        }
                        Courier.getInstance().startActivity(
                                widget.context,
                                CourierRouteRequest.Builder().category("main").action("browser").parameters(bundle).build()
                        )
                    }
                }, spanText.getSpanStart(it), spanText.getSpanEnd(it), spanText.getSpanFlags(it))
                spanText.removeSpan(it)
            }

            return spanText
        } else {
            // Without a context an empty text is returned.
            SpannableStringBuilder()
        }
    }

}
