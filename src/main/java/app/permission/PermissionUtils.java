package app.permission;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class PermissionUtils extends app.error.AppUtils {}
