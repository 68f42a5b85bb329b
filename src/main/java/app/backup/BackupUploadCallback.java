/*
 * Reacts to the outcome of a Drive backup upload run by DriveBackupManager. On failure it closes
 * the progress dialog and reports the error. On success it deletes a file in the app's files
 * directory named after the account, shows a confirmation toast only for manual backups, and then
 * starts PruneBackupsTask on the manager's executor to remove older backups.
 */
package app.backup;

import android.content.Context;
import android.util.Log;

import java.io.File;

import app.attendance.StringUtils;
import app.error.AppUtils;
import app.runner.ResultCallback;
import app.runner.TaskCallback;

public final class BackupUploadCallback implements ResultCallback, TaskCallback {

    public final DriveBackupManager manager;

    public BackupUploadCallback(DriveBackupManager driveBackupManager) {
        this.manager = driveBackupManager;
    }

    @Override // app.runner.TaskCallback
    public final void onError(Exception exc) {
        // Progress is dismissed before the error is reported, so the dialog never stays up after a
        // failed upload.
        DriveBackupManager driveBackupManager = this.manager;
        driveBackupManager.dismissProgress();
        AppUtils.handleException(exc, driveBackupManager.context);
    }

    @Override // app.runner.ResultCallback
    public final void onSuccess(Object obj) {
        Log.i("ContentValues", "Backup drive Success!");
        DriveBackupManager driveBackupManager = this.manager;
        Context context = driveBackupManager.context;
        // Only the part before the first "@" is used, so account "name@host" gives the file name
        // "backup@name".
        String concat = "backup@".concat(driveBackupManager.accountName.split("@")[0]);
        File file = new File(context.getFilesDir(), concat);
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            AppUtils.handleException(e, context);
        }
        // Auto-save runs silently; only a manual backup shows the success toast with the account
        // name.
        if (!driveBackupManager.autoSave) {
            Context context2 = driveBackupManager.context;
            AppUtils.showToast(context2, StringUtils.join(context2.getString(R.string.message_backup_upload_success), "\n", "My App Drive (".concat(driveBackupManager.accountName).concat(")")), 0);
        }
        // Pruning runs only after a successful upload, so older backups are removed only once a
        // newer one has been stored.
        PruneBackupsTask pruneBackupsTask = new PruneBackupsTask(driveBackupManager);
        StringUtils.runTask(driveBackupManager.executor, pruneBackupsTask);
    }
}
