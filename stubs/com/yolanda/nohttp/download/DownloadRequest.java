/*
 * Stand-in for NoHttp's download request (com.yolanda.nohttp, not served): an address to fetch
 * into a folder under a file name. The file is always fetched whole and replaces an old one, so
 * the range and delete-old flags change nothing.
 */
package com.yolanda.nohttp.download;

public class DownloadRequest {
    final String url;
    final String folder;
    final String fileName;

    public DownloadRequest(String url, String folder, String fileName, boolean isRange, boolean isDeleteOld) {
        this.url = url;
        this.folder = folder;
        this.fileName = fileName;
    }
}
