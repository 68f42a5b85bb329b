package util;

import android.app.Activity;
import app.listener.BaseActivity;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class GeneralUtils extends app.error.AppUtils {
    public static void showException(Exception ex, Activity activity) {
        showActivityError(ex, activity);
    }

    public static void showSaveError(BaseActivity activity) {
        showErrorToast(activity);
    }
}
