package com.telraren.eitvplay.common.core.callback;

/**
 * Hands back one result of any type, such as the item picked in a list.
 */
public interface ObjectCallback {
    /**
     * The receiver must cast the object to the type it expects.
     */
    void onResult(Object object);
}
