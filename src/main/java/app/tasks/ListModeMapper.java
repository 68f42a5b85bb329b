package app.tasks;

/** Another name of app.attendance.StringUtils, under which callers import it. */
public abstract class ListModeMapper extends app.attendance.StringUtils {}
