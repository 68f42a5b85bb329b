/*
 * Button handler for manager dialogs: any click, whatever type it was built with, closes the
 * manager's progress dialog.
 */
package app.backup;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int type;
    public final DriveBackupManager manager;

    public DialogClickListener(DriveBackupManager driveBackupManager, int i) {
        this.type = i;
        this.manager = driveBackupManager;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.type;
        DriveBackupManager driveBackupManager = this.manager;
        switch (i2) {
            case 0:
                driveBackupManager.dismissProgress();
                return;
            default:
                driveBackupManager.dismissProgress();
                return;
        }
    }
}
