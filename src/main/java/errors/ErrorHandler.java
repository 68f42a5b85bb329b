package errors;

import android.content.Context;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class ErrorHandler extends app.error.AppUtils {
    public static void reportError(Exception ex, Context context) {
        handleException(ex, context);
    }

    public static void showMessage(Context context, int resId) {
        showShortToastRes(context, resId);
    }
}
