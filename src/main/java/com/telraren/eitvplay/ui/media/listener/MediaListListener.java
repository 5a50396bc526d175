package com.telraren.eitvplay.ui.media.listener;

/**
 * Told by a media list adapter when its last row is shown.
 */
public interface MediaListListener {
    /**
     * Can be called many times, once for each bind of the last row.
     */
    void onBottomReached();
}
