package app.model;

/**
 * Stands in for the host while none is attached: picks go nowhere.
 */
public final class NoOpSelectionListener implements FileSelectionListener {

    @Override
    public void onFileSelected(FileEntry entry) {
    }
}
