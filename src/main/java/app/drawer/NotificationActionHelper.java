package app.drawer;

import android.app.Notification;

/** Notification grouping on the platform builder. */
public final class NotificationActionHelper {

    private NotificationActionHelper() {
    }

    public static void setGroup(Notification.Builder builder, String group) {
        builder.setGroup(group);
    }

    /** Makes the notification the summary of its group. */
    public static void setGroupSummary(Notification.Builder builder) {
        builder.setGroupSummary(true);
    }
}
