package app.notify;

import android.content.Context;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class NotificationHelper extends app.error.AppUtils {
    public static void show(Context context, String group, int titles, int smallIcon, int id) {
        showNotification(context, group, titles, smallIcon, id);
    }
}
