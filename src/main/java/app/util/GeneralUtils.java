package app.util;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class GeneralUtils extends app.error.AppUtils {}
