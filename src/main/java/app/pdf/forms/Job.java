package app.pdf.forms;

/** Work that waits until the user has confirmed a dialog, such as the recommended-form notice. */
public interface Job {
    void execute();

    /** The same as execute, under the name FormPreferenceBase calls. */
    default void run() {
        execute();
    }
}
