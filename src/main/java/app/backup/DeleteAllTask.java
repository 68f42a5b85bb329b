/*
 * Deletes every file returned by DriveBackupManager.listAppDataFiles and reports the counts in a
 * DeleteResult. Each delete runs in its own try block, so one failed delete does not stop the
 * rest; after the loop deleted plus failed equals total. A null or empty listing returns all three
 * counts as zero.
 */
package app.backup;

import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.concurrent.Callable;

import app.error.AppUtils;

public final class DeleteAllTask implements Callable {

    public final DriveBackupManager manager;

    public DeleteAllTask(DriveBackupManager driveBackupManager) {
        this.manager = driveBackupManager;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws IOException {
        DriveBackupManager driveBackupManager = this.manager;
        DeleteResult deleteResult = new DeleteResult();
        deleteResult.deleted = 0;
        deleteResult.failed = 0;
        deleteResult.total = 0;
        FileList listAppDataFiles = DriveBackupManager.listAppDataFiles(driveBackupManager);
        if (listAppDataFiles != null && listAppDataFiles.getFiles().size() > 0) {
            // total is fixed before any delete, so DriveListCallback can compare it with deleted
            // and failed; for example, 4 files with 1 error give total 4, deleted 3, failed 1.
            deleteResult.total = listAppDataFiles.getFiles().size();
            for (File file : listAppDataFiles.getFiles()) {
                try {
                    driveBackupManager.driveService.files().delete(file.getId()).execute();
                    deleteResult.deleted++;
                } catch (Exception e) {
                    AppUtils.logException(e);
                    deleteResult.failed++;
                }
            }
        }
        return deleteResult;
    }
}
