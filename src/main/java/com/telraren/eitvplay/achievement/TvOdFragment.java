package com.telraren.eitvplay.achievement;

/**
 * Listener of the user's rentals and purchases list in the profile (an interface, despite its name).
 */
public interface TvOdFragment {
    /** Rent or buy this TVOD again. */
    void onTvodSubscribeClick(String tvodId);

    /**
     * The id, collection and type together name the media to open.
     */
    void onPlayMediaRequested(String id, String collection, String type);
}
