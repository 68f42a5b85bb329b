package app.model;

import java.util.Comparator;

/**
 * The parent link first, then folders, then files, each by name ignoring case.
 */
public final class FileComparator implements Comparator<Object> {

    @Override
    public int compare(Object a, Object b) {
        FileEntry first = (FileEntry) a;
        FileEntry second = (FileEntry) b;
        if (first.isParentLink != second.isParentLink) {
            return first.isParentLink ? -1 : 1;
        }
        if (first.isDirectory != second.isDirectory) {
            return first.isDirectory ? -1 : 1;
        }
        return String.CASE_INSENSITIVE_ORDER.compare(first.name, second.name);
    }
}
