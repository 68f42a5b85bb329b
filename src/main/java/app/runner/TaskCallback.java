package app.runner;

/**
 * Receives the exception of a background task that failed.
 */
public interface TaskCallback {

    void onError(Exception exception);
}
