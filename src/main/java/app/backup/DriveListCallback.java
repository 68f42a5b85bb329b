/*
 * Handles results of Drive tasks for DriveBackupManager, with the type field choosing how a
 * success is read. Type 1 reads a DeleteResult and shows one of four toasts. Any other type reads
 * a FileList of backups: with none it reports that and closes progress, with one it downloads it
 * at once, and with several it lets the user pick one from a dialog. Errors that need user
 * authorization either start the recovery screen or, during auto-save, turn auto backup off. Other
 * errors are shown as a long toast with the most specific message found.
 */
package app.backup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.List;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import app.attendance.StringUtils;
import app.error.AppUtils;
import app.model.DialogActionListener;
import app.model.FileListAdapter;
import app.runner.ResultCallback;
import app.runner.TaskCallback;
import app.graphics.IconUtils;

public final class DriveListCallback implements TaskCallback, ResultCallback {

    public final int type;
    public final DriveBackupManager manager;

    /**
     * The message is chosen in priority order: storage-quota text when the first error's reason is
     * "storageQuotaExceeded", then the JSON error's top-level "message", then the exception's own
     * message.
     */
    @Override // app.runner.TaskCallback
    public final void onError(Exception exc) {
        DriveBackupManager driveBackupManager = this.manager;
        // Authorization errors skip this block and are handled further down.
        if (!(exc instanceof UserRecoverableAuthIOException)) {
            AppUtils.logException(exc);
            Context context = driveBackupManager.context;
            String str = null;
            if (exc instanceof GoogleJsonResponseException) {
                GoogleJsonError googleJsonError = ((GoogleJsonResponseException) exc).getDetails();
                if (googleJsonError != null) {
                    List<GoogleJsonError.ErrorInfo> errors = googleJsonError.getErrors();
                    if (errors != null && errors.size() > 0) {
                        Object obj = errors.get(0).get("reason");
                        if (obj != null && (obj instanceof String) && ((String) obj).equals("storageQuotaExceeded")) {
                            str = StringUtils.resolveMessage(context, R.string.message_drive_storage_error, R.string.message_drive_storage_error_bc);
                        }
                    }
                    // Also reached when the first reason was some other value, so any server-given
                    // message still wins over the generic exception text.
                    if (StringUtils.isEmpty(str)) {
                        Object obj2 = googleJsonError.get("message");
                        if (obj2 instanceof String) {
                            str = (String) obj2;
                        }
                    }
                }
            }
            if (StringUtils.isEmpty(str)) {
                str = exc.getMessage();
            }
            String fatalMessage = context.getString(R.string.message_drive_fatal_err);
            AppUtils.showToast(context, StringUtils.join(fatalMessage == null ? "" : fatalMessage.concat(context.getString(R.string.message_drive_retry_msg)), "\n", str), 1);
            return;
        }
        // Auto-save has no user to answer a consent screen, so it shows the error and switches the
        // auto backup preference off; commit() writes it synchronously before returning.
        if (driveBackupManager.autoSave) {
            Context context3 = driveBackupManager.context;
            AppUtils.showToast(context3, StringUtils.join(context3.getString(R.string.msg_rdialog_auth_error_message), "\n", exc.getMessage()), 0);
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(driveBackupManager.context).edit();
            edit.putBoolean("prefDBOnlineBackupAuto", false);
            edit.commit();
            return;
        }
        // Launches the consent screen the exception carries; request code 1006 lets the activity
        // tell this result apart from the 1007 used by ExportCallback.
        Intent intent = ((UserRecoverableAuthIOException) exc).getIntent();
        Intent intent2 = null;
        if (intent != null) {
            intent2 = new Intent(intent);
        }
        driveBackupManager.activity.startActivityForResult(intent2, 1006);
    }

    /**
     * Type 1 is the result of DeleteAllTask; every other type treats the result as a backup
     * listing.
     */
    @Override // app.runner.ResultCallback
    public final void onSuccess(Object obj) {
        int i = this.type;
        DriveBackupManager driveBackupManager = this.manager;
        switch (i) {
            case 1:
                DeleteResult deleteResult = (DeleteResult) obj;
                int i2 = deleteResult.total;
                // Checks run in this order: nothing to delete, all deleted, all failed, else
                // partial. For example total 5, deleted 3, failed 2 reaches the partial branch and
                // shows the plural message for 2.
                if (i2 == 0) {
                    AppUtils.showShortToastRes(driveBackupManager.context, R.string.message_backup_del_none);
                    return;
                }
                if (deleteResult.deleted == i2) {
                    AppUtils.showShortToastRes(driveBackupManager.context, R.string.msg_alert_dialog_drive_message_delete);
                    return;
                }
                if (deleteResult.failed != i2) {
                    Context context = driveBackupManager.context;
                    // The failed count is used both to pick the plural form and as the number in
                    // the text.
                    AppUtils.showToast(context, StringUtils.join(context.getString(R.string.err_delete_cannot_delete), "\n", context.getResources().getQuantityString(R.plurals.alert_dialog_no_items_deleted_template, deleteResult.failed, Integer.valueOf(deleteResult.failed))), 0);
                    return;
                } else {
                    AppUtils.showShortToastRes(driveBackupManager.context, R.string.message_delete_fail);
                    return;
                }
            default:
                FileList fileList = (FileList) obj;
                // An empty listing closes the progress dialog here, since no download or selection
                // will follow.
                if (fileList == null || fileList.getFiles().size() == 0) {
                    Context context2 = driveBackupManager.context;
                    AppUtils.showToast(context2, StringUtils.format(context2.getString(R.string.message_no_suitable_drive_write_backup), "My App Drive (".concat(driveBackupManager.accountName).concat(")"), context2.getString(R.string.app_name)), 1);
                    driveBackupManager.dismissProgress();
                    return;
                }
                // Zero was excluded above, so this branch means exactly one backup, which is
                // downloaded with no dialog.
                if (fileList.getFiles().size() <= 1) {
                    DriveBackupManager.downloadFile(driveBackupManager, fileList.getFiles().get(0));
                    return;
                }
                List<File> files = fileList.getFiles();
                // The same list is passed twice as the adapter's last two arguments.
                FileListAdapter fileListAdapter = new FileListAdapter(driveBackupManager, driveBackupManager.context, files, files);
                // Showing a dialog on a finishing or destroyed activity fails on Android, so the
                // callback stops here.
                if (AppUtils.isActivityDead(driveBackupManager.activity)) {
                    return;
                }
                Context context3 = driveBackupManager.context;
                // The dialog cannot be dismissed by back or outside touch; the user must pick a
                // file or press Cancel, whose DialogClickListener closes the progress dialog.
                new AlertDialog.Builder(context3).setIcon(IconUtils.getTintedIcon(context3, R.drawable.ic_menu_file_white)).setTitle(R.string.tabs_backup_dialog_title).setAdapter(fileListAdapter, new DialogActionListener(driveBackupManager, files, 5, false)).setCancelable(false).setNegativeButton(android.R.string.cancel, new DialogClickListener(driveBackupManager, 0)).show();
                return;
        }
    }

    public DriveListCallback(DriveBackupManager driveBackupManager, int i) {
        this.type = i;
        this.manager = driveBackupManager;
    }
}
