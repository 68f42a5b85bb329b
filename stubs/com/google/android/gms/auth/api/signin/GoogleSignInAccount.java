/*
 * Stand-in for Google Play services sign-in (not rebuilt here): a plain local replacement that
 * lets the backup code run, with no network and no Google account service.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps an account as its email and a copy of its scope strings, parcelled in that order.
 */
public class GoogleSignInAccount implements Parcelable {
    private final String email;
    private final ArrayList<String> scopes;

    public GoogleSignInAccount(String email, List<String> scopes) {
        this.email = email;
        this.scopes = new ArrayList<>(scopes);
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the email, unlike Play services, which returns the profile name.
     */
    public String getDisplayName() {
        return email;
    }

    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }

    public Set<Scope> getGrantedScopes() {
        Set<Scope> set = new HashSet<>();
        for (String s : scopes) {
            set.add(new Scope(s));
        }
        return set;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeStringList(scopes);
    }

    public static final Creator<GoogleSignInAccount> CREATOR = new Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel in) {
            String email = in.readString();
            ArrayList<String> scopes = new ArrayList<>();
            in.readStringList(scopes);
            return new GoogleSignInAccount(email, scopes);
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };
}
