/*
 * Checks under Robolectric that the app's backup agent, once a restore has finished, removes the
 * settings tied to one device: the export switches, the stored content URIs and an alarm flag.
 * Other settings, such as the language, must survive.
 */
package com.service.secretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A36: Android's backup of the settings; after a restore the agent drops this device's file grants and alarms. */
@RunWith(RobolectricTestRunner.class)
public class BackupAgentJobsTest {

    @Test
    public void restoreDropsDeviceBoundSettings() {
        // setupBackupAgent creates and attaches the agent, so the agent itself can serve as the
        // Context for the default preferences.
        MyBackupAgentLocal agent = Robolectric.setupBackupAgent(MyBackupAgentLocal.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(agent);
        // commit() writes the values synchronously, so they are all in place before the agent
        // runs.
        prefs.edit().putBoolean("prefExportS21", true).putString("prefExportS21FileUri", "content://x/s21.pdf")
                .putString("prefExportS1FolderUri", "content://x/tree").putBoolean("AlarmNewlyBaptized", true)
                .putString("prefConflanguage", "pt").commit();
        // Called directly, as the system would call it when a restore has written the preferences.
        agent.onRestoreFinished();
        assertFalse(prefs.contains("prefExportS21"));
        assertFalse(prefs.contains("prefExportS21FileUri"));
        assertFalse(prefs.contains("prefExportS1FolderUri"));
        assertFalse(prefs.contains("AlarmNewlyBaptized"));
        // The language key is the control case: if the agent cleared every preference, this
        // assertion would fail.
        assertEquals("pt", prefs.getString("prefConflanguage", null));
    }
}
