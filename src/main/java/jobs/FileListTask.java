package jobs;

import android.content.Context;

import com.service.common.preferences.LocalBDPreference;

import java.io.File;
import java.util.concurrent.Callable;

import app.backup.DriveBackupManager;
import app.database.BaseDatabase;

/**
 * Kind 1: writes a backup of the database into the app's files folder and uploads it to the
 * Drive app folder; the result is the uploaded Drive file. BackupUploadCallback deletes the local
 * copy afterwards.
 */
public final class FileListTask implements Callable {

    public final int kind;
    public final DriveBackupManager manager;

    public FileListTask(int kind, DriveBackupManager manager) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final Object call() throws Exception {
        Context context = manager.context;
        File backupFile = new File(context.getFilesDir(), "backup@" + manager.accountName.split("@")[0]);
        LocalBDPreference.BackupResult result = new LocalBDPreference.BackupResult();
        result.backupFile = backupFile;
        if (!BaseDatabase.backupDatabase(context, true, false, result)) {
            throw new java.io.IOException(context.getString(com.service.secretary.R.string.db_backup_error));
        }
        return manager.uploadBackup(backupFile);
    }
}
