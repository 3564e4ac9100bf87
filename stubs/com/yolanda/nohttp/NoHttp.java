/*
 * Stand-in for NoHttp (com.yolanda.nohttp, not served): the download requests and queues the app
 * uses.
 */
package com.yolanda.nohttp;

import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

public class NoHttp {
    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String fileName, boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, fileFolder, fileName, isRange, isDeleteOld);
    }

    public static DownloadQueue newDownloadQueue() {
        return new DownloadQueue();
    }
}
