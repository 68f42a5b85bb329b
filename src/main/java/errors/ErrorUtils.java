package errors;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class ErrorUtils extends app.error.AppUtils {}
