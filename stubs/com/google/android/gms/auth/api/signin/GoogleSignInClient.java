/*
 * Stand-in for Google Play services sign-in (not rebuilt here): a plain local replacement that
 * lets the backup code run, with no network and no Google account service.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options;
    }

    /** Opens the stand-in's own sign-in screen, which answers with a local account. */
    public Intent getSignInIntent() {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : options.getScopes()) {
            scopes.add(scope.getScopeUri());
        }
        return new Intent(context, SignInHubActivity.class)
                .putStringArrayListExtra(SignInHubActivity.EXTRA_SCOPES, scopes);
    }

    /** Forgets the signed-in account. */
    public void signOut() {
        GoogleSignIn.store(context).edit().clear().apply();
    }
}
