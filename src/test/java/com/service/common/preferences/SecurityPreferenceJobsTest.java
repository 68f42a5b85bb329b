/*
 * Opens the security settings under Robolectric and runs one sequence: set a PIN, set the
 * data-reset PIN, choose a lock timeout, then remove the PIN. Each PIN step clicks a preference,
 * answers the PIN screen the settings start and feeds its result back. It then checks the
 * checkbox, the shared preferences and the matching database table. The steps share one settings
 * activity and its stored data, so their order matters: removal needs the PIN set earlier.
 */
package com.service.common.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import com.service.common.security.AuthenticationActivity;
import com.service.common.security.AuthenticationJobsTest;
import com.service.secretary.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.report.AttendanceDatabase;
import auth.PasswordHasher;

/** A3: the security settings set the PIN, the data-reset PIN and the timeout, and remove the PIN. */
@RunWith(RobolectricTestRunner.class)
public class SecurityPreferenceJobsTest {
    /**
     * Set by the test before click or answer use it.
     */
    private MainPreferencesBase settings;

    /**
     * Clicks a preference the way a user would, by finding its position in the screen's root
     * adapter and clicking that list row. The looper is idled before, so the list is built, and
     * after, so the dialogs or screens the click opens already exist.
     */
    private Preference click(String key) {
        ShadowLooper.idleMainLooper();
        Preference preference = settings.findPreference(key);
        ListAdapter adapter = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                settings.getListView().performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        return preference;
    }

    @Test
    public void settingsSetTheTimeoutAndThePinsAndRemoveThePin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, MainPreferencesBase.class).setAction(PreferenceBase.ACTION_PREFS_SECURITY);
        settings = Robolectric.buildActivity(MainPreferencesBase.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // A new PIN is entered twice; the box follows, and the PIN is kept encoded in the settings and the database.
        CheckBoxPreference pin = (CheckBoxPreference) click("prefSecurityPin");
        // Request code 2 is the new-PIN screen, and the digits are the four-digit PIN typed twice.
        // The settings and the security table end up holding the same encoded value.
        answer(2, "12341234");
        assertTrue(pin.isChecked());
        SharedPreferences security = context.getSharedPreferences("PREF_SECURITY", 0);
        assertEquals("1234", PasswordHasher.decrypt(security.getString("salt", null), security.getString("password", null)));
        assertEquals(security.getString("password", null), stored("security")[0]);

        // The data-reset PIN, after the warning.
        CheckBoxPreference resetPin = (CheckBoxPreference) click("prefDataResetPin");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the warning is accepted, the data-reset PIN screen comes with request code 5; its
        // table keeps the password and salt, which are decoded here back to the PIN.
        answer(5, "99999999");
        assertTrue(resetPin.isChecked());
        String[] reset = stored("datareset");
        assertEquals("9999", PasswordHasher.decrypt(reset[1], reset[0]));

        // The lock timeout: 10 hours, kept as its index, which the start's check reads.
        ListPreference timeout = (ListPreference) click("prefSecurityTimeout");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 7, 7);
        ShadowLooper.idleMainLooper();
        // Item 7 of the list dialog gives the "10 hours" summary, and the choice is saved as that
        // index rather than as a duration.
        assertEquals("10 hours", timeout.getSummary());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals(7, prefs.getInt("prefSecurityTimeoutIndex", -1));
        // Nine hours after the last validation is inside the ten-hour timeout: the check returns
        // true and starts nothing. Eleven hours is past it: the check returns false and starts the
        // PIN screen with request code 7667.
        prefs.edit().putLong("validateLastTime", System.currentTimeMillis() - 9 * 3600000L).commit();
        assertTrue(AuthenticationActivity.needsValidation(settings));
        assertEquals(null, shadowOf(settings).getNextStartedActivityForResult());
        prefs.edit().putLong("validateLastTime", System.currentTimeMillis() - 11 * 3600000L).commit();
        assertFalse(AuthenticationActivity.needsValidation(settings));
        assertEquals(7667, shadowOf(settings).getNextStartedActivityForResult().requestCode);

        // Removing the PIN asks for it first.
        click("prefSecurityPin");
        // Removal starts the PIN screen with request code 3 and asks for the current PIN once.
        // Afterwards the checkbox, the saved password and the table row are all gone.
        answer(3, "1234");
        assertFalse(pin.isChecked());
        assertFalse(security.contains("password"));
        assertEquals(null, stored("security"));
    }

    /** Answers the PIN screen the settings started with the digits, and hands its result back. */
    private void answer(int requestCode, String digits) {
        // Fails unless the next started activity has the expected request code and the PIN screen
        // ends with RESULT_OK. receiveResult then delivers that result to the settings as their
        // activity result.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        AuthenticationActivity screen = Robolectric.buildActivity(AuthenticationActivity.class, started.intent).setup().get();
        AuthenticationJobsTest.press(screen, digits);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(settings).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Returns the first row's Password and Salt, or null for an empty table. The database is
     * closed in finally, even when the query throws.
     */
    private static String[] stored(String table) {
        AttendanceDatabase database = MyApplication.openDatabase(RuntimeEnvironment.getApplication(), true);
        try (Cursor cursor = database.database.rawQuery("SELECT Password, Salt FROM " + table, null)) {
            return cursor.moveToFirst() ? new String[] {cursor.getString(0), cursor.getString(1)} : null;
        } finally {
            database.close();
        }
    }
}
