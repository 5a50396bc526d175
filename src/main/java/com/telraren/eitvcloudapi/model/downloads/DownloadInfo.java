package com.telraren.eitvcloudapi.model.downloads;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;

import java.util.LinkedList;

/**
 * A media downloaded for offline play. The server gives the HLS playlist, its key and the chunk
 * URLs; the app adds the state of the download.
 */
public class DownloadInfo {
    /**
     * This object is not Serializable, unlike the mediaInfo it holds.
     */
    public GeneralMediaInfo mediaInfo;
    /** 1 downloading, 2 stopped, 3 finished, 4 failed, 5 expired. */
    public int status;
    public long downloadTime;
    /** When the download stops being playable, in milliseconds. */
    public long expirationDate;
    public String path;
    public String currentError;
    public int downloadedPercentage;
    public String playlist;
    public String key;
    /** The chunk URLs still to download. */
    public LinkedList<String> chunks;
}
