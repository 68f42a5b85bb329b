package notification;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class NotificationUtils extends app.error.AppUtils {}
