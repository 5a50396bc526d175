package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.UUID;

/**
 * Stand-in for Google Sign-In (play-services-auth): no Google account is asked. Any result data
 * of the sign-in intent counts as a signed-in account, whose id and id token are generated.
 */
public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    /**
     * Ignores the activity and options, unlike the library, whose client is built from them.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * Fails with an ApiException (internal error) when there is no result data, as the real one
     * does. The account's id token expires in an hour.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        String id = UUID.randomUUID().toString();
        // play-services-base's own factory: (id, idToken, email, displayName, givenName,
        // familyName, photoUrl, expirationTimeSecs, obfuscatedIdentifier, grantedScopes)
        GoogleSignInAccount account = GoogleSignInAccount.zaa(id, UUID.randomUUID().toString(),
                null, null, null, null, null, System.currentTimeMillis() / 1000 + 3600, id, new HashSet<>());
        return Tasks.forResult(account);
    }
}
