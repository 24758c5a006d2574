/*
 * Stand-in for Google Sign-In's account (play-services-auth, not on Maven Central): what a
 * sign-in result carries (see GoogleSignIn for the extras).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    /**
     * Keeps only the id token; the real account also gives the e-mail, display name and other
     * profile data.
     */
    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
