package app.model;

import com.service.common.FileListFragment;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the visible folders, and the files whose name ends in one of the fragment's extensions
 * (the extension "." accepts every file).
 */
public final class ItemCallback implements FileFilter {
    public final FileListFragment fragment;

    public ItemCallback(FileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean accept(File file) {
        if (file.isHidden()) {
            return false;
        }
        if (file.isDirectory()) {
            return true;
        }
        if (fragment.extensions == null) {
            return false;
        }
        String name = file.getName().toLowerCase();
        for (String extension : fragment.extensions) {
            if (".".equals(extension) || name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
