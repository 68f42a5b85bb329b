/*
 * Tests the PIN lock of AuthenticationActivity as MainActivity uses it at start, in one test whose
 * steps share the stored PINs and the database, so their order matters. A lock PIN and a
 * data-reset PIN are first defined by pressing the keypad's buttons, and a publisher row is added.
 * The test then waits for MainActivity to ask for the lock, tries a wrong PIN, back, the right PIN
 * and a fingerprint, and ends with the reset PIN, checking that it removes both PINs and empties
 * the tables.
 */
package com.service.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import com.service.common.R;
import com.service.secretary.MainActivity;
import com.service.secretary.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import app.report.AttendanceDatabase;

/** A2: the PIN lock on start, a wrong PIN, the fingerprint, and the data-reset PIN that wipes the data. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationJobsTest {

    /** Presses the keypad's digit buttons. */
    public static void press(Activity activity, String digits) {
        // Digits are pressed in order; a digit with no matching button makes findButton return
        // null and the click throw.
        for (char digit : digits.toCharArray()) {
            findButton(activity.getWindow().getDecorView(), String.valueOf(digit)).performClick();
        }
    }

    /**
     * Depth-first search for the first Button whose text equals the given text exactly;
     * contentEquals compares it with the button's CharSequence.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Enters a new PIN twice on the screen of the given operation (1 the lock PIN, 5 the data-reset PIN). */
    static void definePin(int operation, String pin) {
        // The operation extra picks which PIN the screen defines.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthenticationActivity.class).putExtra("operation", operation);
        AuthenticationActivity screen = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
        // The PIN is pressed twice in a row, "1234" then "1234", as entry and confirmation;
        // RESULT_OK is expected only when both match.
        press(screen, pin + pin);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    private static AuthenticationActivity lockScreen(Intent intent, String pin) {
        // Each attempt builds a fresh lock screen from the same intent, so no state is kept from
        // an earlier attempt's screen.
        AuthenticationActivity screen = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
        press(screen, pin);
        return screen;
    }

    @Test
    public void startAsksForThePinAndTheResetPinWipesTheData() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        definePin(1, "1234");
        definePin(5, "9999");
        AttendanceDatabase database = MyApplication.openDatabase(context, false);
        database.database.execSQL("INSERT INTO publishers(FirstName) VALUES ('Ann')");
        database.close();

        // The start prepares the database in the background, then asks for the PIN.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult lock = null;
        // Polls up to 100 times at 50 ms while MainActivity prepares the database; each
        // started-for-result intent is consumed, and any that is not for AuthenticationActivity is
        // dropped so the loop keeps waiting.
        for (int i = 0; i < 100 && lock == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            lock = shadowOf(main).getNextStartedActivityForResult();
            if (lock != null && !AuthenticationActivity.class.getName().equals(lock.intent.getComponent().getClassName())) {
                lock = null;
            }
        }
        assertNotNull(lock);
        // 7667 is the request code MainActivity is expected to use for the lock.
        assertEquals(7667, lock.requestCode);

        AuthenticationActivity wrong = lockScreen(lock.intent, "1111");
        assertFalse(wrong.isFinishing());
        // One wrong PIN keeps the screen open and sets the retry delay to 4000.
        assertEquals(4000, wrong.retryDelay);
        // Back does not pass the lock: it goes to the home screen.
        wrong.onBackPressed();
        assertTrue(shadowOf(wrong).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(wrong.isFinishing());

        AuthenticationActivity right = lockScreen(lock.intent, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
        assertTrue(context.getSharedPreferences("PREF_SECURITY", 0).contains("password"));

        // With the fingerprint on, after a first PIN, a recognised finger unlocks as the PIN does.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prefSecurityFingerprint", true).commit();
        ShadowFingerprintManager finger = Shadow.extract(context.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        // An empty string presses no key, so only the fingerprint can unlock this screen.
        AuthenticationActivity byFinger = lockScreen(lock.intent, "");
        assertEquals(View.VISIBLE, byFinger.findViewById(R.id.FingerImageView).getVisibility());
        finger.authenticationSucceeds();
        assertEquals(Activity.RESULT_OK, shadowOf(byFinger).getResultCode());

        AuthenticationActivity reset = lockScreen(lock.intent, "9999");
        // The reset PIN also returns RESULT_OK, but its result intent carries the DataReset flag.
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        assertTrue(shadowOf(reset).getResultIntent().getBooleanExtra("DataReset", false));
        // The start screen loads the emptied data again; a lock that was not passed closes it.
        shadowOf(main).receiveResult(lock.intent, Activity.RESULT_OK, shadowOf(reset).getResultIntent());
        assertFalse(main.isFinishing());
        shadowOf(main).receiveResult(lock.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        // After the reset neither PIN is stored, and the tables below, including the row for Ann,
        // are empty.
        assertFalse(context.getSharedPreferences("PREF_SECURITY", 0).contains("password"));
        assertFalse(context.getSharedPreferences("PREF_DATARESET", 0).contains("password"));
        database = MyApplication.openDatabase(context, true);
        for (String table : new String[] {"publishers", "security", "datareset"}) {
            assertEquals(table, 0, DatabaseUtils.queryNumEntries(database.database, table));
        }
        database.close();
    }
}
