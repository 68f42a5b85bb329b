/*
 * Removes older Drive backups so that at most eight remain after each successful upload.
 */
package app.backup;

import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class PruneBackupsTask implements Callable {

    public final DriveBackupManager manager;

    public PruneBackupsTask(DriveBackupManager driveBackupManager) {
        this.manager = driveBackupManager;
    }

    // Deletes all but the last eight files of the listing; returns how many were deleted.
    @Override // java.util.concurrent.Callable
    public final Object call() throws IOException {
        DriveBackupManager driveBackupManager = this.manager;
        FileList listAppDataFiles = DriveBackupManager.listAppDataFiles(driveBackupManager);
        int i = 0;
        // The bound size minus 8 is zero or negative for eight files or fewer, so nothing is
        // deleted then. For example, 11 files delete indices 0 to 2 and return 3. A failed delete
        // throws and ends the loop early.
        for (int i2 = 0; i2 < listAppDataFiles.getFiles().size() - 8; i2++) {
            driveBackupManager.driveService.files().delete(listAppDataFiles.getFiles().get(i2).getId()).execute();
            i++;
        }
        return Integer.valueOf(i);
    }
}
