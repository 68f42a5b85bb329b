package helper;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class SystemUtils extends app.error.AppUtils {}
