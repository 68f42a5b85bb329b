package error;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class ErrorHandler extends app.error.AppUtils {}
