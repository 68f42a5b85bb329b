package app.util;

import android.content.Context;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class UiUtils extends app.error.AppUtils {
    public static int getColor(Context context, int id) {
        return getColorCompat(context, id);
    }

    public static int getThemeColor(Context context, int attrColor) {
        return resolveThemeColor(context, attrColor);
    }
}
