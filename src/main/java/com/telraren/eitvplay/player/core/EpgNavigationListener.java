package com.telraren.eitvplay.player.core;

/**
 * The channel buttons of the TV-guide mode.
 */
public interface EpgNavigationListener {

    /**
     * @param buttonId 0 opens the channel list, 1 goes to the previous channel, 2 to the next one
     */
    void onEpgButtonClicked(int buttonId);
}
