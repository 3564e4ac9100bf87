/*
 * Stand-in for NoHttp's download queue (com.yolanda.nohttp, not served): each request is fetched
 * over HttpURLConnection on a background thread; the listener hears of it on the main thread.
 */
package com.yolanda.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.Headers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadQueue {
    /**
     * This pool is unbounded and nothing can be cancelled, so onCancel is never called, while
     * NoHttp's queue runs a fixed number of downloads at once and can cancel them.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Starts the download; what is handed back to each callback. */
    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        POOL.execute(() -> download(what, request, listener));
    }

    private void download(int what, DownloadRequest request, DownloadListener listener) {
        File file = new File(request.folder, request.fileName);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long all = connection.getContentLength();
            // This stub never resumes, so isResume is always false and rangeSize 0, while NoHttp
            // can continue a ranged download.
            MAIN.post(() -> listener.onStart(what, false, 0, new Headers(), all));
            file.getParentFile().mkdirs();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    int progress = all > 0 ? (int) (done * 100 / all) : 0;
                    long count = done;
                    MAIN.post(() -> listener.onProgress(what, progress, count));
                }
            }
            MAIN.post(() -> listener.onFinish(what, file.getPath()));
        } catch (IOException e) {
            MAIN.post(() -> listener.onDownloadError(what, e));
        }
    }
}
