package app.runner;

/** Failure listener of a ReportTableBuilder task (DispatchRunnable kind 1). */
public interface ErrorListener {
    void onError(Exception exception);
}
