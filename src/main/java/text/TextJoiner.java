package text;

/** Another name of app.attendance.StringUtils, under which callers import it. */
public abstract class TextJoiner extends app.attendance.StringUtils {}
