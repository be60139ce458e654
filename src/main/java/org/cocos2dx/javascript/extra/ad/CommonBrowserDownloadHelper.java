/*
 * Looks up the download manager id that DownloadUtil recorded for the file URL, then polls that
 * download's row every 500 ms on the main thread. It shows percent progress until the status is
 * successful or failed. Only URLs queued through DownloadUtil.downloadFile in this process are
 * found; any other URL leaves the view hidden.
 */
package org.cocos2dx.javascript.extra.ad;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import org.cocos2dx.javascript.utils.DownloadUtil;

/** Shows the progress of a file that the page started downloading (the download manager's), until it ends or is stopped. */
public class CommonBrowserDownloadHelper {
    private final View progressView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long downloadId = -1;

    public CommonBrowserDownloadHelper(View progressView) {
        this.progressView = progressView;
    }

    public void startDownloadProgress(String pageUrl, String fileUrl) {
        downloadId = DownloadUtil.getDownloadId(fileUrl);
        if (downloadId == -1) {
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        // Clears any earlier polling loop, so only one runs, for the newest download.
        handler.removeCallbacksAndMessages(null);
        handler.post(this::poll);
    }

    private void poll() {
        DownloadManager manager = (DownloadManager) progressView.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // Starts as failed, so a missing row, such as a download removed from the manager, ends
        // polling.
        int status = DownloadManager.STATUS_FAILED;
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                int doneColumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                int totalColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                long done = doneColumn < 0 ? 0 : cursor.getLong(doneColumn);
                long total = totalColumn < 0 ? 0 : cursor.getLong(totalColumn);
                // The total is unknown until the server reports a size, so progress waits for a
                // positive total; 512 of 2048 bytes shows 25.
                if (progressView instanceof ProgressBar && total > 0) {
                    ((ProgressBar) progressView).setProgress((int) (done * 100 / total));
                }
            }
        }
        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
            stopDownloadProgress();
        } else {
            // Pending, running and paused downloads keep polling.
            handler.postDelayed(this::poll, 500);
        }
    }

    public boolean isDownloading() {
        return downloadId != -1;
    }

    public void stopDownloadProgress() {
        handler.removeCallbacksAndMessages(null);
        downloadId = -1;
        progressView.setVisibility(View.GONE);
    }

    public void onDestroy() {
        // Stops polling but leaves the id and the view as they are.
        handler.removeCallbacksAndMessages(null);
    }
}
