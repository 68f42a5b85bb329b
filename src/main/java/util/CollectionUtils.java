package util;

/** Another name of app.attendance.StringUtils, under which callers import it. */
public abstract class CollectionUtils extends app.attendance.StringUtils {}
