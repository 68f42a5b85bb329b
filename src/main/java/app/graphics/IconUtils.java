package app.graphics;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class IconUtils extends app.error.AppUtils {}
