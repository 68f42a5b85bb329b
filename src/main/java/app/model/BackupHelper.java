package app.model;

import android.app.backup.BackupManager;
import android.content.Context;

/**
 * Tells Android's backup service that the app's data changed, so the settings and the database
 * are backed up with the device.
 */
public final class BackupHelper {
    public final BackupManager manager;

    public BackupHelper(Context context) {
        manager = new BackupManager(context);
    }
}
