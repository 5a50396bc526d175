package com.telraren.eitvplay.core.ui.dialogs;

/**
 * Receives the text typed into DialogHelper's input dialog when it is confirmed.
 */
public interface DialogInputCallback {
    /**
     * Runs once per confirm, with the text the field held at that moment.
     */
    void onInput(String text);
}
