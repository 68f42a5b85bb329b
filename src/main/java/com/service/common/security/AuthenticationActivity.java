/*
 * Runs a four-digit PIN screen that checks, sets, confirms or clears an app PIN, and also accepts
 * a separate data reset PIN that wipes stored data. The static helpers needsValidation and
 * isPasswordSet let other activities decide when to launch this screen, and they share the
 * "validateLastTime" timestamp that a successful check writes. The working mode, read from the
 * launching intent, picks what clickPin does once four digits are entered. Setting a PIN runs in
 * two steps: a first-entry mode stores the digits in firstPin and moves to its confirm mode. Each
 * PIN is saved as a salted hash both in preferences and in the database.
 */
package com.service.common.security;

import app.attendance.StringUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.service.common.R;
import com.service.common.preferences.SecurityPreference;
import com.service.secretary.MyApplication;

import common.AppUtils;

import app.database.BaseDatabase;

import auth.ButtonClickListener;
import auth.FingerprintHelper;
import auth.LongClickListener;
import auth.PasswordHasher;
import auth.RetryTask;

import java.math.BigInteger;
import java.security.SecureRandom;
import logging.ErrorLog;

/**
 * Verification reads the salt and hash from PREF_SECURITY, or from PREF_DATARESET for the reset
 * PIN, and passes them to PasswordHasher.decrypt before comparing with the typed digits.
 */
public class AuthenticationActivity extends Activity {
    public static final int OPERATION_VERIFY = 0;
    /**
     * Values used by clickPin: 1 and 5 verify, 4 verifies then clears the PIN, 2 and 3 enter and
     * confirm a new PIN, 6 and 7 enter and confirm a reset PIN.
     */
    public int mode;
    /**
     * Digits typed so far; clickPin never lets it grow past four characters.
     */
    public String pinInput = "";
    /**
     * First entry held while mode 3 or 7 waits for the matching second entry.
     */
    public String firstPin = "";
    /**
     * Only assigned in onCreate for modes 2 and 6; modes 3 and 7 are reached only from those, so
     * it is set whenever clickPin uses it.
     */
    public TextView messageText;
    /**
     * Delay in milliseconds given to RetryTask after a wrong entry; kept across recreation through
     * the "milliseconds" saved state key.
     */
    public int retryDelay = 2000;
    public View dot1, dot2, dot3, dot4, nextButton;
    /**
     * Created only in verify modes with fingerprint enabled; onPause and onResume do nothing while
     * it is null.
     */
    public FingerprintHelper fingerprintHelper = null;

