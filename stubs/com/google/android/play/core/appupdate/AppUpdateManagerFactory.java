/*
 * Stand-in for Google Play Core in-app update (an app-store service, not rebuilt here): the
 * update check reports no update unless a test's own call offers one.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
