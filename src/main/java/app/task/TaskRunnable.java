package app.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Y_2;
import androidx.fragment.app.Z_2;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.background.systemalarm.ConstraintProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;

import app.action.ExportType;
import app.action.StorageFile;
import app.async.ResultCallable;
import app.async.ResultConsumer;
import app.attendance.StringUtils;
import app.attendance.SwitchingDelegate;
import app.compat.SecretaryUtils;
import app.component.ComponentHelper;
import app.database.ThumbnailLoader;
import app.error.AppUtils;
import app.future.ResultFuture;
import app.image.ImageRequest;
import app.listener.DialogController;
import app.markup.MarkupWriter;
import app.model.DateValue;
import app.model.PublisherFilter;
import app.notify.NotificationHelper;
import app.report.AttendanceDatabase;
import app.report.ImportJobs;
import app.runner.DispatchRunnable;
import app.runner.ReportTableBuilder;
import app.sheet.SheetColumns;
import app.spec.WorkEntry;
import app.tracker.SpecTracker;
import app.ui.Logger;
import app.ui.WorkResult;

import com.service.secretary.CardS10;
import com.service.secretary.MainActivity;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * kind selects the branch in run and fixes what each of the three fields must hold. The
 * constructors store their arguments in different field orders, so a given kind must be built with
 * the constructor whose order its branch expects.
 */
public final class TaskRunnable implements Runnable {

    public final int kind;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;

    public TaskRunnable(Object o, Object o2, Object o3, int i)
    {
        this.kind = i;
        this.firstArg = o;
        this.secondArg = o2;
        this.thirdArg = o3;
    }

    /**
     * The second argument goes to thirdArg and the string to secondArg, not in parameter order.
     */
    public TaskRunnable(Object o, Object o2, String str, int i) {
        this.kind = i;
        this.firstArg = o;
        this.thirdArg = o2;
        this.secondArg = str;
    }

