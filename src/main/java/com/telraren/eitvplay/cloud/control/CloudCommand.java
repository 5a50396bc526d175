package com.telraren.eitvplay.cloud.control;

/**
 * A remote command to the screens of a live event: finish, close, stop, next, previous, select,
 * focus, dismiss (the last three with the index of an item), or another one the screen may know.
 */
public class CloudCommand {
    public String name;
    /**
     * Only select and focus pass it on; it is 0 when the command carries none.
     */
    public int index;
}
