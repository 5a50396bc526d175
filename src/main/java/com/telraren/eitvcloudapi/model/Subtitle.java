package com.telraren.eitvcloudapi.model;

/**
 * One subtitle track of a video; localPath is set for a downloaded track.
 */
public class Subtitle {
    /**
     * getDefaultVideoSubtitleUrl builds the track file's address from the video id and this id.
     */
    public String id;
    public String name;
    public String url;
    public String localPath;
}
