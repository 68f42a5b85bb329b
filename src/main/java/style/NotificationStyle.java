package style;

import notification.NotificationBuilder;

/** A notification style (such as app.notify.BigTextStyleCompat): it lays out the notification being built. */
public abstract class NotificationStyle {

    /** Applies the style to the builder's platform notification. */
    public abstract void apply(NotificationBuilder builder);
}
