package share;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class ShareUtils extends app.error.AppUtils {}
