/*
 * Exports one PDF report per publisher row from a database query, then hands the resulting file
 * URIs to a share step, showing progress in a notification when allowed. run() checks notification
 * and storage permissions and picks an export target. In S21 mode it also picks a template file.
 * It then opens AttendanceDatabase and builds a cursor either from the stored sort, week limit and
 * date options or from the id list in filter. Each row becomes a report through
 * PublisherReportFragment or SecretaryUtils, and the shared SecretaryUtils.s21Cancelled flag can
 * end the loop early. The finally block releases the cursor, database and progress notification on
 * every exit.
 */
package app.report;

import android.app.NotificationManager;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.service.secretary.PublisherListActivity;
import com.service.secretary.R;
import com.service.secretary.preferences.ExportPreference;

import app.action.StorageFile;
import app.compat.SecretaryUtils;
import app.model.DateValue;
import app.model.PublisherFilter;
import notification.NotificationBuilder;
import app.attendance.StringUtils;
import app.error.AppUtils;

import java.util.ArrayList;
import text.TextJoiner;
import common.CommonUtils;

/**
 * All inputs are final fields set once in the constructor, so run() works from a fixed snapshot of
 * them.
 */
public final class PublisherNotifyTask implements Runnable {
    public final PublisherListActivity activity;
    public final boolean useS21;
    /**
     * When non-null, this text goes verbatim into a "publishers._id IN (...)" selection, so it
     * must be a comma-separated id list. It also turns on the four extra sendMultiplePdfs calls
     * after the loop.
     */
    public final String filter;
    public final String searchKey;
    public final PublisherFilter sortOptions;
    /**
     * Used as maxWeeksBetween only when filter is null, for both the date filter and its status
     * arguments.
     */
    public final int limit;
    public final DateValue queryOptions;

    public PublisherNotifyTask(int limit, PublisherListActivity activity, String filter, String searchKey,
            DateValue queryOptions, PublisherFilter sortOptions, boolean useS21) {
        this.activity = activity;
        this.useS21 = useS21;
        this.filter = filter;
        this.searchKey = searchKey;
        this.sortOptions = sortOptions;
        this.limit = limit;
        this.queryOptions = queryOptions;
    }

