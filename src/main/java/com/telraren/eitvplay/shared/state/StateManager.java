package com.telraren.eitvplay.shared.state;

import java.util.HashMap;
import java.util.Map;

/**
 * State shared by the player's screens, dropped when the player clears its fragments.
 */
public class StateManager {

    private static final StateManager INSTANCE = new StateManager();

    private final Map<String, Object> state = new HashMap<>();

    public static StateManager getInstance() {
        return INSTANCE;
    }

    public void put(String key, Object value) {
        state.put(key, value);
    }

    public Object get(String key) {
        return state.get(key);
    }

    public void clear() {
        state.clear();
    }
}
