package storage;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class StorageUtils extends app.error.AppUtils {}
