/*
 * Adds three shorter names to the inherited helpers; each one passes its arguments to the helper
 * it wraps and returns that helper's result unchanged.
 */
package app.common.util;

import android.content.Context;
import java.io.File;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class AppUtils extends app.error.AppUtils {
    public static boolean makeDirectory(File dir) {
        return ensureDirectory(dir);
    }

    public static boolean showMessage(Context context, CharSequence message, int length) {
        return showToast(context, message, length);
    }

    public static boolean checkConnection(Context context, boolean displayToast) {
        return checkNetworkAvailable(context, displayToast);
    }
}
