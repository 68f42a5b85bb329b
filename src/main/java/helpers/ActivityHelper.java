package helpers;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class ActivityHelper extends app.error.AppUtils {}
