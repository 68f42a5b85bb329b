package numbers;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class MathUtils extends app.error.AppUtils {
    public static int average(int dividend, int divisor) {
        return divideRounded(dividend, divisor);
    }
}
