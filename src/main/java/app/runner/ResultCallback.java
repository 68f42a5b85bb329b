package app.runner;

/**
 * Receives the result of a background task that succeeded.
 */
public interface ResultCallback {

    void onSuccess(Object result);

    /**
     * The same delivery under the name the task dispatcher uses.
     */
    default void onValue(Object result) {
        onSuccess(result);
    }
}
