/*
 * Tests the two prompts MainActivity may raise when it starts: the rate dialog and the store's
 * update flow. Each start builds a fresh MainActivity and idles the main looper once. The rate
 * test steers the dialog through preference timestamps. The update test steers the flow through
 * the offer set on AppUpdateManager, which is reset in finally.
 */
package com.service.secretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.database.AttendanceFilter;

import com.google.android.play.core.appupdate.AppUpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** A35: the main screen's rate prompt, asked on start once the app is a month old, and the update offer. */
@RunWith(RobolectricTestRunner.class)
public class PromptJobsTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;

    private MainActivity activity;

    private AlertDialog startAndPrompt() {
        // Each start replaces the field, so later shadow checks read the launches of the latest
        // start only.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void ratePromptOpensStoreOrWaitsDays() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // An install date 60 days back makes the app older than a month, so the rate dialog
        // appears on start.
        prefs.edit().putLong("FirstInstall", System.currentTimeMillis() - 60 * DAY).commit();
        AlertDialog dialog = startAndPrompt();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.prompt_rate_title), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        // The neutral button postpones the prompt: RatedPrefLastTime must land more than 29 days
        // after now.
        assertTrue(prefs.getLong("RatedPrefLastTime", 0) > System.currentTimeMillis() + 29 * DAY);

        // Removing the postponement lets the next start ask again; the positive button then
        // records RatedPrefIntent and starts, for a result with request code 207, a store page
        // whose data ends in this package's id.
        prefs.edit().remove("RatedPrefLastTime").commit();
        dialog = startAndPrompt();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.contains("RatedPrefIntent"));
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(207, store.requestCode);
        assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
        assertTrue(store.intent.getDataString().endsWith("?id=" + RuntimeEnvironment.getApplication().getPackageName()));
    }

    /**
     * An update the store offers (installed version 1) starts its flow on start when it waits for 7 days
     * or is 5 versions ahead; a smaller one enables the drawer's top entry, which starts the flow.
     */
    @Test
    public void offeredUpdateStartsItsFlow() throws InterruptedException {
        try {
            // Each pair gives a version and its waiting days: version 2 has waited 7 days, and
            // version 6 is 5 ahead of installed version 1; each must start the flow with request
            // code 9243 at start.
            for (int[] offer : new int[][] {{2, 7}, {6, 0}}) {
                AppUpdateManager.offerUpdate(offer[0], 0, offer[1]);
                startAndPrompt();
                ShadowActivity.IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
                assertEquals(9243, flow.requestCode);
                assertTrue(flow.intent.getDataString().endsWith("?id=" + activity.getPackageName()));
            }
            // Version 5 after 3 days meets neither rule, so nothing starts; the loop waits up to
            // 100 × 50 ms for the drawer's first group entry to be enabled before clicking entry
            // 0.
            AppUpdateManager.offerUpdate(5, 0, 3);
            startAndPrompt();
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
            for (int i = 0; i < 100 && (activity.groupList == null
                    || !((AttendanceFilter) activity.groupList.items.get(0)).enabled); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            activity.drawerFragment.listView.performItemClick(null, activity.drawerFragment.findPositionById(0), 0);
            ShadowLooper.idleMainLooper();
            assertEquals(9243, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        } finally {
            // A null offer clears it, so later tests start with no update.
            AppUpdateManager.offerUpdate(0, 0, null);
        }
    }
}
