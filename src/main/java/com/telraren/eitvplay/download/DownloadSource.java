package com.telraren.eitvplay.download;

/**
 * Where the download screen was opened from: the menu's list of downloads, which refreshes the
 * saved downloads and their expiry, or a media's download, which starts that media's download.
 */
public enum DownloadSource {
    DOWNLOADS,
    MEDIA
}
