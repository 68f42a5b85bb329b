package app.number;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class NumberUtils extends app.error.AppUtils {
    public static float round(float value, int places) {
        return roundTo(value, places);
    }
}
