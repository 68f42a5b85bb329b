package app.attendance;

/** Another name of app.attendance.StringUtils, under which callers import it. */
public abstract class DateHelper extends app.attendance.StringUtils {}
