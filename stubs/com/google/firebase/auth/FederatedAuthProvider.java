package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's FederatedAuthProvider: a provider that
 * {@link FirebaseAuth#startActivityForSignInWithProvider} signs in with.
 */
public abstract class FederatedAuthProvider {
}
