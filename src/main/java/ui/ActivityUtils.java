package ui;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class ActivityUtils extends app.error.AppUtils {}
