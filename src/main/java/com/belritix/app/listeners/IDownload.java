package com.belritix.app.listeners;

/**
 * Callback for reporting download progress, keyed by the download's URL.
 */
public interface IDownload {
    void onDownloadProgress(String url, int progress);
}
