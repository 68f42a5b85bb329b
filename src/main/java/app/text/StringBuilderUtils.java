package app.text;

/** Another name of app.attendance.StringUtils, under which callers import it. */
public abstract class StringBuilderUtils extends app.attendance.StringUtils {}
