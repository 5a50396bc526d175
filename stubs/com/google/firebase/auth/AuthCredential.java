package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's AuthCredential: carries nothing, since the stand-in's
 * sign-in checks no credential.
 */
public class AuthCredential {
    AuthCredential() {
    }
}
