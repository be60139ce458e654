/*
 * Feeds the input to an MD5 digest in 8 KB pieces, so a large input is never held in memory all at
 * once.
 */
package com.dratetia.support.clutils.utils;

import java.io.InputStream;
import java.security.MessageDigest;

/** MD5 of a stream, as lower-case hex. */
public final class Md5Utils {
    private Md5Utils() {
    }

    /** Reads and closes the stream; null when it cannot be read. */
    public static String md5(InputStream in) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two hex digits: 10 gives 0a, and -1 gives ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any read failure gives null, and the finally below closes the stream in every case.
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
