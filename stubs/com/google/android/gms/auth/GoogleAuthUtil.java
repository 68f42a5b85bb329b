/*
 * Stand-in for Google Play services sign-in (not rebuilt here): a plain local replacement that
 * lets the backup code run, with no network and no Google account service.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Hands out a local access token for an account that has signed in through the stand-in sign-in
 * screen. An account that never signed in must do so first (a recoverable error).
 */
public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        if (!GoogleSignIn.isGranted(context, accountName)) {
            // The recovery screen asks for the same scopes ("oauth2:" followed by the scope URIs).
            ArrayList<String> scopes = new ArrayList<>();
            for (String s : scope.replaceFirst("^oauth2:", "").trim().split("\\s+")) {
                if (!s.isEmpty()) {
                    scopes.add(s);
                }
            }
            throw new UserRecoverableAuthException("NeedPermission", new Intent(context, SignInHubActivity.class)
                    .putStringArrayListExtra(SignInHubActivity.EXTRA_SCOPES, scopes));
        }
        return "local." + accountName;
    }

    public static void clearToken(Context context, String token) {
    }
}
