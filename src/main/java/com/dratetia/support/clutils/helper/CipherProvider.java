/*
 * Keeps the key and IV set by init and builds a new decrypting cipher on every getCipher call, so
 * callers never share one Cipher's state.
 */
package com.dratetia.support.clutils.helper;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher that opens the host list the passport server sends: AES/CBC with the key and IV that the app
 * gives it from its settings.
 */
public class CipherProvider {
    private static String key;
    private static String iv;

    public static void init(String key, String iv) {
        CipherProvider.key = key;
        CipherProvider.iv = iv;
    }

    /** A cipher ready to decrypt, or null before init or when the settings don't make one. */
    public static Cipher getCipher() {
        if (key == null || iv == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The strings are used as their UTF-8 bytes. The key must come to 16, 24 or 32 bytes
            // and the IV to 16, or init throws and null is returned. For example, a 16-character
            // ASCII key gives AES-128.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return cipher;
        } catch (Exception e) {
            return null;
        }
    }
}
