/*
 * Stand-in for Google Play Core in-app update (an app-store service, not rebuilt here): the
 * update check reports no update unless a test's own call offers one.
 */
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    public static final int FLEXIBLE = 0;
    public static final int IMMEDIATE = 1;

    private AppUpdateType() {
    }
}