    @Override
    public final void run() {
        boolean success = true;
        switch (this.kind) {
            case 0:
                // A failed lookup keeps the default of true
                try {
                    success = (Boolean) ((ResultFuture) this.thirdArg).get();
                } catch (InterruptedException | ExecutionException e) {
                }
                ((TaskCallback) this.firstArg).report((String) this.secondArg, success);
                return;
            // startWork runs only after thirdArg has completed. Any failure, whether from that
            // wait or from startWork, is passed to target instead of being thrown. The worker's
            // future is kept on work as well.
            case 1: {
                ResultFuture target = (ResultFuture) this.firstArg;
                DeleteResult work = (DeleteResult) this.secondArg;
                try {
                    ((ResultFuture) this.thirdArg).get();
                    Logger.get().debug(DeleteResult.TAG, "Starting work for " + work.workSpec.id);
                    target.setFuture(work.workFuture = work.worker.startWork());
                } catch (Throwable e) {
                    target.setException(e);
                }
                return;
            }
            // A null result leaves work.result unchanged. release runs on every path, including
            // cancellation and failure.
            case 2: {
                String workName = (String) this.secondArg;
                DeleteResult work = (DeleteResult) this.firstArg;
                try {
                    WorkResult result = (WorkResult) ((ResultFuture) this.thirdArg).get();
                    if (result == null) {
                        Logger.get().warning(DeleteResult.TAG,
                            work.workSpec.id + " returned a null result. Treating it as a failure.");
                    } else {
                        Logger.get().debug(DeleteResult.TAG,
                            String.format("%s returned a %s result.", work.workSpec.id, result));
                        work.result = result;
                    }
                } catch (CancellationException e) {
                    Logger.get().error(DeleteResult.TAG, workName + " was cancelled", e);
                } catch (InterruptedException | ExecutionException e) {
                    Logger.get().warning(DeleteResult.TAG, workName + " failed because it threw an exception/error", e);
                } finally {
                    work.release();
                }
                return;
            }
            // A missing extra reads as false and disables that proxy. finish sits in finally so
            // the broadcast's pending result is completed even if a component update throws.
            case 3: {
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.thirdArg;
                Context context = (Context) this.secondArg;
                Intent intent = (Intent) this.firstArg;
                try {
                    boolean batteryNotLow = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
                    boolean batteryCharging = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
                    boolean storageNotLow = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
                    boolean networkState = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);
                    Logger.get().debug(ConstraintProxyUpdateReceiver.TAG, "Updating proxies: BatteryNotLowProxy enabled (" + batteryNotLow + "), BatteryChargingProxy enabled (" + batteryCharging + "), StorageNotLowProxy (" + storageNotLow + "), NetworkStateProxy enabled (" + networkState + ")");
                    ComponentHelper.setComponentEnabled(context, ConstraintProxy.BatteryNotLowProxy.class, batteryNotLow);
                    ComponentHelper.setComponentEnabled(context, ConstraintProxy.BatteryChargingProxy.class, batteryCharging);
                    ComponentHelper.setComponentEnabled(context, ConstraintProxy.StorageNotLowProxy.class, storageNotLow);
                    ComponentHelper.setComponentEnabled(context, ConstraintProxy.NetworkStateProxy.class, networkState);
                } finally {
                    pendingResult.finish();
                }
                return;
            }
            case 4: {
                ArrayList pending = (ArrayList) this.firstArg;
                Y_2 operation = (Y_2) this.secondArg;
                // The operation is removed before it runs, so a second queued run for the same
                // operation finds it gone and does nothing.
                if (pending.contains(operation)) {
                    pending.remove(operation);
                    Z_2.a(operation.c.K, operation.a);
                }
                return;
            }
            case 5:
                DialogController controller = (DialogController) this.thirdArg;
                DialogController.alignViews(controller.listView, (View) this.firstArg, (View) this.secondArg);
                return;
            // Only constrained entries are tracked. The map, the list and the controller update
            // change together under tracker.lock.
            case 6: {
                WorkEntry entry = ((WorkDatabase) this.firstArg).n().h((String) this.secondArg);
                if (entry != null && entry.isConstrained()) {
                    SpecTracker tracker = (SpecTracker) this.thirdArg;
                    synchronized (tracker.lock) {
                        tracker.specsById.put((String) this.secondArg, entry);
                        tracker.specs.add(entry);
                        tracker.controller.update(tracker.specs);
                    }
                }
                return;
            }
            case 7:
                ((PushWorkItem) this.firstArg).registry.put((String) this.secondArg, (SheetColumns) this.thirdArg);
                return;
            case 8: {
                ImageRequest request = (ImageRequest) this.secondArg;
                ThumbnailLoader loader = (ThumbnailLoader) this.thirdArg;
                // A cancelled request leaves the view untouched. A null bitmap shows the resource
                // id held in request.mode.
                if (!loader.isCancelled(request)) {
                    Bitmap bitmap = (Bitmap) this.firstArg;
                    if (bitmap != null) {
                        ((ImageView) request.owner).setImageBitmap(bitmap);
                    } else {
                        ((ImageView) request.owner).setImageResource(request.mode);
                    }
                }
                return;
            }
            case 9: {
                // A failing call posts a null value
                Object value = null;
                try {
                    value = ((ResultCallable) this.firstArg).call();
                } catch (Exception e) {
                }
                // The call runs on the current thread, and the value is delivered through the
                // handler's thread.
                DispatchRunnable dispatch = new DispatchRunnable((ResultConsumer) this.secondArg, value, 17, false);
                ((Handler) this.thirdArg).post(dispatch);
                return;
            }
            case 10: {
                PublisherFilter filter = (PublisherFilter) this.thirdArg;
                DateValue reportDate = (DateValue) this.secondArg;
                MainActivity activity = (MainActivity) this.firstArg;
                AttendanceDatabase attendanceDatabase = new AttendanceDatabase(activity, true);
                try {
                    DateValue dateNow = StringUtils.today();
                    // The weekday value is shifted so that 8 becomes 1 and 7 becomes 12. For
                    // example, 10 gives 3, so elapsedMonths is 2 and formulaSuffix is "/12 * 2)".
                    int serviceMonth = dateNow.weekday;
                    if (serviceMonth >= 8) {
                        serviceMonth -= 7;
                    } else {
                        serviceMonth += 5;
                    }
                    int elapsedMonths = serviceMonth - 1;
                    String formulaSuffix = "/12 * ".concat(String.valueOf(elapsedMonths)).concat(")");
                    // The transfer column is only added for the current year and only after at
                    // least one month has elapsed.
                    boolean showTransfer = reportDate.getYear() == dateNow.getYear() && elapsedMonths > 0;
                    attendanceDatabase.openDatabase();
                    Cursor cursor = attendanceDatabase.queryPublisherList(filter, reportDate);
                    boolean hasLdcHours = false;
                    boolean hasTranscribedHours = false;
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int ldcIndex = cursor.getColumnIndex("HoursLDC");
                            int transcribedIndex = cursor.getColumnIndex("TSHours");
                            do {
                                // An extra hours column is added only if some row holds a positive
                                // value there. A null cursor or a null value counts as none.
                                if (!cursor.isNull(ldcIndex) && cursor.getInt(ldcIndex) > 0) {
                                    hasLdcHours = true;
                                }
                                if (!cursor.isNull(transcribedIndex) && cursor.getInt(transcribedIndex) > 0) {
                                    hasTranscribedHours = true;
                                }
                            } while (cursor.moveToNext());
                        } else if (dateNow.weekday == 8 && reportDate.getYear() == dateNow.getYear() - 1) {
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
                    // creditColumn is the index the Credit column will take. With one extra hours
                    // column it is 3, with both it is 4, and with neither it is -1 because no
                    // Credit column is added.
                    int creditColumn;
                    if (!hasLdcHours && !hasTranscribedHours) {
                        creditColumn = -1;
                    } else {
                        creditColumn = ((ArrayList) table.columns).size();
                        table.addColumn(1.3f, "Credit", 2131755753);
                    }
                    table.addColumn(1.3f, AttendanceDatabase.reportSuffix, 2131755762);
                    table.addColumn(1.3f, "Minutes", 2131755555);
                    if (showTransfer) {
                        table.addColumn(1.3f, "_id", 2131755655);
                    }
                    MarkupWriter writer = new MarkupWriter(this, creditColumn, formulaSuffix);
                    String title = activity.getString(2131755516);
                    // The default name comes from the saved congregation name preference, or ""
                    // when it is unset.
                    String subject = StringUtils.formatLabel(activity,
                        filter.useDefaultName()
                            ? PreferenceManager.getDefaultSharedPreferences(activity).getString("prefExportS1ConfCongregationName", "")
                            : filter.name,
                        reportDate.toDisplayString());
                    ExportType exportType = ExportType.Export;
                    SecretaryUtils.prepareExport(activity);
                    AppUtils.exportCursor(exportType, cursor, table, writer, activity, title, subject, -12, 2131230938, "secretary");
                } catch (Exception e) {
                    AppUtils.showActivityError(e, activity);
                } finally {
                    attendanceDatabase.flushAndClose();
                }
                return;
            }
            // Nothing happens unless storage permission is granted at this moment, or when no
            // export uri can be created. The notification is shown before the export starts.
            case 11: {
                FragmentActivity activity = (FragmentActivity) this.firstArg;
                StorageFile target = AppUtils.getXlsExportTarget(activity);
                if (target.requestStoragePermission(activity)) {
                    try {
                        Uri uri = ImportJobs.createExportUri(target, activity, (String) this.secondArg);
                        if (uri != null) {
                            String message = activity.getString(2131755715);
                            ExportType exportType = (ExportType) this.thirdArg;
                            String title = activity.getString(2131755713);
                            NotificationHelper.show(activity, "publishers", 2131755713, 2131230929, -3);
                            AppUtils.exportXlsx(exportType, uri, activity, title, message, -4, 2131230915, null, "publishers");
                        }
                    } catch (Exception e) {
                        AppUtils.showActivityError(e, activity);
                    }
                }
                return;
            }
            // Covers every other kind. Errors and exceptions are reported separately, and the
            // database is closed on every path.
            default: {
                FragmentActivity activity = (FragmentActivity) this.firstArg;
                StorageFile target = AppUtils.getXlsExportTarget(activity);
                if (target.requestStoragePermission(activity)) {
                    AttendanceDatabase attendanceDatabase = new AttendanceDatabase(activity, true);
                    try {
                        attendanceDatabase.openDatabase();
                        CardS10.sendServiceYearBroadcast(activity,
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

    /**
     * Always kind 1. future is awaited first, then workerFuture receives the future returned by
     * the worker.
     */
    public TaskRunnable(DeleteResult work, ResultFuture future, ResultFuture workerFuture) {
        this.kind = 1;
        this.secondArg = work;
        this.thirdArg = future;
        this.firstArg = workerFuture;
    }

    /**
     * o is stored in thirdArg, o2 in firstArg and o3 in secondArg, and z is ignored.
     */
    public TaskRunnable(Object o, Object o2, Object o3, int i, boolean z) {
        this.kind = i;
        this.thirdArg = o;
        this.firstArg = o2;
        this.secondArg = o3;
    }
}
