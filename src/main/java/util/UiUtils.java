package util;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class UiUtils extends app.error.AppUtils {}
