/*
 * Runs one of several UI-side jobs chosen by kind, reading its inputs from three untyped argument
 * slots that each constructor fills in a different order. Kind 8 puts a loaded bitmap, or a
 * fallback resource, into the image view of a thumbnail request. Kind 10 reads a publisher list
 * from the attendance database, picks report columns by which hour columns hold data, and exports
 * the cursor as a table. Kind 11 exports a group sheet as an XLSX file, and any other kind loads
 * the year's publisher counts with a delegate bound to the storage target; both of these stop
 * unless the storage permission request returns true.
 */
package app.task;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import app.action.ExportType;
import app.action.StorageFile;
import app.attendance.StringUtils;
import app.attendance.SwitchingDelegate;
import app.compat.SecretaryUtils;
import app.database.ThumbnailLoader;
import app.drawer.LoggingContent;
import app.error.AppUtils;
import app.markup.MarkupWriter;
import app.model.DateValue;
import app.model.PublisherFilter;
import app.report.AttendanceDatabase;
import app.report.PersonListFragment;
import app.runner.ReportTableBuilder;

import com.service.secretary.CardS10;
import com.service.secretary.MainActivity;

import java.util.ArrayList;
import app.notify.NotificationHelper;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public final class TaskRunnable implements Runnable {

    /**
     * Selects the branch of run: 8, 10 and 11 have their own tasks and every other value runs the
     * default yearly export.
     */
    public final int kind;
    /**
     * Each branch casts these slots to the types it expects, so a kind paired with the wrong
     * arguments fails with ClassCastException when run.
     */
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;

    /**
     * Keeps the arguments in order: o, o2 and o3 become first, second and third.
     */
    public TaskRunnable(Object o, Object o2, Object o3, int i)
    {
        this.kind = i;
        this.firstArg = o;
        this.secondArg = o2;
        this.thirdArg = o3;
    }

    /**
     * Swaps the last two, so o2 goes to thirdArg and the String to secondArg, where case 11 reads
     * the String it passes to createGroupSheetUri.
     */
    public TaskRunnable(Object o, Object o2, String str, int i) {
        this.kind = i;
        this.firstArg = o;
        this.thirdArg = o2;
        this.secondArg = str;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 8: {
                LoggingContent request = (LoggingContent) this.secondArg;
                ThumbnailLoader loader = (ThumbnailLoader) this.thirdArg;
                // A stale request leaves the view untouched. A null bitmap shows the resource
                // id held in request.mode.
                if (!loader.isRequestStale(request)) {
                    Bitmap bitmap = (Bitmap) this.firstArg;
                    if (bitmap != null) {
                        ((ImageView) request.owner).setImageBitmap(bitmap);
                    } else {
                        ((ImageView) request.owner).setImageResource(request.mode);
                    }
                }
                return;
            }
            case 10: {
                PublisherFilter filter = (PublisherFilter) this.thirdArg;
                DateValue reportDate = (DateValue) this.secondArg;
                MainActivity activity = (MainActivity) this.firstArg;
                // Closed in the finally block, which also runs after the early return that follows
                // the toast.
                AttendanceDatabase attendanceDatabase = new AttendanceDatabase(activity, true);
                try {
                    DateValue dateNow = StringUtils.today();
                    // The month is shifted to its place in the service year, so that 8 becomes 1
                    // and 7 becomes 12. For example, 10 gives 3, so elapsedMonths is 2 and
                    // formulaSuffix is "/12 * 2)".
                    int serviceMonth = dateNow.month;
                    if (serviceMonth >= 8) {
                        serviceMonth -= 7;
                    } else {
                        serviceMonth += 5;
                    }
                    int elapsedMonths = serviceMonth - 1;
                    String formulaSuffix = "/12 * ".concat(String.valueOf(elapsedMonths)).concat(")");
                    // For example, month 8 gives elapsedMonths 0, so the transfer column stays
                    // hidden even for the current year.
                    boolean showTransfer = reportDate.getYear() == dateNow.getYear() && elapsedMonths > 0;
                    attendanceDatabase.openDatabase();
                    Cursor cursor = attendanceDatabase.queryPublisherList(filter, reportDate);
                    // Every row is scanned so that an hours column is shown when at least one row
                    // holds a positive, non-null value in it.
                    boolean hasLdcHours = false;
                    boolean hasTranscribedHours = false;
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int ldcIndex = cursor.getColumnIndex("HoursLDC");
                            int transcribedIndex = cursor.getColumnIndex("TSHours");
                            do {
                                if (!cursor.isNull(ldcIndex) && cursor.getInt(ldcIndex) > 0) {
                                    hasLdcHours = true;
                                }
                                if (!cursor.isNull(transcribedIndex) && cursor.getInt(transcribedIndex) > 0) {
                                    hasTranscribedHours = true;
                                }
                            } while (cursor.moveToNext());
                        } else if (dateNow.month == 8 && reportDate.getYear() == dateNow.getYear() - 1) {
                            AppUtils.showToast(activity, activity.getString(2131755542), 1);
                            return;
                        }
                    }
                    ReportTableBuilder table = new ReportTableBuilder(activity, cursor);
                    table.addColumn(2.7f, "FullName", 2131755316);
                    table.addColumn(1.3f, "Hours", 2131755805);
                    if (hasLdcHours) {
                        table.addColumn(1.3f, "HoursLDC", 2131755718);
                    }
                    if (hasTranscribedHours) {
                        table.addColumn(1.3f, "TSHours", 2131755748);
                    }
                    int creditColumn;
                    if (!hasLdcHours && !hasTranscribedHours) {
                        creditColumn = -1;
                    } else {
                        // The Credit index is the column count before it is added: 4 when both
                        // optional hour columns precede it, 3 with one of them, and -1 when no
                        // Credit column is added.
                        creditColumn = ((ArrayList) table.columns).size();
                        table.addColumn(1.3f, "Credit", 2131755753);
                    }
                    table.addColumn(1.3f, AttendanceDatabase.reportSuffix, 2131755762);
                    table.addColumn(1.3f, "Minutes", 2131755555);
                    if (showTransfer) {
                        table.addColumn(1.3f, "_id", 2131755655);
                    }
                    // The writer receives this runnable, the Credit column index and the formula
                    // suffix built above.
                    MarkupWriter writer = new MarkupWriter(this, creditColumn, formulaSuffix);
                    String title = activity.getString(2131755516);
                    // The congregation name saved in preferences, or an empty string when unset,
                    // is used when the filter asks for the default name; otherwise the filter's
                    // own name.
                    String subject = StringUtils.formatLabel(activity,
                        filter.useDefaultName()
                            ? PreferenceManager.getDefaultSharedPreferences(activity).getString("prefExportS1ConfCongregationName", "")
                            : filter.name,
                        reportDate.toDisplayString());
                    ExportType exportType = ExportType.Export;
                    SecretaryUtils.showSecretaryNotice(activity);
                    AppUtils.exportCursor(exportType, cursor, table, writer, activity, title, subject, -12, 2131230938, "secretary");
                } catch (Exception e) {
                    AppUtils.showActivityError(e, activity);
                } finally {
                    attendanceDatabase.flushAndClose();
                }
                return;
            }
            case 11: {
                FragmentActivity activity = (FragmentActivity) this.firstArg;
                StorageFile target = AppUtils.getXlsExportTarget(activity);
                if (target.requestStoragePermission(activity)) {
                    try {
                        Uri uri = PersonListFragment.createGroupSheetUri(target, activity, (String) this.secondArg);
                        // A null Uri ends the task with no notification and no export.
                        if (uri != null) {
                            String message = activity.getString(2131755715);
                            ExportType exportType = (ExportType) this.thirdArg;
                            String title = activity.getString(2131755713);
                            // The notification is posted before the export starts, under the same
                            // "publishers" key that exportXlsx receives.
                            NotificationHelper.show(activity, "publishers", 2131755713, 2131230929, -3);
                            AppUtils.exportXlsx(exportType, uri, activity, title, message, -4, 2131230915, null, "publishers");
                        }
                    } catch (Exception e) {
                        AppUtils.showActivityError(e, activity);
                    }
                }
                return;
            }
            default: {
                FragmentActivity activity = (FragmentActivity) this.firstArg;
                StorageFile target = AppUtils.getXlsExportTarget(activity);
                if (target.requestStoragePermission(activity)) {
                    AttendanceDatabase attendanceDatabase = new AttendanceDatabase(activity, true);
                    try {
                        attendanceDatabase.openDatabase();
                        // Counts are read for the year of the DateValue in thirdArg and handed on
                        // with a SwitchingDelegate bound to this runnable and the storage target.
                        CardS10.loadDetails(activity,
                            attendanceDatabase.getPublisherCounts(((DateValue) this.thirdArg).getYear()),
                            new SwitchingDelegate(this, target, 29, false));
                    } catch (Error e) {
                        AppUtils.showError(e, activity);
                    } catch (Exception e) {
                        AppUtils.showActivityError(e, activity);
                    } finally {
                        attendanceDatabase.flushAndClose();
                    }
                }
                return;
            }
        }
    }

    public TaskRunnable(Object o, Object o2, Object o3, int i, boolean z) {
        this.kind = i;
        this.thirdArg = o;
        this.firstArg = o2;
        this.secondArg = o3;
    }
}
