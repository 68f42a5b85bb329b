/*
 * Stand-in for Google Play services sign-in (not rebuilt here): a plain local replacement that
 * lets the backup code run, with no network and no Google account service.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The stand-in's sign-in screen: one button per local account (the device's Google accounts, or
 * a local account when there is none) and Cancel. It answers with the extras
 * "googleSignInAccount" and "googleSignInStatus", as the real screen does.
 */
public class SignInHubActivity extends Activity {
    public static final String EXTRA_SCOPES = "scopes";
    public static final String LOCAL_ACCOUNT = "local.user@localhost";
    /** Status code of a sign-in the user cancelled. */
    public static final int SIGN_IN_CANCELLED = 12501;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText("Choose an account");
        layout.addView(title);
        for (final String email : accounts()) {
            Button button = new Button(this);
            button.setText(email);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signIn(email);
                }
            });
            layout.addView(button);
        }
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED, new Intent().putExtra("googleSignInStatus",
                        new Status(SIGN_IN_CANCELLED, "Sign in cancelled", null)));
                finish();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }

    private Set<String> accounts() {
        Set<String> names = new LinkedHashSet<>();
        try {
            for (Account account : AccountManager.get(this).getAccountsByType("com.google")) {
                names.add(account.name);
            }
        } catch (RuntimeException e) {
            // no account service: the local account below is offered
        }
        GoogleSignInAccount last = GoogleSignIn.getLastSignedInAccount(this);
        if (last != null) {
            names.add(last.getEmail());
        }
        if (names.isEmpty()) {
            names.add(LOCAL_ACCOUNT);
        }
        return names;
    }

    /** Answers with the chosen account, granted the scopes asked for. */
    public void signIn(String email) {
        ArrayList<String> scopes = getIntent().getStringArrayListExtra(EXTRA_SCOPES);
        if (scopes == null) {
            scopes = new ArrayList<>();
        }
        GoogleSignIn.saveSignedInAccount(this, email, scopes);
        Intent data = new Intent();
        data.putExtra("googleSignInAccount", new GoogleSignInAccount(email, scopes));
        data.putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        setResult(RESULT_OK, data);
        finish();
    }
}
