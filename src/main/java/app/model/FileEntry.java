/*
 * Describes one row of a file browser: a local file, a storage-access document, or the synthetic
 * ".." parent link. Entries form a chain through parent, and each entry's file is built from its
 * parent's file plus its own name. A document entry therefore still carries a path that isSamePath
 * and saveTo can use. saveTo stores an entry as a path and, for documents, as the ids of its whole
 * ancestor chain.
 */
package app.model;

import android.content.SharedPreferences;
import android.net.Uri;

import app.attendance.StringUtils;
import error.AppUtils;
import app.attendance.StringUtils;

import java.io.File;
import app.tasks.ListModeMapper;

public final class FileEntry {
    public File file;
    public final boolean isDirectory;
    public final boolean isParentLink;
    public final long lastModified;
    /**
     * Holds the lower-cased result of AppUtils.getFileExtension(name) for files, and an empty
     * string for directories and parent links.
     */
    public final String lowerName;
    public final String name;
    public final FileEntry parent;
    /**
     * The only mutable flag besides the document fields; every constructor starts it false.
     */
    public boolean selected;
    public final long size;
    public String documentId;
    public Uri documentUri;

    /**
     * Builds the parent link of a directory: named "..", with zero time and size, not flagged as a
     * directory, and with file resolving to "..” under parent.file.
     */
    public FileEntry(FileEntry parent) {
        this("..", 0L, 0L, false, true, parent);
    }

    /**
     * Writes the absolute path under key. A document entry also gets key + "_Ids": its own id,
     * then each ancestor's id nearest first, each preceded by a separator character. For example,
     * id c with parent b and grandparent a stores c, b, a in that order.
     */
    public final void saveTo(String key, SharedPreferences.Editor editor) {
        editor.putString(key, this.file.getAbsolutePath());
        String documentId = this.documentId;
        if (!StringUtils.isNullOrEmpty(documentId)) {
            StringBuilder builder = ListModeMapper.newBuilder(documentId);
            for (FileEntry fileEntry = this.parent; fileEntry != null; fileEntry = fileEntry.parent) {
                builder.append((char) 8226);
                builder.append(fileEntry.documentId);
            }
            editor.putString(key.concat("_Ids"), builder.toString());
        }
    }

    /**
     * A null argument gives false. Entries built in different ways, such as from a File and from a
     * document, still match when their absolute paths agree.
     */
    public final boolean isSamePath(FileEntry other) {
        return other != null && StringUtils.areEqual(this.file.getAbsolutePath(), other.file.getAbsolutePath());
    }

    @Override
    public final String toString() {
        return this.name;
    }

    /**
     * A null parent makes name itself the path; otherwise the path is resolved under parent.file.
     */
    public FileEntry(String name, long lastModified, long size, boolean isDirectory, boolean isParentLink, FileEntry parent) {
        this.name = name;
        if (!isDirectory && !isParentLink) {
            this.lowerName = AppUtils.getFileExtension(name).toLowerCase();
        } else {
            this.lowerName = "";
        }
        this.lastModified = lastModified;
        this.size = size;
        this.isDirectory = isDirectory;
        this.isParentLink = isParentLink;
        this.selected = false;
        if (parent == null) {
            this.file = new File(name);
            this.parent = null;
        } else {
            this.file = new File(parent.file, name);
            this.parent = parent;
        }
    }

    public FileEntry(File file, FileEntry parent) {
        // The delegated call builds a file from parent and name; replacing it with the given File
        // keeps that File's exact path even when parent is null or is not its real directory.
        this(file.getName(), file.lastModified(), file.length(), file.isDirectory(), false, parent);
        this.file = file;
    }

    public FileEntry(String documentId, String name, long lastModified, long size, boolean isDirectory, FileEntry parent, Uri documentUri) {
        // documentUri stays null unless this seven-argument form is used.
        this(documentId, name, lastModified, size, isDirectory, parent);
        this.documentUri = documentUri;
    }

    public FileEntry(String documentId, String name, long lastModified, long size, boolean isDirectory, FileEntry parent) {
        // Document entries are never parent links, and their lowerName is derived from name like
        // any other file.
        this(name, lastModified, size, isDirectory, false, parent);
        this.documentId = documentId;
    }
}
