package com.telraren.eitvcloudapi.model;

import java.util.LinkedList;

/**
 * Search results: the media found and, paged apart, the channels found.
 */
public class Search {
    public LinkedList<GeneralMediaInfo> medias;
    public Pagination pagination;
    /**
     * Channels page on their own, so read channel_pagination for them, not pagination.
     */
    public LinkedList<GeneralMediaInfo> channels;
    public Pagination channel_pagination;
}
