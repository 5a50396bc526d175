/*
 * Callback that DeleteAccountFragment fires after the server confirms a deletion.
 */
package com.telraren.eitvplay.achievement;

public interface DeleteAccountListener {

    void onAccountDeleted();

}
