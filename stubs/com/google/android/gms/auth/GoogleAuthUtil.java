/*
 * Stand-in for Google Play services sign-in (not rebuilt here): a plain local replacement that
 * lets the backup code run, with no network and no Google account service.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import java.io.IOException;

/**
 * Hands out a local access token for an account that signed in through the stand-in sign-in
 * screen. An account that has not signed in must do so first (a recoverable error).
 */
public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || accountName == null || !accountName.equals(account.getEmail())) {
            throw new UserRecoverableAuthException("NeedPermission",
                    new Intent(context, SignInHubActivity.class));
        }
        return "local." + accountName;
    }

    public static void clearToken(Context context, String token) {
    }
}
