package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

/**
 * Stand-in for Google sign-in. The sign-in screen answers with the chosen account's email in
 * EXTRA_EMAIL; the account signed in that way is remembered, so a later silent sign-in succeeds.
 */
public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_EMAIL = "email";

    private GoogleSignInAccount signedIn = null;

    public PendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        final GoogleSignInResult result = new GoogleSignInResult(signedIn);
        return callback -> callback.onResult(result);
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return new GoogleSignInResult(null);
        }
        signedIn = new GoogleSignInAccount(email);
        return new GoogleSignInResult(signedIn);
    }
}
