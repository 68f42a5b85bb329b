package attendance;

/** Another name of app.attendance.StringUtils, under which callers import it. */
public abstract class StringUtils extends app.attendance.StringUtils {}
