package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Authentication: signs in on the device, with no Firebase project. Every
 * sign-in, by credential or by provider, succeeds at once with a new user; no credential is
 * checked.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * Kept only in memory; Firebase keeps the signed-in user across restarts.
     */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Always null: a provider sign-in here never leaves the app, so none is ever left pending.
     */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, FederatedAuthProvider provider) {
        return signIn();
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return signIn();
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private synchronized Task<AuthResult> signIn() {
        FirebaseUser user = new FirebaseUser();
        currentUser = user;
        return Tasks.forResult(() -> user);
    }
}
