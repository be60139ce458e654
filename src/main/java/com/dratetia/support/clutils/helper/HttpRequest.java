/*
 * Each get opens one connection, reads the status and the whole body as UTF-8 text, and always
 * disconnects. The result carries only the code and the body.
 */
package com.dratetia.support.clutils.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A blocking HTTP request: {@link #get(String)} runs it at once; a failure leaves it unsuccessful.
 */
public class HttpRequest {
    /**
     * -1 means no status was read: there was no reply, or reading failed.
     */
    private int code = -1;
    private String body;

    public static HttpRequest get(String url) {
        HttpRequest request = new HttpRequest();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getResponseCode sends the request and waits for the status line.
            request.code = connection.getResponseCode();
            // Non-2xx replies are read from the error stream, which can be null and then leaves
            // body null.
            try (InputStream in = request.isSuccess() ? connection.getInputStream() : connection.getErrorStream()) {
                request.body = in == null ? null : read(in);
            }
        } catch (IOException e) {
            // Reset so that a failure while reading the body counts as unsuccessful even after a
            // 200.
            request.code = -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return request;
    }

    public boolean isSuccess() {
        // Example: 204 is a success, while 304 is not.
        return code >= 200 && code < 300;
    }

    public String getBody() {
        return body;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
