package app.error;

/**
 * The error and message helpers of AppUtils under the name some callers use.
 */
public abstract class AppError extends AppUtils {
}
