package app.attendance;

import android.app.PendingIntent;

/*
 * Stand-in for the in-app update information of the Play Core update library (which works only
 * with the Play Store): what the store offers and the intents that start an update. Made by
 * Database.getAppUpdateInfo, which never finds an update here.
 */
public final class ResolutionRequest {

    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;
    public static final int INSTALL_STATUS_UNKNOWN = 0;
    public static final int INSTALL_STATUS_DOWNLOADED = 11;

    public final int availableVersionCode;
    public final int updateAvailability;
    public final int installStatus;
    /** How urgent the offered update is, or null. */
    public final Integer updatePriority;
    private final PendingIntent flexibleIntent;
    private final PendingIntent immediateIntent;
    /** Set while an update flow started from this request is open. */
    public boolean inProgress;

    public ResolutionRequest(int availableVersionCode, int updateAvailability, int installStatus, Integer updatePriority,
            PendingIntent flexibleIntent, PendingIntent immediateIntent) {
        this.availableVersionCode = availableVersionCode;
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
        this.updatePriority = updatePriority;
        this.flexibleIntent = flexibleIntent;
        this.immediateIntent = immediateIntent;
    }

    /** The intent that starts an update of the options' type, or null when that type is not offered. */
    public PendingIntent buildIntent(ResolutionResult options) {
        return options.updateType == ResolutionResult.IMMEDIATE ? immediateIntent : flexibleIntent;
    }
}
