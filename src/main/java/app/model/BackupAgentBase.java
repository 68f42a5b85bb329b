package app.model;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * The base of the app's key-value backup agent: Android's backup of the settings files, through
 * the helpers the subclass adds. The settings screens write the default preferences, which the
 * subclass cleans after a restore, so this base backs that file up.
 */
public abstract class BackupAgentBase extends BackupAgentHelper {

    @Override
    public void onCreate() {
        super.onCreate();
        addHelper("prefDefault", new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences"));
    }
}
