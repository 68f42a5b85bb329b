/*
 * Serves MainActivity as three callbacks: a Job that runs an ExportS1Task for the current report
 * date on a new thread, a period-change listener that passes the pager's date and entity id to its
 * summary and detail fragments, and a Play Core success listener for update checks. The period
 * handler compares each fragment's date and groupId with the controller's values and restarts that
 * fragment's loader 0 only when something changed. When a fragment does not exist yet, a pending
 * flag is set on the controller instead. The update handler starts a flexible update, marks the
 * activity as changed, or completes a downloaded update.
 */
package app.model;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import app.common.util.AppUtils;
import app.database.DataChangeListener;
import app.loader.LoaderCallbacks;
import app.loader.LoaderManager;
import app.pdf.forms.Job;
import app.report.CongregationDetailFragment;
import app.report.CongregationSummaryFragment;
import app.report.ExportS1Task;
import app.report.PagerController;
import com.service.secretary.MainActivity;
import app.error.AppError;
import android.util.Log;

/**
 * Callback of {@link MainActivity} for jobs, period changes and
 * in-app update results.
 * 
 */
public final class MainUpdateCallback implements OnSuccessListener<AppUpdateInfo>,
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
        final MainActivity context = this.activity;
        // The report date is read when execute runs, not when the callback is created.
        final DateValue reportDate = context.currentReportDate;
        (new Thread(new ExportS1Task(context, reportDate, 0)))
                .start();
    }

    @Override
    public void onPeriodChanged(final int attendanceType,
            final long entityId, final boolean disableGroup) {
        // When disableGroup is true nothing changes, not even controller.entityId.
        if (!disableGroup) {
            final PagerController controller = this.activity.pagerController;
            // entityId is stored on the controller first, so the detail branch below reads the
            // same value through controller.entityId.
            controller.entityId = entityId;
            final DateValue reportDate = controller.reportDate;
            final CongregationSummaryFragment summary = controller.summaryFragment;
            if (summary != null) {
                // Example: the same date and the same groupId skip the reload; a different date or
                // id updates the fragment and restarts its loader.
                if (!summary.date.isSame(reportDate) || summary.groupId != entityId) {
                    summary.date = reportDate.copy();
                    summary.groupId = entityId;
                    // The state bundle is taken only after date and groupId have been set.
                    final Bundle bundle = summary.getStateBundle();
                    final LoaderCallbacks callbacks = (LoaderCallbacks) summary.loaderCallbacks;
                    if (callbacks != null) {
                        // Restart the loader with the new arguments.
                        final LoaderManager loaderManager = LoaderManager.getInstance(summary);
                        // A running loader is destroyed before restartLoader, and forceLoad starts
                        // the new load at once instead of waiting.
                        if (loaderManager.hasRunningLoaders()) {
                            loaderManager.destroyLoader(0);
                        }
                        loaderManager.restartLoader(0, bundle, callbacks).forceLoad();
                    }
                }
            } else {
                // With no summary fragment, the flag records that this change was not applied to
                // one.
                controller.summaryPending = true;
            }
            final CongregationDetailFragment detail = controller.detailFragment;
            if (detail != null) {
                final long currentId = controller.entityId;
                if (!detail.date.isSame(reportDate) || detail.groupId != currentId) {
                    detail.date = reportDate.copy();
                    detail.groupId = currentId;
                    final Bundle bundle = detail.getStateBundle();
                    final LoaderCallbacks callbacks = (LoaderCallbacks) detail.loaderCallbacks;
                    if (callbacks != null) {
                        // Restart the loader with the new arguments.
                        final LoaderManager loaderManager = LoaderManager.getInstance(detail);
                        if (loaderManager.hasRunningLoaders()) {
                            loaderManager.destroyLoader(0);
                        }
                        loaderManager.restartLoader(0, bundle, callbacks).forceLoad();
                    }
                }
            } else {
                // The detail side gets the same treatment through its own flag.
                controller.detailPending = true;
            }
        }
    }

    @Override
    public void onSuccess(final AppUpdateInfo info) {
        // Check the result of the Play Core update task: offer an available
        // update, or complete an update that is ready to install.
        // The flow launches when the update has been offered for 7 days or more, or when the
        // offered version is at least 5 above the installed versionCode.
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            boolean redirect;
            // Example: a staleness of 7 or more redirects at once; with staleness null or 3, an
            // installed versionCode of 40 and an available 45 redirects because 45 - 40 = 5, while
            // an available 44 does not.
            final Integer stalenessDays = info.clientVersionStalenessDays();
            if (stalenessDays != null && (stalenessDays >= 7)) {
                redirect = true;
            } else {
                // If the package lookup fails, appVersion stays 0, so an available versionCode of
                // 5 or more counts as far enough ahead.
                int appVersion = 0;
                try {
                    final MainActivity context = this.activity;
                    appVersion = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    AppError.logException(e);
                }
                redirect = (info.availableVersionCode() - appVersion) >= 5;
            }
            // Without a redirect, or when flexible updates are not allowed, the activity only gets
            // markItemChanged, and only while it is still alive.
            if (!(redirect && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE))) {
                if (!AppUtils.isActivityDead(this.activity)) {
                    this.activity.markItemChanged();
                }
            } else {
                // The flexible flow here; the drawer's entry asks for the immediate one.
                util.AppUtils.launchIntentSender(this.activity, info, AppUpdateType.FLEXIBLE);
            }
        } else if (info.installStatus() == InstallStatus.DOWNLOADED) {
            // Complete the pending update.
            AppUpdateManagerFactory.create(this.activity).completeUpdate();
        }
    }

}
