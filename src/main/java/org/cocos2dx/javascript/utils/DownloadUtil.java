/*
 * Queues files with the system download manager and remembers each id by URL in a static map,
 * which CommonBrowserDownloadHelper reads to show progress. Images are fetched or decoded on a new
 * thread and written to a timestamped .jpg file, and a toast is then posted through the caller's
 * handler.
 */
package org.cocos2dx.javascript.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Downloads: files through the system's download manager, images saved to the app's pictures folder. */
public class DownloadUtil {
    /**
     * Maps each URL to its latest download id, so a second download of the same URL replaces the
     * first id. The concurrent map lets any thread read and write it.
     */
    private static final Map<String, Long> downloads = new ConcurrentHashMap<>();

    /** Queues the file (named by the Content-Disposition, else by the URL) in the download manager. */
    public static long downloadFile(Context context, String url, String contentDisposition) {
        // Without a Content-Disposition, the name comes from the URL's last path part.
        String name = URLUtil.guessFileName(url, TextUtils.isEmpty(contentDisposition) ? null : contentDisposition, null);
        // The file goes to the app's own external files folder under Downloads, and the
        // notification stays once the download completes.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(name)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name);
        long id = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        downloads.put(url, id);
        return id;
    }

    /** The download manager's id of the URL's download, or -1. */
    public static long getDownloadId(String url) {
        Long id = downloads.get(url);
        return id == null ? -1 : id;
    }

    /** Saves the image (an http(s) or data: URL) on a worker; the handler's thread tells the user the outcome. */
    public static void downloadImage(Context context, String url, WeakReference<Handler> handler) {
        // The application context keeps the worker thread from holding on to the activity.
        Context app = context.getApplicationContext();
        new Thread(() -> {
            File saved = null;
            try {
                File dir = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                // External storage may be unavailable, so the app's internal files folder is used
                // instead.
                if (dir == null) {
                    dir = new File(app.getFilesDir(), "pictures");
                }
                dir.mkdirs();
                File file = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    if (URLUtil.isDataUrl(url)) {
                        // Only the text after the first comma is Base64-decoded, so
                        // "data:image/png;base64,<payload>" writes the payload's bytes.
                        out.write(Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT));
                    } else {
                        try (InputStream in = new URL(url).openStream()) {
                            byte[] buffer = new byte[8192];
                            int n;
                            // read returns -1 at end of stream, which ends the copy.
                            while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                        }
                    }
                }
                // Reached only when writing finished; any exception leaves saved null, and the
                // toast then reports failure.
                saved = file;
            } catch (Exception ignored) {
            }
            final File result = saved;
            // A cleared reference means the owner is gone, so no toast is shown.
            Handler h = handler == null ? null : handler.get();
            if (h != null) {
                h.post(() -> Toast.makeText(app, result != null ? "图片已保存到" + result.getPath() : "图片保存失败",
                        Toast.LENGTH_SHORT).show());
            }
        }).start();
    }
}
