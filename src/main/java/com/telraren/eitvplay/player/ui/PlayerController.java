package com.telraren.eitvplay.player.ui;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;

/**
 * Moves the player to another item: the one given, or with null the next/previous of the list.
 */
public interface PlayerController {
    void playNext(GeneralMediaInfo mediaInfo);

    void playPrevious(GeneralMediaInfo mediaInfo);
}
