package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's FirebaseAuthWebException: the error of a web sign-in
 * flow. The stand-in's sign-in never opens one, so it never throws this.
 */
public class FirebaseAuthWebException extends Exception {
}
