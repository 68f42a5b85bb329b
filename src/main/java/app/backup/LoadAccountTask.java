package app.backup;

import java.util.concurrent.Callable;

/**
 * Lists the backups in the Drive app folder, newest first, for the restore chooser.
 */
public final class LoadAccountTask implements Callable {

    public final DriveBackupManager manager;

    public LoadAccountTask(DriveBackupManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object call() throws Exception {
        return manager.driveService.files()
                .list()
                .setSpaces("appDataFolder")
                .setFields("files(id, name, description, size, modifiedTime)")
                .setOrderBy("modifiedTime desc")
                .execute();
    }
}
