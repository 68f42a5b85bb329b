package app.error;

import android.app.Activity;

/**
 * The error and message helpers of AppUtils under the name some callers use.
 */
public abstract class AppError extends AppUtils {
    public static void showError(Exception ex, Activity activity) {
        showActivityError(ex, activity);
    }
}
