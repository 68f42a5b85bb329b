package app.common.util;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class MathUtils extends app.error.AppUtils {}
