/*
 * Backup agent that backs up a set of named SharedPreferences files and, once a restore completes,
 * removes export settings from the default preferences. For each of the S1, S21 and S88 forms it
 * drops the stored folder URI and, depending on what was saved and on the Android version, the
 * enable flag and the file target. One further key is also removed after restore.
 */
package com.service.secretary;

import android.app.backup.SharedPreferencesBackupHelper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.service.secretary.preferences.ExportPreference;

import app.error.AppUtils;

import app.model.BackupAgentBase;

public class MyBackupAgentLocal extends BackupAgentBase {
	// Allocate a helper and add it to the backup agent
	@Override
	public final void onCreate() {
        super.onCreate();
        
        // Each listed name is a preferences file whose contents are backed up under the helper key
        // prefLocal.
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, 
        		"main", "attendance", "publisher", 
        		"publisher_aux", "publisher_rpt", "publisher_ina", 
        		"publisher_s10", "service", "publisher", "temp");
		addHelper("prefLocal", helper);
    }

    @Override
    public final void onRestoreFinished(){
        super.onRestoreFinished();
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        
        // When a file URI was stored, the enable flag and the URI are removed but the plain path
        // stays. Without a URI, Android 11 or later drops the flag and the plain path, while older
        // versions keep both.
        if (prefs.contains(ExportPreference.KEY_prefExportS1FileUri)) {
        	editor.remove(ExportPreference.KEY_prefExportS1);
        	editor.remove(ExportPreference.KEY_prefExportS1FileUri);
        } else if (AppUtils.isAndroid11OrLater()) {
        	editor.remove(ExportPreference.KEY_prefExportS1);
        	editor.remove(ExportPreference.KEY_prefExportS1File);
        }
        // The folder URI is removed in every case, while the plain folder key is kept.
        editor.remove(ExportPreference.KEY_prefExportS1FolderUri);
        
        if (prefs.contains(ExportPreference.KEY_prefExportS21FileUri)) {
        	editor.remove(ExportPreference.KEY_prefExportS21);
        	editor.remove(ExportPreference.KEY_prefExportS21FileUri);
        } else if (AppUtils.isAndroid11OrLater()) {
        	editor.remove(ExportPreference.KEY_prefExportS21);
        	editor.remove(ExportPreference.KEY_prefExportS21File);
        }
        editor.remove(ExportPreference.KEY_prefExportS21FolderUri);
        
        if (prefs.contains(ExportPreference.KEY_prefExportS88FileUri)) {
        	editor.remove(ExportPreference.KEY_prefExportS88);
        	editor.remove(ExportPreference.KEY_prefExportS88FileUri);
        } else if (AppUtils.isAndroid11OrLater()) {
        	editor.remove(ExportPreference.KEY_prefExportS88);
        	editor.remove(ExportPreference.KEY_prefExportS88File);
        }
        editor.remove(ExportPreference.KEY_prefExportS88FolderUri);

        editor.remove("AlarmNewlyBaptized");

        // All removals are applied together; apply updates memory at once and writes to disk in
        // the background.
        editor.apply();
    }
}
