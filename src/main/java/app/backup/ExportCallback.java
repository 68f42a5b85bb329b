/*
 * Handles the result of a task that yields backup data as a ByteArrayOutputStream. If the manager
 * has a progress dialog, the dialog's buttons are rewired so the user chooses whether the data is
 * exported or discarded; without a dialog the data is exported and the stream closed at once.
 * Errors are reported, and for types other than 0 an authorization error instead opens the
 * recovery screen with request code 1007.
 */
package app.backup;

import android.content.Intent;
import android.view.View;

import java.io.ByteArrayOutputStream;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import app.database.BaseDatabase;
import app.error.AppUtils;
import app.runner.ResultCallback;
import app.runner.TaskCallback;

public final class ExportCallback implements TaskCallback, ResultCallback {

    public final int type;
    public final DriveBackupManager manager;

    @Override // app.runner.TaskCallback
    public final void onError(Exception exc) {
        int i = this.type;
        DriveBackupManager driveBackupManager = this.manager;
        // Type 0 only reports the error and leaves any progress dialog as it is.
        switch (i) {
            case 0:
                AppUtils.handleException(exc, driveBackupManager.context);
                return;
            default:
                driveBackupManager.dismissProgress();
                // The intent is copied before launching, and a null intent is passed on as null.
                if (exc instanceof UserRecoverableAuthIOException) {
                    Intent intent = ((UserRecoverableAuthIOException) exc).getIntent();
                    driveBackupManager.activity.startActivityForResult(intent == null ? null : new Intent(intent), 1007);
                    return;
                } else {
                    AppUtils.handleException(exc, driveBackupManager.context);
                    return;
                }
        }
    }

    public ExportCallback(DriveBackupManager driveBackupManager, int i) {
        this.type = i;
        this.manager = driveBackupManager;
    }

    @Override // app.runner.ResultCallback
    public final void onSuccess(Object obj) {
        // onSuccess does not check type; every instance treats the result the same way.
        ByteArrayOutputStream byteArrayOutputStream = (ByteArrayOutputStream) obj;
        DriveBackupManager driveBackupManager = this.manager;
        if (driveBackupManager.progressDialog != null) {
            // Buttons -1 and -2 are the dialog's positive and negative buttons; the positive one
            // is made visible (0 is View.VISIBLE) and set to export, the negative one to discard.
            View button = driveBackupManager.progressDialog.getButton(-1);
            button.setVisibility(0);
            button.setOnClickListener(new MultiClickListener(this, byteArrayOutputStream, 0));
            driveBackupManager.progressDialog.getButton(-2).setOnClickListener(new MultiClickListener(this, byteArrayOutputStream, 1));
            return;
        }
        try {
            // Export and close run only when no dialog exists to ask the user.
            BaseDatabase.exportDatabase(driveBackupManager.activity, driveBackupManager.mainActivity, byteArrayOutputStream);
            AppUtils.closeStream(byteArrayOutputStream);
        } catch (Exception e) {
            AppUtils.handleException(e, driveBackupManager.context);
        }
    }
}
