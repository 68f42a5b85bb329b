package app.common.util;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class DisplayUtils extends app.error.AppUtils {}
