package com.telraren.eitvplay.shared.state;

/**
 * State shared by the player's screens, dropped when the player clears its fragments. No screen
 * of this build keeps any, so there is nothing to drop.
 */
public class StateManager {

    /**
     * Created when the class loads; getInstance always returns this one object.
     */
    private static final StateManager INSTANCE = new StateManager();

    public static StateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps nothing, so it has nothing to drop and can be called at any time.
     */
    public void clear() {
    }
}
