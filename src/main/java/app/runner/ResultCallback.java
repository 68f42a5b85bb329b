package app.runner;

/**
 * Receives the result of a background task that succeeded. The code names the delivery both
 * onSuccess and onValue: an implementation overrides one of the two, and the other hands on to it.
 */
public interface ResultCallback {

    default void onSuccess(Object result) {
        onValue(result);
    }

    default void onValue(Object result) {
        onSuccess(result);
    }
}
