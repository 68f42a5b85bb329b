/*
 * Stand-in for Google Play Core in-app update (an app-store service, not rebuilt here): the
 * update check reports no update unless a test's own call offers one.
 */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {
    private final String packageName;
    private final int availableVersionCode;
    private final int updateAvailability;
    private final int updatePriority;
    private final Integer clientVersionStalenessDays;

    AppUpdateInfo(String packageName, int availableVersionCode, int updateAvailability, int updatePriority,
            Integer clientVersionStalenessDays) {
        this.packageName = packageName;
        this.availableVersionCode = availableVersionCode;
        this.updateAvailability = updateAvailability;
        this.updatePriority = updatePriority;
        this.clientVersionStalenessDays = clientVersionStalenessDays;
    }

    public String packageName() {
        return packageName;
    }

    /** The offered version, or the installed one when nothing newer is offered. */
    public int availableVersionCode() {
        return availableVersionCode;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return InstallStatus.UNKNOWN;
    }

    /** Days since the store offered the update, or null when unknown. */
    public Integer clientVersionStalenessDays() {
        return clientVersionStalenessDays;
    }

    public int updatePriority() {
        return updatePriority;
    }

    /** Both flows are allowed for an offered update, none otherwise. */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return updateAvailability == UpdateAvailability.UPDATE_AVAILABLE;
    }
}
