/*
 * Records and checks consent to third-party agreements in the agreement table, keyed by a URL's
 * host plus path, so the scheme and query string do not create separate entries.
 */
package com.dratetia.support.privacy

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.dratetia.support.clutils.utils.IoUtils

object AgreementStore {

    /**
     * 检查第三方协议是否同意
     */
    @JvmStatic
    fun isAgreed(context: Context, url: String): Boolean {
        val agreementKey = toAgreementKey(url)
        val db = AgreementDatabase.getInstance(context).readableDatabase
        var cursor: Cursor? = null
        return try {
            cursor = db.rawQuery("SELECT agreement_state FROM agreement WHERE agreement_key = ?", arrayOf(agreementKey))
            // True only when a row exists and its state is 1; a missing row means not agreed.
            cursor?.moveToNext() == true && cursor.getInt(0) == 1
        } finally {
            IoUtils.closeQuietly(cursor)
        }
    }

    @JvmStatic
    fun saveAgreement(context: Context, url: String) {
        val agreementKey = toAgreementKey(url)
        val db = AgreementDatabase.getInstance(context).writableDatabase
        // replace relies on the unique key, so saving the same URL twice rewrites one row instead
        // of failing.
        db.replace("agreement", null, ContentValues().apply {
            put("agreement_key", agreementKey)
            put("agreement_state", 1)
        })
    }

    private fun toAgreementKey(url: String): String {
        val uri = Uri.parse(url)
        return uri.host + uri.path
    }
}
