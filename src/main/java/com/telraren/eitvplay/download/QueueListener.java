/*
 * Callbacks through which DownloadQueue reports skipped entries and the end of its run.
 */
package com.telraren.eitvplay.download;

import com.telraren.eitvcloudapi.model.downloads.DownloadInfo;

public interface QueueListener {
    void onQueueFinished();
    void onItemSkipped(DownloadInfo info);
    void onQueueEmpty();
}
