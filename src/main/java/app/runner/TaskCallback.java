package app.runner;

/**
 * Receives the exception of a background task that failed. The code names the delivery both
 * onError and onFailure: an implementation overrides one of the two, and the other hands on to it.
 */
public interface TaskCallback {

    default void onError(Exception exception) {
        onFailure(exception);
    }

    default void onFailure(Exception exception) {
        onError(exception);
    }
}
