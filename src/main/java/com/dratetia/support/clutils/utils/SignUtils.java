/*
 * Hashes the text through CryptoUtils' UTF-8 MD5, giving 32 lower-case hex characters.
 */
package com.dratetia.support.clutils.utils;

/** The request signature: the MD5 of the signed text (body and salt). */
public final class SignUtils {
    private SignUtils() {
    }

    public static String sign(String text) {
        return CryptoUtils.HASH.md5(text);
    }
}
