package app.model;

/**
 * The host of a FileListFragment, told which entry the user picked.
 */
public interface FileSelectionListener {

    void onFileSelected(FileEntry entry);
}
