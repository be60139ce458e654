/*
 * Encodes the text as UTF-8 and hands the bytes to Md5Utils, so equal strings always give the same
 * lower-case hex digest.
 */
package com.dratetia.support.clutils.utils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** Digests of text. */
public final class CryptoUtils {
    private CryptoUtils() {
    }

    public static final class HASH {
        private HASH() {
        }

        public static String md5(String text) {
            return Md5Utils.md5(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        }
    }
}