    @Override
    public final void run() {
        PublisherListActivity activity = this.activity;
        // These are declared outside the try so the finally block can release whatever was
        // acquired before an exception; each stays null until acquired.
        AttendanceDatabase database = null;
        Cursor cursor = null;
        NotificationManager systemService = null;
        try {
            // Any state other than 1 continues the export. Only state 3 also fetches
            // NotificationManager, so with other states no progress is shown and systemService
            // stays null, which guards every later notification call.
            int permissionState = AppUtils.checkNotificationPermission(activity);
            if (permissionState != 1) {
                if (permissionState == 3) {
                    systemService = (NotificationManager) activity.getSystemService("notification");
                }
                boolean useS21 = this.useS21;
                // S21 mode writes to the XLS export target and the other mode to the S21 export
                // folder. The chosen handler is both the permission gate and the destination
                // passed to every per-row export.
                StorageFile localFileHandler = useS21
                   ? AppUtils.getXlsExportTarget(activity)
                   : ExportPreference.GetExportS21Folder(activity);
                // If storage permission is refused, nothing is exported or toasted and control
                // goes straight to finally.
                if (localFileHandler.requestStoragePermission(activity)) {
                    StorageFile export = null;
                    NotificationBuilder notifBuilder = null;
                    // The template file is needed only in S21 mode. If it is inaccessible the task
                    // returns early, and finally still cancels the notification id when
                    // systemService was obtained.
                    if (this.useS21) {
                        export = ExportPreference.GetS21File(activity);
                        if (!export.checkAccessible(activity, true)) {
                            return;
                        }
                    }
                    
                    // Show toast message
                    AppUtils.showToast(activity, activity.getString(R.string.exporting_to_pdf), Toast.LENGTH_LONG);
                    if (systemService != null) {
                        // The id -8 is shared by this post, every progress update and the cancel
                        // in finally, so all of them act on one notification entry.
                        notifBuilder = SecretaryUtils.buildProgressNotification(activity, "com.service.stop.s21");
                        try {
                           systemService.notify(-8, notifBuilder.build());
                        } catch (SecurityException exception) {
                           AppUtils.logException(exception);
                        }
                    }
                    database = new AttendanceDatabase(activity, true);
                    database.openDatabase();
                    PublisherFilter templeSearch = this.sortOptions;
                    DateValue attendance = this.queryOptions;
                    String publishNotify = this.filter;
                    // With a null filter the selection comes from buildDateFilter and its
                    // arguments from buildStatusArgs, both driven by the sort options and week
                    // limit.
                    if(publishNotify == null) {
                        String query = this.searchKey;
                        int maxWeeksBetween = this.limit;
                        StringBuilder ctxBuilder = database.buildDateFilter(null, templeSearch, maxWeeksBetween);
                        String[] personalDateQuery = AttendanceDatabase.buildStatusArgs(templeSearch, maxWeeksBetween);
                        cursor = database.queryPublishersByGroup(query, maxWeeksBetween, attendance, false, true, ctxBuilder, personalDateQuery);
                    } else {
                        String query = this.searchKey;
                        // With an explicit id list, filter "3,7" gives the selection
                        // "publishers._id IN (3,7)". The week limit is 0, no selection arguments
                        // are passed, and a fresh DateValue replaces queryOptions for the query
                        // only. The per-row export below still uses queryOptions.
                        StringBuilder ctxBuilder = new StringBuilder();
                        ctxBuilder.append("publishers");
                        ctxBuilder.append("._id IN (");
                        ctxBuilder.append(publishNotify);
                        ctxBuilder.append(")");
                        DateValue servicePrivilegeLastDate = new DateValue();
                        cursor = database.queryPublishersByGroup(query, 0, servicePrivilegeLastDate, false, true, ctxBuilder, null);
                    }

                    // A null or empty cursor skips the export loop, the success toast and the
                    // share step entirely.
                    if (cursor != null && cursor.moveToFirst()) {
                        // count is the progress maximum and index counts rows processed, so with 4
                        // rows the bar moves 1/4, 2/4, 3/4, 4/4.
                        int count = cursor.getCount();
                        int idIndex = cursor.getColumnIndex("_id");
                        int firstNameIndex = cursor.getColumnIndex("FirstName");
                        int lastNameIndex = cursor.getColumnIndex("LastName");
                        // Only non-null report URIs are collected, so the success count below can
                        // be lower than count.
                        ArrayList<Uri> encryptedString2 = new ArrayList();
                        int index = 0;
                        // The body runs once per row; the continue and break at the bottom make
                        // this a do-while over moveToNext.
                        while(true) {
                          String name = CommonUtils.formatFullName(activity, cursor.getString(firstNameIndex), null, cursor.getString(lastNameIndex));
                          Uri uri;
                          if (!useS21) {
                              // Non-S21 rows go through exportReport, with an error text built
                              // from the date options and the constant 10. S21 rows go through
                              // buildReportUri, which also gets the live cursor and the template
                              // file.
                              uri = PublisherReportFragment.exportReport(activity, cursor.getLong(idIndex), name, SecretaryUtils.getErrorMessage(activity, attendance, 10), attendance, 10, localFileHandler, true);
                          } else {
                              uri = SecretaryUtils.buildReportUri(activity, cursor.getLong(idIndex), name, attendance, 10, cursor, export, localFileHandler, true);
                          }
                          if (uri != null) {
                              encryptedString2.add(uri);
                          }
                          // When SecretaryUtils.s21Cancelled is set, the loop stops after the first
                          // row.
                          if (!SecretaryUtils.s21Cancelled) {
                              if (systemService != null) {
                                  index += 1;

                                  // NotificationBuilder holds either a platform builder or a
                                  // compat one, so progress is written to whichever is set before
                                  // the notification is rebuilt.
                                  if (notifBuilder.platformBuilder != null) {
                                      notifBuilder.platformBuilder.setProgress(count, index, false);
                                  } else {
                                      notifBuilder.compatBuilder.progressMax = count;
                                      notifBuilder.compatBuilder.progress = index;
                                  }

                                  // A SecurityException here is logged and the loop keeps going,
                                  // so losing notification permission mid-export does not stop the
                                  // reports.
                                  try {
                                      systemService.notify(-8, notifBuilder.build());
                                  } catch (SecurityException e) {
                                      AppUtils.logException(e);
                                  }
                              }

                              if (cursor.moveToNext()) {
                                  continue;
                              }
                          }
                          break;
                        }
                        
                        // Only the explicit-id path sends these four batches, each with its own
                        // title resource and kind code (0, 1, 5, 6) and the same URI list.
                        if (publishNotify != null) {
                            SecretaryUtils.sendMultiplePdfs(activity, activity.getString(R.string.attendance), this.sortOptions, attendance, 0, localFileHandler, export, this.filter, encryptedString2, this.useS21);
                            SecretaryUtils.sendMultiplePdfs(activity, activity.getString(R.string.publisher_month), this.sortOptions, attendance, 1, localFileHandler, export, this.filter, encryptedString2, this.useS21);
                            SecretaryUtils.sendMultiplePdfs(activity, activity.getString(R.string.publisher_service), this.sortOptions, attendance, 5, localFileHandler, export, this.filter, encryptedString2, this.useS21);
                            SecretaryUtils.sendMultiplePdfs(activity, activity.getString(R.string.secretary), this.sortOptions, attendance, 6, localFileHandler, export, this.filter, encryptedString2, this.useS21);
                        }
                        int count2 = encryptedString2.size();
                        // count2 both picks the plural form and fills in the number shown.
                        AppUtils.showToast(activity, activity.getResources().getQuantityString(R.plurals.multiple_pdfs_exported_successfully, count2, count2), Toast.LENGTH_SHORT);
                        String mode;
                        if (useS21) {
                            mode = activity.getString(R.string.s21);
                        } else {
                            mode = activity.getString(R.string.s88);
                        }
                        // sortDisplayName is null when sortOptions is null or empty. It is joined
                        // with " • " to the S21 or S88 mode name to form the share subtitle.
                        String sortDisplayName = (this.sortOptions != null && !this.sortOptions.isEmpty()) ? this.sortOptions.displayName : null;
                        AppUtils.sendMultiplePdfs(activity, activity.getString(R.string.publisher_list_header), TextJoiner.joinWithSeparator(sortDisplayName, " • ", mode), encryptedString2);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the export path is shown through the activity rather than
            // rethrown.
            AppUtils.showActivityError(e, activity);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.flushAndClose();
            }
            // This cancels the progress notification on every exit, including the early return and
            // the error path.
            if (systemService != null) {
                systemService.cancel(-8);
            }
        }
    }
}
