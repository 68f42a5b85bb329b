/*
 * Stand-in for Google Play services sign-in (not rebuilt here): a plain local replacement that
 * lets the backup code run, with no network and no Google account service.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /** The screen that lets the user recover, or null. */
    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
