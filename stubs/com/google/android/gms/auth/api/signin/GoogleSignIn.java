/*
 * Stand-in for Google Sign-In (play-services-auth), which is served only from Google's own
 * repository, not Maven Central. Nothing signs in by itself: the sign-in is an activity result
 * that a run supplies.
 *
 * getClient(...).getSignInIntent() gives an Intent with action ACTION_SIGN_IN (extras
 * EXTRA_SERVER_CLIENT_ID, EXTRA_REQUEST_EMAIL) that the host starts with startActivityForResult.
 * The result Intent given to onActivityResult (e.g. by Robolectric's
 * shadowOf(activity).receiveResult(signInIntent, resultCode, data)) signs in when it carries
 * EXTRA_ID_TOKEN ("id_token", String): getResult() returns the account. Without one (or without
 * an Intent, e.g. the user backed out) getResult() throws ApiException with SIGN_IN_CANCELLED
 * (12501), as the real SDK reports a dismissed sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    public static final String EXTRA_REQUEST_EMAIL = "request_email";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final int SIGN_IN_CANCELLED = 12501;

    /**
     * The activity is ignored here, whereas the real getClient ties the client to it.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.getStringExtra(EXTRA_ID_TOKEN) != null) {
            return new Task<>(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN)), null);
        }
        return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
    }
}
