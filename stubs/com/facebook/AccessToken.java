/*
 * Stand-in for the Facebook SDK's AccessToken (sign-in service stand-in): the token string a
 * login result carries.
 */
package com.facebook;

public class AccessToken {
    private final String token;

    /**
     * Takes only the token string, whereas the real AccessToken also needs the application id,
     * user id and permissions.
     */
    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
