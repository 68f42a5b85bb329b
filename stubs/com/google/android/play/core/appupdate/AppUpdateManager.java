/*
 * Stand-in for Google Play Core in-app update and review (an app-store service, not rebuilt
 * here): the update check always reports that no update is available, and the review flow
 * completes at once without showing anything.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AppUpdateManager {
    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // the installed version stays 0
        }
        return Tasks.forResult(new AppUpdateInfo(context.getPackageName(), versionCode));
    }

    /** No update is ever offered, so no flow starts. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
        return false;
    }

    public Task<Void> completeUpdate() {
        return Tasks.forResult(null);
    }
}
