/*
 * Stand-in for Google Sign-In (play-services-auth), which is served only from Google's own
 * repository, not Maven Central. Nothing signs in by itself: the sign-in is an activity result
 * that a run supplies.
 *
 * getClient(...).getSignInIntent() gives an Intent with action ACTION_SIGN_IN (extras
 * EXTRA_SERVER_CLIENT_ID, EXTRA_REQUEST_EMAIL) that the host starts with startActivityForResult.
 * The result Intent given to onActivityResult (e.g. by Robolectric's
 * shadowOf(activity).receiveResult(signInIntent, resultCode, data)) carries:
 *   EXTRA_ID_TOKEN ("id_token", String)     -> signed in: getResult() returns the account
 *   EXTRA_STATUS_CODE ("status_code", int)  -> failed: getResult() throws ApiException(code)
 * No token and no status code (or no Intent, e.g. the user backed out) fails with
 * SIGN_IN_CANCELLED (12501), as the real SDK reports a dismissed sign-in.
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
    public static final String EXTRA_STATUS_CODE = "status_code";
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.getStringExtra(EXTRA_ID_TOKEN) != null) {
            return new Task<>(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN)), null);
        }
        int status = data == null ? SIGN_IN_CANCELLED : data.getIntExtra(EXTRA_STATUS_CODE, SIGN_IN_CANCELLED);
        return new Task<>(null, new ApiException(status));
    }
}
