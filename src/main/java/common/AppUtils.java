/*
 * Gives three inherited app.error.AppUtils helpers the names callers use, each forwarding its
 * arguments unchanged.
 */
package common;

import android.content.Context;
import android.view.View;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class AppUtils extends app.error.AppUtils {
    public static int parseInt(int minValue, String integer) {
        return parseIntSafe(minValue, integer);
    }

    /**
     * Arguments keep their order, so group arrives as showNotification's second argument.
     */
    public static void showGroupSummary(Context context, String group, int titles, int smallIcon, int id) {
        showNotification(context, group, titles, smallIcon, id);
    }

    public static View inflateView(Context context, int resId) {
        return inflateLayout(context, resId);
    }
}
