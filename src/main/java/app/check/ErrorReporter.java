package app.check;

import android.util.Log;

/** Logs a task failure before its listener sees it. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Exception exception) {
        Log.w("ErrorReporter", "task failed", exception);
    }
}
