package app.text;

/** Another name of app.attendance.StringUtils, under which callers import it. */
public abstract class Strings extends app.attendance.StringUtils {}
