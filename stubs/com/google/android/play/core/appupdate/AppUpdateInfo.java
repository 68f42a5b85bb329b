/*
 * Stand-in for Google Play Core in-app update and review (an app-store service, not rebuilt
 * here): the update check always reports that no update is available, and the review flow
 * completes at once without showing anything.
 */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {
    private final String packageName;
    private final int availableVersionCode;

    AppUpdateInfo(String packageName, int availableVersionCode) {
        this.packageName = packageName;
        this.availableVersionCode = availableVersionCode;
    }

    public String packageName() {
        return packageName;
    }

    /** The installed version: nothing newer is offered. */
    public int availableVersionCode() {
        return availableVersionCode;
    }

    public int updateAvailability() {
        return UpdateAvailability.UPDATE_NOT_AVAILABLE;
    }

    public int installStatus() {
        return InstallStatus.UNKNOWN;
    }

    public Integer clientVersionStalenessDays() {
        return null;
    }

    public int updatePriority() {
        return 0;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return false;
    }
}
