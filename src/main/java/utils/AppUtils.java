package utils;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class AppUtils extends app.error.AppUtils {}
