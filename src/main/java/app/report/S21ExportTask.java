/*
 * Exports one contact's report as a file and hands it to AppUtils with a notification, taking one
 * of two paths chosen by which constructor built the task. The first constructor's path requires
 * S21 to be enabled and checks the S21 folder and template file. It builds the report from a
 * grouped-publisher cursor with SecretaryUtils.buildReportUri, then calls exportFile. The second
 * constructor's path writes to the XLS export target through PublisherReportFragment.exportReport
 * and calls exportXlsx. Each path that opens AttendanceDatabase flush-closes it in a finally
 * block.
 */
package app.report;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.service.common.widgets.ButtonContact;
import com.service.secretary.PublisherDetailActivity;
import com.service.secretary.R;
import com.service.secretary.preferences.ExportPreference;

import app.action.ExportType;
import app.action.StorageFile;
import app.compat.SecretaryUtils;
import app.model.DateValue;
import app.error.AppUtils;
import common.CommonUtils;

public final class S21ExportTask implements Runnable {
    /**
     * The constructor sets this to 0 or 1, and run() sends any value other than 0 to the second
     * path.
     */
    public final int branch;
    public final Activity activity;
    public final ExportType listener;
    public final long contactId;
    public final String name;
    public final DateValue options;
    public final int number;
    public final String[] tags;

    /**
     * The two constructors differ only in parameter order (name before options here, after number
     * in the other) and the branch they set, so the chosen overload decides the export path.
     */
    public S21ExportTask(Activity activity, ExportType listener, long contactId, String name, DateValue options,
            int number, String[] tags) {
        this.branch = 0;
        this.activity = activity;
        this.listener = listener;
        this.contactId = contactId;
        this.name = name;
        this.options = options;
        this.number = number;
        this.tags = tags;
    }

    public S21ExportTask(Activity activity, ExportType listener, long contactId, DateValue options, int number,
            String name, String[] tags) {
        this.branch = 1;
        this.activity = activity;
        this.listener = listener;
        this.contactId = contactId;
        this.options = options;
        this.number = number;
        this.name = name;
        this.tags = tags;
    }

    @Override
    public final void run() {
        int number = this.number;
        DateValue options = this.options;
        Activity activity = this.activity;
        long contactId = this.contactId;
        switch (this.branch) {
            case 0:
                // Without S21 enabled the user gets a toast, and no storage check, database access
                // or export happens.
                if (!ExportPreference.GetS21Enabled(activity)) {
                    AppUtils.showLongToastRes(activity, R.string.s21_not_enabled);
                    return;
                }

                StorageFile exportDir = ExportPreference.GetExportS21Folder(activity);
                // Both the folder's storage permission and the template file's accessibility must
                // pass; if either fails, the case ends silently at the outer break.
                if (exportDir.requestStoragePermission(activity)) {
                    StorageFile export = ExportPreference.GetS21File(activity);
                    if (export.checkAccessible(activity, true)) {
                        AppUtils.showLongToastRes(activity, R.string.exporting_to_pdf);

                        // The database is created before the try so finally can always flush-close
                        // it; the cursor stays null if the query throws.
                        AttendanceDatabase database = new AttendanceDatabase(activity, true);
                        Cursor cursor = null;
                        try {
                            database.openDatabase();
                            cursor = database.queryGroupedPublisher(contactId, true);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    // Only the first cursor row is used. A null URI means no
                                    // notification is shown and nothing is handed to exportFile.
                                    Uri uri = SecretaryUtils.buildReportUri(this.activity, this.contactId, this.name, this.options, this.number,
                                            cursor, export, exportDir, false);
                                    if (uri != null) {
                                        Bitmap bitmap;
                                        // The contact thumbnail is loaded only when READ_CONTACTS
                                        // is granted; otherwise the export goes ahead with a null
                                        // bitmap.
                                        if (CommonUtils.hasPermission(activity, "android.permission.READ_CONTACTS")) {
                                            bitmap = ButtonContact.loadCircularBitmap(activity, cursor.getString(
                                                        cursor.getColumnIndexOrThrow("thumbnailUri")));
                                        } else {
                                            bitmap = null;
                                        }
                                        ExportType servicecallback = this.listener;
                                        Activity activity1 = this.activity;
                                        String str = this.name;
                                        String errorMsg = SecretaryUtils.getErrorMessage(activity1, options, number);
                                        // combineHash mixes the constant 10000 with contactId, and
                                        // the result is passed to exportFile along with the S21
                                        // icon and bitmap.
                                        int hash = CommonUtils.combineHash(10000, contactId);
                                        // This is posted just before the handoff, using the same
                                        // S21 label and mipmap icon that the export call receives.
                                        CommonUtils.showNotification(activity, "S21", R.string.s21, R.mipmap.s21, -5);
                                        AppUtils.exportFile(servicecallback, uri, activity1, str, errorMsg, hash, R.mipmap.s21, bitmap,
                                                "pdf", "S21", this.tags);
                                    }
                                }
                            }
                            // Both the normal exit and the catch break out of the switch after
                            // finally has closed the cursor and database.
                            break;
                        } catch (Exception e) {
                            AppUtils.showActivityError(e, activity);
                            break;
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                            database.flushAndClose();
                        }
                    }
                }
                break;
            default:
                // Unlike case 0, there is no S21-enabled check and no template file, and the whole
                // path sits in one try so any failure shows an error.
                try {
                    StorageFile exportFolder = AppUtils.getXlsExportTarget(activity);
                    if(exportFolder.requestStoragePermission(activity)) {
                        AppUtils.showToast(activity, activity.getString(R.string.exporting_to_pdf), Toast.LENGTH_SHORT);

                        int flags = PublisherDetailActivity.FLAG_NONE;
                        AttendanceDatabase database = new AttendanceDatabase(activity, true);
                        Bitmap bitmap;
                        try {
                            database.openDatabase();
                            // The database is needed only to load the contact bitmap, so it is
                            // closed before the report is generated.
                            bitmap = PublisherDetailActivity.loadContactBitmap(contactId, database, activity);
                        } finally {
                            database.flushAndClose();
                        }
                        String errorMsg = SecretaryUtils.getErrorMessage(activity, options, number);
                        // The same errorMsg passed to exportReport is later handed to exportXlsx
                        // as well.
                        Uri uri = PublisherReportFragment.exportReport(this.activity, this.contactId, this.name, errorMsg, this.options, this.number, exportFolder, false);
                        ExportType servicecallback = this.listener;
                        Activity activity1 = this.activity;
                        String str = this.name;
                        int hash = CommonUtils.combineHash(10000, contactId);
                        CommonUtils.showNotification(activity, "S21", R.string.s21, R.mipmap.s21, -5);
                        // Unlike exportFile in case 0, which receives "pdf", exportXlsx gets no
                        // file-extension argument.
                        AppUtils.exportXlsx(servicecallback, uri, activity1, str, errorMsg, hash, R.mipmap.s21,
                                bitmap, "S21", this.tags);
                    }
                } catch (Exception e) {
                    AppUtils.showActivityError(e, activity);
                }
                break;
        }
    }
}
