/*
 * Stand-in for NoHttp's download request (com.yolanda.nohttp, not served): an address to fetch
 * into a folder under a file name, resuming a partial file (range) or replacing it (deleteOld).
 */
package com.yolanda.nohttp.download;

public class DownloadRequest {
    final String url;
    final String folder;
    final String fileName;
    final boolean range;
    final boolean deleteOld;

    public DownloadRequest(String url, String folder, String fileName, boolean range, boolean deleteOld) {
        this.url = url;
        this.folder = folder;
        this.fileName = fileName;
        this.range = range;
        this.deleteOld = deleteOld;
    }
}
