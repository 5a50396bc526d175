package com.telraren.eitvcloudapi.model;

import java.util.LinkedList;

/**
 * The home page: its media and channels, paged.
 */
public class Home {
    public LinkedList<GeneralMediaInfo> medias;
    /**
     * channels come as GeneralMediaInfo and share the one pagination with medias.
     */
    public LinkedList<GeneralMediaInfo> channels;
    public Pagination pagination;
}
