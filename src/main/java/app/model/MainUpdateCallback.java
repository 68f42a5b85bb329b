package app.model;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import app.error.AppUtils;
import app.database.DataChangeListener;
import app.error.AppError;
import app.pdf.forms.Job;
import app.report.CongregationDetailFragment;
import app.report.CongregationSummaryFragment;
import app.report.ExportS1Task;
import app.report.PagerController;
import com.service.secretary.MainActivity;

/**
 * Callback of {@link MainActivity} for jobs, period changes and
 * in-app update results.
 * 
 */
public final class MainUpdateCallback implements J0.c_2,
        DataChangeListener, Job {

    /**
     * Parent {@link MainActivity}.
     */
    public final MainActivity activity;

    /**
     * Constructor for the callback.
     * 
     * @param activity
     *            Parent {@link MainActivity}.
     */
    public MainUpdateCallback(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        // The export runs on a new thread, so execute() returns at once. The report date is read
        // once here and handed to the task.
        final MainActivity context = this.activity;
        final ReportDate reportDate = context.currentReportDate;
        (new Thread(new ExportS1Task(context, reportDate, 0)))
                .start();
    }

    @Override
    public void onPeriodChanged(final int attendanceType,
            final long entityId, final boolean disableGroup) {
        // Nothing happens when disableGroup is true. The entity id goes onto the controller first
        // because the detail part below reads it back from there.
        if (!disableGroup) {
            final PagerController controller = this.activity.pagerController;
            controller.entityId = entityId;
            final ReportDate reportDate = controller.reportDate;
            final CongregationSummaryFragment summary = controller.summaryFragment;
            if (summary != null) {
                // The loader restarts only when the date or entity really changed, so repeat calls
                // with the same period do nothing. The fragment gets its own copy() of the date,
                // not the controller's instance.
                if (!summary.reportDate.isSameAs(reportDate) || summary.entityId != entityId) {
                    summary.reportDate = reportDate.copy();
                    summary.entityId = entityId;
                    final Bundle bundle = summary.buildArguments();
                    final ListLoaderCallbacks callbacks = summary.loaderCallbacks;
                    if (callbacks != null) {
                        // Restart the loader with the new arguments.
                        final J.g_2 loaderManager = J.b_2.b(summary);
                        if (loaderManager.c()) {
                            loaderManager.a(0);
                        }
                        loaderManager.e(0, bundle, (J.a_2) callbacks).f();
                    }
                }
            } else {
                // With no fragment yet, only a pending flag is set and no loader is touched.
                controller.summaryPending = true;
            }
            // The detail pane follows the same rule as the summary, with its own pending flag.
            final CongregationDetailFragment detail = controller.detailFragment;
            if (detail != null) {
                final long currentId = controller.entityId;
                if (!detail.reportDate.isSameAs(reportDate) || detail.entityId != currentId) {
                    detail.reportDate = reportDate.copy();
                    detail.entityId = currentId;
                    final Bundle bundle = detail.buildArguments();
                    final ListLoaderCallbacks callbacks = detail.loaderCallbacks;
                    if (callbacks != null) {
                        // Restart the loader with the new arguments.
                        final J.g_2 loaderManager = J.b_2.b(detail);
                        if (loaderManager.c()) {
                            loaderManager.a(0);
                        }
                        loaderManager.e(0, bundle, (J.a_2) callbacks).f();
                    }
                }
            } else {
                controller.detailPending = true;
            }
        }
    }

    @Override
    public void o(final Object results) {
        // Check the result of the Play Core update task: offer an available
        // update, or complete an update that is ready to install.
        final K0.a_2 resolutionRequest = (K0.a_2) results;
        // The flow launches when priority is 7 or more, or when the offered value is at least 5
        // above the installed versionCode.
        if (resolutionRequest.b == 2) {
            boolean redirect;
            final Integer updatePriority = resolutionRequest.d;
            if (updatePriority != null && (updatePriority >= 7)) {
                redirect = true;
            } else {
                // If the package lookup fails, appVersion stays 0, so the offered value alone is
                // compared with 5.
                int appVersion = 0;
                try {
                    final MainActivity context = this.activity;
                    appVersion = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    AppError.logException(e);
                }
                // Example: an offered 45 against an installed 40 gives 5 and launches, but 44
                // gives 4 and does not.
                redirect = (resolutionRequest.a - appVersion) >= 5;
            }
            // When nothing is launched, the item is only marked changed, and only while the
            // activity is still alive.
            if (!(redirect && resolutionRequest
                    .a(K0.n_2.a(0)) != null)) {
                if (!AppError.isActivityDead(this.activity)) {
                    this.activity.markItemChanged();
                }
            } else {
                // Request code 0 here; the drawer callback uses 1.
                AppUtils.launchIntentSender(this.activity, resolutionRequest,
                        0);
            }
        } else if (resolutionRequest.c == 11) {
            // Complete the pending update.
            final K0.d_2 database = AppUtils
                    .getDatabase(this.activity);
            final String packageName = database.b.getPackageName();
            final K0.j_2 updateManager = database.a;
            final L0.p_2 updateTask = updateManager.a;
            // With no task, error -9 is logged under "PlayCore" only when that tag is loggable at
            // level 6, which is Log.ERROR.
            if (updateTask == null) {
                Object[] args = new Object[] {
                        Integer
                                .valueOf(-9)
                };
                final L0.j_2 playLogger = K0.j_2.e;
                if (Log.isLoggable("PlayCore", 6)) {
                    Log.e("PlayCore", L0.j_2.c(playLogger.b, "onError(%d)", args));
                }
                (new J0.j_2()).l(new M0.a_2(
                        -9));
            } else {
                final Object[] args = new Object[] {
                        packageName
                };
                final L0.j_2 playLogger = K0.j_2.e;
                playLogger.b(
                        "completeUpdate(%s)", args);
                final J0.e_2 completionListener = new J0.e_2();
                final K0.f_2 completeRunnable = new K0.f_2(updateManager,
                        completionListener,
                        completionListener, packageName,
                        1);
                // Both runnables share one completion listener, and the one posted to the task
                // carries completeRunnable.
                final K0.f_2 taskRunnable = new K0.f_2(updateTask,
                        completionListener, completionListener,
                        completeRunnable,
                        2);
                updateTask
                        .a()
                        .post(taskRunnable);
            }
        }
    }

}
