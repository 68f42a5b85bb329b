/*
 * A WorkManager worker that uploads a backup left in the files folder. It reads the saved account
 * name and builds the file name from it. It then opens Drive with the app-data scope, uploads the
 * file and deletes it. It fails without retry when there is no account or Drive cannot start,
 * succeeds when no file is waiting, and asks to retry on an IOException.
 */
package com.service.common.drive;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.api.services.drive.DriveScopes;

import java.io.File;
import java.io.IOException;

import app.backup.DriveBackupManager;
import app.error.AppUtils;

/**
 * Uploads the backup that DriveBackupManager.backup left in the files folder while there was no
 * network. WorkManager runs it once a network is connected; a failed upload is retried.
 */
public class UploadWorker extends Worker {

    public UploadWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        String accountName = DriveBackupManager.loadAccountName(context);
        // With no saved account the work fails rather than retrying.
        if (accountName.isEmpty()) {
            return Result.failure();
        }
        // For account "user@host" the file is "backup@user".
        File backupFile = new File(context.getFilesDir(), "backup@" + accountName.split("@")[0]);
        if (!backupFile.exists()) {
            // No waiting file means an earlier run already uploaded it, so the work counts as
            // done.
            return Result.success();
        }
        DriveBackupManager manager = new DriveBackupManager(context, accountName);
        manager.autoSave = true;
        if (!manager.initDrive(manager.getAccount(), DriveScopes.DRIVE_APPDATA)) {
            return Result.failure();
        }
        try {
            manager.uploadBackup(backupFile);
            // The file is deleted only after the upload returns normally; a failed attempt keeps
            // it for the retry.
            backupFile.delete();
            return Result.success();
        } catch (IOException e) {
            AppUtils.logException(e);
            // Retry lets WorkManager run the work again later.
            return Result.retry();
        }
    }
}
