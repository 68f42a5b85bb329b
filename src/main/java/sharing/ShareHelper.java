package sharing;

import android.app.Activity;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class ShareHelper extends app.error.AppUtils {
    public static void reportException(Exception ex, Activity activity) {
        showActivityError(ex, activity);
    }
}
