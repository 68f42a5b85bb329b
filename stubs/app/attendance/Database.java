package app.attendance;

import android.content.Context;
import android.content.pm.PackageManager;

/*
 * Stand-in for the in-app update manager of the Play Core update library, which needs the Play
 * Store. It reports the installed version and no update, so no update flow starts.
 */
public class Database {

    public final Context context;

    public Database(Context context) {
        this.context = context;
    }

    /** The update state: the installed version, with no update available. */
    public ResolutionRequest getAppUpdateInfo() {
        int versionCode = 0;
        try {
            versionCode = (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always found
        }
        return new ResolutionRequest(versionCode, ResolutionRequest.UPDATE_NOT_AVAILABLE,
                ResolutionRequest.INSTALL_STATUS_UNKNOWN, null, null, null);
    }

    /** Installs a downloaded update; false, as no update is ever downloaded here. */
    public boolean completeUpdate() {
        return getAppUpdateInfo().installStatus == ResolutionRequest.INSTALL_STATUS_DOWNLOADED;
    }
}
