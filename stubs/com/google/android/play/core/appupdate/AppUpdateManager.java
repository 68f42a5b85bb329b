/*
 * Stand-in for Google Play Core in-app update (an app-store service, not rebuilt here): the
 * update check reports no update unless a test's own call offers one.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager {
    /** The version the store offers (0: none), its priority and staleness; only a test sets them. */
    private static int offeredVersionCode;
    private static int offeredPriority;
    private static Integer offeredStalenessDays;

    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    /** For tests only: the store offers this version from now on; 0 offers none again. */
    public static void offerUpdate(int versionCode, int priority, Integer stalenessDays) {
        offeredVersionCode = versionCode;
        offeredPriority = priority;
        offeredStalenessDays = stalenessDays;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // the installed version stays 0
        }
        if (offeredVersionCode > versionCode) {
            return Tasks.forResult(new AppUpdateInfo(context.getPackageName(), offeredVersionCode,
                    UpdateAvailability.UPDATE_AVAILABLE, offeredPriority, offeredStalenessDays));
        }
        return Tasks.forResult(new AppUpdateInfo(context.getPackageName(), versionCode,
                UpdateAvailability.UPDATE_NOT_AVAILABLE, 0, null));
    }

    /**
     * Starts the flow of an offered update that allows the type: the store's page of the app opens
     * for a result under requestCode, and true reports that the flow started.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
        if (!info.isUpdateTypeAllowed(appUpdateType)) {
            return false;
        }
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + info.packageName())), requestCode);
        return true;
    }

    public Task<Void> completeUpdate() {
        return Tasks.forResult(null);
    }
}
