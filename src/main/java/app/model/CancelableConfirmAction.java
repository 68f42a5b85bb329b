package app.model;

/**
 * A {@link ConfirmAction} that is also told when the user answers no.
 */
public interface CancelableConfirmAction {
    void onCancel();
}
