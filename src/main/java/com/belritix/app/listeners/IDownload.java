package com.belritix.app.listeners;

/**
 * Callback for a finished download: the saved file's path (empty or null when it failed) and the
 * type the download was made for.
 */
public interface IDownload {
    void onDownloadFinished(String filePath, int type);
}
