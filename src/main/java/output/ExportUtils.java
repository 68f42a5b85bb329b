package output;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class ExportUtils extends app.error.AppUtils {}
