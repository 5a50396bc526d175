package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Authentication's FirebaseUser: its id token is a generated value, made
 * anew on first use and on every forced refresh.
 */
public class FirebaseUser {
    private String idToken;

    FirebaseUser() {
    }

    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // Never expires here, unlike Firebase's hourly tokens.
        if (idToken == null || forceRefresh) {
            idToken = UUID.randomUUID().toString();
        }
        return Tasks.forResult(new GetTokenResult(idToken));
    }
}
