/*
 * Runs fingerprint unlock for the PIN screen. It acts as its own FingerprintManager callback:
 * startListening checks the hardware and enrolled fingers, then starts authentication. The
 * callbacks put the system's error, help or not-recognised text into the text view. On success it
 * records the validation time, clears the "needFirstPin" flag and finishes the activity with
 * RESULT_OK, as a correct PIN does. cancellationSignal and selfCancelled are public so that the
 * code stopping the listening can cancel it quietly.
 */
package auth;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.attendance.StringUtils;

import com.service.common.security.AuthenticationActivity;

/**
 * Fingerprint unlock of the PIN screen: listens while the screen is shown, and a recognised finger
 * unlocks it the same way a correct PIN does.
 */
public final class FingerprintHelper extends FingerprintManager.AuthenticationCallback {
    public final FingerprintManager manager;
    public final ImageView icon;
    public final TextView text;
    public final AuthenticationActivity activity;
    public CancellationSignal cancellationSignal;
    public boolean selfCancelled;

    public FingerprintHelper(FingerprintManager manager, ImageView icon, TextView text, AuthenticationActivity activity) {
        this.manager = manager;
        this.icon = icon;
        this.text = text;
        this.activity = activity;
    }

    public boolean isAvailable() {
        try {
            // A null manager or a SecurityException from a missing permission both count as
            // unavailable.
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    public void startListening() {
        if (!isAvailable()) {
            return;
        }
        // A new signal is made for each start, because a cancelled signal stays cancelled.
        cancellationSignal = new CancellationSignal();
        // Reset so that errors from this session are shown.
        selfCancelled = false;
        try {
            // Uses no crypto object and flags 0; a null handler delivers the callbacks on the main
            // looper.
            manager.authenticate(null, cancellationSignal, 0, this, null);
        } catch (SecurityException e) {
            // Cleared when the system refuses to authenticate, so no signal is left for a session
            // that never started.
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // The error text is skipped once selfCancelled is set, such as the cancellation error from
        // a deliberate stop.
        if (!selfCancelled) {
            text.setText(errString);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        text.setText(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        // A finger was read but not matched; listening goes on.
        text.setText(com.service.common.R.string.fingerprint_not_recognized);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putLong("validateLastTime", StringUtils.getCurrentTimeMillis()).commit();
        activity.getSharedPreferences("PREF_SECURITY", Context.MODE_PRIVATE).edit().putBoolean("needFirstPin", false).apply();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
