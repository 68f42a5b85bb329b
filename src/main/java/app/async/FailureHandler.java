package app.async;

/** Failure listener of a background task. */
public interface FailureHandler {
    void onFailure(Exception e);
}
