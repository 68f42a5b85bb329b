/*
 * Stand-in for Google Play services sign-in (not rebuilt here): a plain local replacement that
 * lets the backup code run, with no network and no Google account service.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
