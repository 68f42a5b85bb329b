/*
 * Holds no state; each static method hands the exception unchanged to a matching AppUtils routine,
 * and the private constructor prevents instances.
 */
package logging;

import android.app.Activity;
import android.content.Context;

import app.error.AppUtils;

/**
 * Error reporting of the PIN screen, handed to AppUtils.
 */
public final class ErrorLog {
    private ErrorLog() {
    }

    public static void logError(Exception ex, Context context) {
        AppUtils.handleException(ex, context);
    }

    public static void printError(Exception ex) {
        AppUtils.logException(ex);
    }

    /**
     * Needs an Activity, not just a Context.
     */
    public static void showError(Exception ex, Activity activity) {
        AppUtils.showActivityError(ex, activity);
    }
}
