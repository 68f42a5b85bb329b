package app.text;

/** Another name of app.attendance.StringUtils, under which callers import it. */
public abstract class StringConcat extends app.attendance.StringUtils {}
