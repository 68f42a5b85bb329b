/*
 * Stand-in for Google Play services sign-in (not rebuilt here): a plain local replacement that
 * lets the backup code run, with no network and no Google account service.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The signed-in account is kept in a private preferences file of the app. */
public final class GoogleSignIn {
    private static final String KEY_EMAIL = "email";
    private static final String KEY_SCOPES = "scopes";
    private static final String KEY_GRANTED = "granted";

    private GoogleSignIn() {
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = store(context);
        String email = prefs.getString(KEY_EMAIL, null);
        if (email == null) {
            return null;
        }
        return new GoogleSignInAccount(email, new ArrayList<>(prefs.getStringSet(KEY_SCOPES, new HashSet<String>())));
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        if (account == null) {
            return false;
        }
        Set<Scope> granted = account.getGrantedScopes();
        return granted.containsAll(Arrays.asList(scopes));
    }

    /** Called by the stand-in sign-in screen once the user has chosen an account. */
    public static void saveSignedInAccount(Context context, String email, List<String> scopes) {
        Set<String> granted = new HashSet<>(grants(context).getStringSet(KEY_GRANTED, new HashSet<String>()));
        granted.add(email);
        grants(context).edit().putStringSet(KEY_GRANTED, granted).apply();
        store(context).edit().putString(KEY_EMAIL, email)
                .putStringSet(KEY_SCOPES, new HashSet<>(scopes)).apply();
    }

    /** True for an account that has signed in once; signing out keeps the grant. */
    public static boolean isGranted(Context context, String email) {
        return email != null && grants(context).getStringSet(KEY_GRANTED, new HashSet<String>()).contains(email);
    }

    private static SharedPreferences grants(Context context) {
        return context.getSharedPreferences("com.google.android.gms.signin.grants", Context.MODE_PRIVATE);
    }
}
