/*
 * Receives a playlist that has just been loaded, either whole or as a new page.
 */
package com.telraren.eitvplay.player.related;

import com.telraren.eitvcloudapi.model.Playlist;

public interface PlaylistListener {
    void onPlaylistLoaded(Playlist playlist);
}
