package com.telraren.eitvplay.download;

import com.telraren.eitvcloudapi.model.downloads.DownloadInfo;

/**
 * Told about downloads: a screen asks to open one (onDownloadRequested) and hears of every change
 * (onDownloadUpdated). MediaDownloadTask reports its steps through the other callbacks, which by
 * default all count as an update.
 */
public interface DownloadListener {

    void onDownloadRequested(DownloadInfo downloadInfo);

    /**
     * Every other callback in this interface falls back to this one, so a listener that implements
     * only this method still hears every step.
     */
    void onDownloadUpdated(DownloadInfo downloadInfo);

    default void onDownloadStarted(DownloadInfo downloadInfo) {
        onDownloadUpdated(downloadInfo);
    }

    default void onDownloadProgress(DownloadInfo downloadInfo) {
        onDownloadUpdated(downloadInfo);
    }

    default void onDownloadPaused(DownloadInfo downloadInfo) {
        onDownloadUpdated(downloadInfo);
    }

    default void onDownloadFinished(DownloadInfo downloadInfo) {
        onDownloadUpdated(downloadInfo);
    }

    default void onDownloadFailed(DownloadInfo downloadInfo) {
        onDownloadUpdated(downloadInfo);
    }
}
