package com.telraren.eitvcloudapi.model;

import java.util.LinkedList;

/**
 * One page of a media collection (videos, audios, embeds, playlists, events).
 */
public class DefaultMediaList {
    public LinkedList<GeneralMediaInfo> list;
    public Pagination pagination;

    /**
     * Gson leaves list or pagination null when the reply omits that key, and these getters return
     * that null.
     */
    public LinkedList<GeneralMediaInfo> getMediaList() {
        return list;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
