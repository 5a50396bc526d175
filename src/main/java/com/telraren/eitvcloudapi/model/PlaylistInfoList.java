package com.telraren.eitvcloudapi.model;

/**
 * A page of the playlists collection.
 */
public class PlaylistInfoList extends DefaultMediaList {
}
