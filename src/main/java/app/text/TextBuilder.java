package app.text;

/** Another name of app.attendance.StringUtils, under which callers import it. */
public abstract class TextBuilder extends app.attendance.StringUtils {
    public static StringBuilder of(String start) {
        return newBuilder(start);
    }
}
