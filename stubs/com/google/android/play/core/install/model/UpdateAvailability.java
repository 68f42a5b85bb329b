/*
 * Stand-in for Google Play Core in-app update and review (an app-store service, not rebuilt
 * here): the update check always reports that no update is available, and the review flow
 * completes at once without showing anything.
 */
package com.google.android.play.core.install.model;

public final class UpdateAvailability {
    public static final int UNKNOWN = 0;
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;
    public static final int DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS = 3;

    private UpdateAvailability() {
    }
}
