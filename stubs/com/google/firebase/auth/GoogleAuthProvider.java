package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's GoogleAuthProvider: turns Google tokens into a
 * credential for {@link FirebaseAuth#signInWithCredential}.
 */
public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        // Both tokens dropped, unlike Firebase.
        return new AuthCredential();
    }
}
