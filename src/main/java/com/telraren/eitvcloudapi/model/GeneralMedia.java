package com.telraren.eitvcloudapi.model;

/**
 * The reply for one media item: its info and whether the parental control lets the user watch it.
 */
public class GeneralMedia {
    public GeneralMediaInfo info;
    /**
     * Playlist.getGeneralMedia also builds one of these from a playlist reply.
     */
    public boolean user_parental_permission;
}
