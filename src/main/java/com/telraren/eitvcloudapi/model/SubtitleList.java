package com.telraren.eitvcloudapi.model;

import java.util.LinkedList;

/**
 * The subtitle tracks of a video.
 */
public class SubtitleList {
    /**
     * The key is subtitles, and no pagination is mapped.
     */
    public LinkedList<Subtitle> subtitles;
}
