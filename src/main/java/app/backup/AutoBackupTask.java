package app.backup;

import java.util.concurrent.Callable;

/**
 * Checks that the Drive app folder of the manager's account can be reached, before automatic
 * backup is switched on.
 */
public final class AutoBackupTask implements Callable {

    public final DriveBackupManager manager;

    public AutoBackupTask(DriveBackupManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object call() throws Exception {
        DriveBackupManager.listAppDataFiles(manager);
        return Boolean.TRUE;
    }
}
