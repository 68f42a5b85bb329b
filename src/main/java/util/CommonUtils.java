/*
 * Adds three static methods that pass their arguments, in the same order, to the inherited
 * requestPermissions, checkPermissionResult and parseIntSafe, and return those results unchanged.
 */
package util;

import android.app.Activity;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class CommonUtils extends app.error.AppUtils {
    public static boolean checkPermission(int requestCode, Activity activity, String... permissions) {
        return requestPermissions(requestCode, activity, permissions);
    }

    public static boolean isPermissionGranted(Activity activity, int requestCode, int[] grantResults) {
        return checkPermissionResult(activity, requestCode, grantResults);
    }

    public static int parseInt(int minValue, String integer) {
        return parseIntSafe(minValue, integer);
    }
}
