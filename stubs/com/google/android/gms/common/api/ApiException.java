/*
 * Stand-in for Google Play services' ApiException (play-services-base, not on Maven Central):
 * a failed call with its status code (e.g. 12501 sign-in cancelled).
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(int statusCode) {
        // Takes a bare status code rather than a Status and keeps it only in the message, so 12501
        // gives "12501: "; the real class offers getStatusCode().
        super(statusCode + ": ");
    }
}
