package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's OAuthProvider: a provider named by its id, such as
 * "apple.com"; the stand-in's sign-in needs nothing from it.
 */
public class OAuthProvider extends FederatedAuthProvider {

    public static Builder newBuilder(String providerId) {
        return new Builder();
    }

    public static class Builder {
        public OAuthProvider build() {
            return new OAuthProvider();
        }
    }
}