    /**
     * Clears the reset PIN preferences and deletes every row of the "datareset" table; any failure
     * is only logged, and the database is closed in every case.
     */
    public static void resetData(Context c) {
        SharedPreferences resetPreferences = c.getSharedPreferences("PREF_DATARESET", Context.MODE_PRIVATE);
        BaseDatabase db = null;
        try {
            resetPreferences.edit().clear().commit();
            db = ((MyApplication) c.getApplicationContext()).getDbCreate(c, false);
            db.delete("datareset", null, null);
        } catch (Exception ex) {
            AppUtils.logException(ex);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    /**
     * Returns true when no PIN is set. Otherwise it looks up the timeout chosen in settings and,
     * once it has passed since the last check, starts this screen for result 7667. In that case it
     * returns true only when the timeout is under 10 ms, and false otherwise. Within the timeout
     * it moves the timestamp forward, so activity keeps the session alive, and returns true.
     */
    public static boolean needsValidation(Activity e) {
        try {
            if (isPasswordSet(e)) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(e);
                String timeout = null;
                int index = sp.getInt("prefSecurityTimeoutIndex", -1);
                // A missing setting falls back to index 2 of the timeout array.
                if (index == -1)
                    index = 2;
                String[] s = e.getResources().getStringArray(R.array.securityTimeoutValues);
                timeout = s[index];
                // The array holds strings; 0 is passed as the first argument of AppUtils.parseInt.
                int timeoutMillis = AppUtils.parseInt(0, timeout);
                long validateTime = sp.getLong("validateLastTime", 0);
                long currentTimeInMilliseconds = StringUtils.getCurrentTimeMillis();
                // Example: with a last check at 1,000,000 ms and a 60,000 ms timeout, a check at
                // 1,060,001 ms launches the PIN screen, while one at 1,050,000 ms only refreshes
                // the timestamp.
                if (currentTimeInMilliseconds > (validateTime + timeoutMillis)) {
                    Intent authenticationIntent = new Intent(e, AuthenticationActivity.class);
                    authenticationIntent.putExtra("operation", AuthenticationActivity.OPERATION_VERIFY);
                    authenticationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    e.startActivityForResult(authenticationIntent, 7667);
                    if (timeoutMillis < 10) { return true; } else { return false; }
                } else { sp.edit().putLong("validateLastTime", currentTimeInMilliseconds).commit(); return true; }
            }
        } catch (Exception ex) { ErrorLog.showError(ex, e); }
        // Also reached after an exception, so any failure counts as already validated.
        return true;
    }
    /**
     * A PIN counts as set only when PREF_SECURITY holds a non-empty "password"; any exception
     * returns false.
     */
    public static boolean isPasswordSet(Context c) {
        try { SharedPreferences securityPreferences = c.getSharedPreferences("PREF_SECURITY", Context.MODE_PRIVATE); String securityPassword = securityPreferences.getString("password", null); return !StringUtils.isNullOrEmpty(securityPassword); } catch (Exception ex) { AppUtils.logException(ex); return false; }
    }
    /**
     * Removes the app PIN from both stores, the PREF_SECURITY file and the "security" table, so
     * isPasswordSet becomes false afterwards.
     */
    public final void clearSecurity() {
        SharedPreferences securityPreferences = getSharedPreferences("PREF_SECURITY", Context.MODE_PRIVATE);
        BaseDatabase db = null;
        try {
            SharedPreferences.Editor editor = securityPreferences.edit();
            editor.clear();
            editor.commit();

            db = ((MyApplication) getApplicationContext()).getDbCreate(this, false);
            db.delete("security", null, null);
        } catch (Exception ex) {
            ErrorLog.showError(ex, this);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    public void clickPin(View view) {
        // Appends the pressed button's text and acts only when the fourth digit arrives. Presses
        // after that are ignored, so an entry can never exceed four characters. The next button is
        // disabled before the mode check runs.
        if (this.pinInput.length() < 4) { pinInput = pinInput + ((Button) view).getText().toString(); updateDots(); if (this.pinInput.length() == 4) { try { nextButton.setEnabled(false);
        if (this.mode == 1 || this.mode == 5) {
            String storedPassword, storedSalt; SharedPreferences securityPreferences = getSharedPreferences("PREF_SECURITY", Context.MODE_PRIVATE);
            storedSalt = securityPreferences.getString("salt", null); storedPassword = securityPreferences.getString("password", null);
            // Verify modes try the app PIN first.
            if (this.pinInput.equals(PasswordHasher.decrypt(storedSalt, storedPassword))) {
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                // Writes the timestamp that needsValidation compares against its timeout.
                defaultSharedPreferences.edit().putLong("validateLastTime", StringUtils.getCurrentTimeMillis()).commit();
                // Clearing needFirstPin lets onCreate offer fingerprint unlock next time, since it
                // defaults to true until one PIN check has succeeded.
                getSharedPreferences("PREF_SECURITY", Context.MODE_PRIVATE).edit().putBoolean("needFirstPin", false).apply(); setResult(Activity.RESULT_OK); finish();
            } else {
                // The entered PIN may be the data reset PIN
                SharedPreferences securityPreferences2 = getSharedPreferences("PREF_DATARESET", Context.MODE_PRIVATE);
                storedSalt = securityPreferences2.getString("salt", null); storedPassword = securityPreferences2.getString("password", null);
                BaseDatabase dbCreate = null;
                // A match with the reset PIN wipes, in order, the reset PIN, the app PIN and all
                // database data. It then returns RESULT_OK with the "DataReset" extra so the
                // caller can tell this from a normal unlock.
                if (this.pinInput.equals(PasswordHasher.decrypt(storedSalt, storedPassword))) {
                    resetData(this); clearSecurity(); try { dbCreate = ((MyApplication) getApplicationContext()).getDbCreate(this, false); dbCreate.clearAllData();
                    } catch (Exception ex) { ErrorLog.showError(ex, this); } finally { if (dbCreate != null) dbCreate.close(); } Intent i = new Intent(); i.putExtra("DataReset", true); setResult(RESULT_OK, i); finish();

                } else new RetryTask(this, retryDelay).execute((Void) null);
            } } else if (this.mode == 4)
            { String enteredPin = this.pinInput;
            // Mode 4 clears the PIN only after the current one is typed correctly; a wrong entry
            // starts RetryTask.
            SharedPreferences securityPreferences3 = getSharedPreferences("PREF_SECURITY", Context.MODE_PRIVATE); String storedSalt = securityPreferences3.getString("salt", null); String storedPassword = securityPreferences3.getString("password", null);
            if (enteredPin.equals(PasswordHasher.decrypt(storedSalt, storedPassword))) { clearSecurity(); setResult(Activity.RESULT_OK); finish(); } else
                { new RetryTask(this, this.retryDelay).execute((Void) null); } } else if (this.mode == 2)
                { this.messageText.setText(R.string.secondPinMessage); this.firstPin = this.pinInput;
                    // After this, the next four digits are compared against firstPin.
                    this.mode = 3;
                    this.pinInput = "";
                    updateDots(); } else if (this.mode == 6)
                    { this.messageText.setText(R.string.secondPinMessage); this.firstPin = this.pinInput;
                    this.mode = 7;
                    // In modes 3 and 7, a second entry equal to firstPin saves the PIN and
                    // finishes with RESULT_OK. A mismatch starts RetryTask while the mode stays
                    // the same.
                    this.pinInput = ""; updateDots(); }
                    else if (this.mode == 3)
                        { if (this.pinInput.equals(this.firstPin))
                            { saveSecurityPin(this.firstPin); setResult(Activity.RESULT_OK); finish();
                        } else
                            { new RetryTask(this, this.retryDelay).execute((Void) null); } } else if (this.mode == 7)
                            { if (this.pinInput.equals(this.firstPin)) { saveResetPin(this.firstPin); setResult(Activity.RESULT_OK); finish(); }
                        else {  new RetryTask(this, retryDelay).execute((Void) null); } } } catch (Exception ex)
                            {
                                // Exceptions from checking or saving are only printed, and the
                                // activity stays open.
                                ex.printStackTrace(); } } } }
    public final void saveResetPin(String str) {
        SharedPreferences resetPreferences = getSharedPreferences("PREF_DATARESET", Context.MODE_PRIVATE); BaseDatabase dbCreate = null;
        // Same storage scheme as saveSecurityPin, but written to PREF_DATARESET and saved with
        // saveResetPassword.
        try { String BigIntegers = new BigInteger(130, new SecureRandom()).toString(32); String hash = PasswordHasher.encrypt(BigIntegers, str); SharedPreferences.Editor editor = resetPreferences.edit(); editor.putString("password", hash); editor.putString("salt", BigIntegers); editor.commit(); dbCreate = ((MyApplication) getApplicationContext()).getDbCreate(this, false); dbCreate.saveResetPassword(hash, BigIntegers); } catch (Exception e) { ErrorLog.showError(e, this); } finally { if (dbCreate != null) { dbCreate.close(); } } }
    public final void saveSecurityPin(String str) {
        SharedPreferences securityPreferences = getSharedPreferences("PREF_SECURITY", Context.MODE_PRIVATE);
        BaseDatabase dbCreate = null;
        try {
            // The salt is a random 130-bit number in base 32, so at most 26 characters, and it is
            // stored next to the hash so verification can recompute it.
            String BigIntegers = new BigInteger(130, new SecureRandom()).toString(32);
            String hash = PasswordHasher.encrypt(BigIntegers, str);
            SharedPreferences.Editor editor = securityPreferences.edit();
            editor.putString("password", hash);
            editor.putString("salt", BigIntegers);
            editor.commit();
            dbCreate = ((MyApplication) getApplicationContext()).getDbCreate(this, false);
            // The database copy is written after the preferences commit, so if the database step
            // fails, the preferences still hold the new PIN.
            dbCreate.saveSecurityPassword(hash, BigIntegers);
        } catch (Exception e) {
            ErrorLog.showError(e, this);
        } finally {
            if (dbCreate != null) {
                dbCreate.close();
            }
        }
    }
    /**
     * Fills as many dots as there are digits; any other length leaves the dots unchanged.
     */
    public final void updateDots() { switch (this.pinInput.length()) { case 0: this.dot1.setBackgroundResource(R.drawable.dot_empty); this.dot2.setBackgroundResource(R.drawable.dot_empty); this.dot3.setBackgroundResource(R.drawable.dot_empty); this.dot4.setBackgroundResource(R.drawable.dot_empty); break; case 1: this.dot1.setBackgroundResource(R.drawable.dot_full); this.dot2.setBackgroundResource(R.drawable.dot_empty); this.dot3.setBackgroundResource(R.drawable.dot_empty); this.dot4.setBackgroundResource(R.drawable.dot_empty); break; case 2: this.dot1.setBackgroundResource(R.drawable.dot_full); this.dot2.setBackgroundResource(R.drawable.dot_full); this.dot3.setBackgroundResource(R.drawable.dot_empty); this.dot4.setBackgroundResource(R.drawable.dot_empty); break; case 3: this.dot1.setBackgroundResource(R.drawable.dot_full); this.dot2.setBackgroundResource(R.drawable.dot_full); this.dot3.setBackgroundResource(R.drawable.dot_full); this.dot4.setBackgroundResource(R.drawable.dot_empty); break; case 4: this.dot1.setBackgroundResource(R.drawable.dot_full); this.dot2.setBackgroundResource(R.drawable.dot_full); this.dot3.setBackgroundResource(R.drawable.dot_full); this.dot4.setBackgroundResource(R.drawable.dot_full); break; default: return; } }
    @Override
    public final void onBackPressed() {
    // In mode 1, Back sends the user to the home screen, since 268435456 is
    // FLAG_ACTIVITY_NEW_TASK, instead of returning to the protected activity. Every other mode
    // closes normally.
    if (this.mode == 1) { Intent intent = new Intent("android.intent.action.MAIN"); intent.addCategory("android.intent.category.HOME"); intent.setFlags(268435456); startActivity(intent); } else { super.onBackPressed(); } }
    @Override
    public final void onCreate(Bundle bundle) {
        // Reads the launching extras directly, so the intent is expected to carry extras.
        Bundle extras = getIntent().getExtras();
        super.onCreate(bundle);
        AppUtils.applyTheme(this);
        setTitle(getApplicationInfo().labelRes);
        setContentView(R.layout.activity_authentication);
        // The "operation" extra is turned into a mode through IntEnums.values(7).
        this.mode = IntEnums.values(7)[extras.getInt("operation", OPERATION_VERIFY)];
        this.dot1 = findViewById(R.id.dot1);
        this.dot2 = findViewById(R.id.dot2);
        this.dot3 = findViewById(R.id.dot3);
        this.dot4 = findViewById(R.id.dot4);
        ((TextView) findViewById(R.id.HeaderTitleTextView)).setText(getApplicationInfo().labelRes);
        this.nextButton = findViewById(R.id.next_button);
        ImageButton imageButton = findViewById(R.id.button_delete);
        imageButton.setImageDrawable(AppUtils.getTintedDrawable(R.drawable.ic_backspace, getResources().getColor(R.color.lightgray), this));
        // The delete and check buttons share the listener classes and differ only by the integer
        // passed with the activity.
        imageButton.setOnClickListener(new ButtonClickListener(this, 0));
        imageButton.setOnLongClickListener(new LongClickListener(this, 0));
        ImageButton imageButton2 = findViewById(R.id.button_check);
        imageButton2.setImageDrawable(AppUtils.getTintedDrawable(R.drawable.ic_check, getResources().getColor(R.color.lightgray), this));
        imageButton2.setOnClickListener(new ButtonClickListener(this, 1));
        ImageView ivAuth = findViewById(R.id.FingerImageView);
        TextView fingerText = findViewById(R.id.FingerTextView);
        if (mode == 1 || mode == 5) {
            // Fingerprint needs API 23 or later for FingerprintManager, the user setting, and at
            // least one earlier successful PIN check. The icon and text show only when the helper
            // reports it is available.
            if (Build.VERSION.SDK_INT >= 23 && SecurityPreference.GetFingerprintEnabled(this) && !getSharedPreferences("PREF_SECURITY", Context.MODE_PRIVATE).getBoolean("needFirstPin", true)) {
                fingerprintHelper = new FingerprintHelper(this.getSystemService(FingerprintManager.class), ivAuth, fingerText, this);
                if (this.fingerprintHelper.isAvailable()) {
                    ivAuth.setVisibility(View.VISIBLE);
                    fingerText.setVisibility(View.VISIBLE);
                }
            }
        } else if (this.mode == 2 || this.mode == 6) {
            this.messageText = findViewById(R.id.MessageTextView);
            this.messageText.setText(R.string.firstPinMessage);
        }
        // Restores the retry delay saved by onSaveInstanceState.
        if (bundle != null) {
            retryDelay = bundle.getInt("milliseconds", retryDelay);
        }
    }
    /**
     * Key code 4 is KEYCODE_BACK, routed to onBackPressed so the mode 1 home redirect also applies
     * to the hardware key.
     */
    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) { if (i != 4) { return super.onKeyDown(i, keyEvent); } onBackPressed(); return true; }
    @Override
    public final void onPause() {
        super.onPause();
        // Marks the cancellation as self-initiated before cancelling, then drops the signal so a
        // later pause does nothing.
        if (this.fingerprintHelper != null) { try { CancellationSignal signal = this.fingerprintHelper.cancellationSignal; if (signal != null) { this.fingerprintHelper.selfCancelled = true; signal.cancel(); this.fingerprintHelper.cancellationSignal = null; } } catch (Exception ex) { ErrorLog.printError(ex); } } }
    @Override
    public final void onResume() {
        super.onResume();
        // Restarts fingerprint listening each time the screen returns after onPause cancelled it.
        if (this.fingerprintHelper != null) { this.fingerprintHelper.startListening(); } }
    /**
     * Stores retryDelay under "milliseconds", the key onCreate reads back.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) { super.onSaveInstanceState(bundle); bundle.putInt("milliseconds", this.retryDelay); }
}
