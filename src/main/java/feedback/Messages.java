package feedback;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class Messages extends app.error.AppUtils {}
