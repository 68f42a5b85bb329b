/*
 * Builds a Drive search query from a folder id and an optional name filter, then runs a files list
 * request through the manager's Drive service. It returns the response with only the id, name,
 * MIME type, size and modified time of each file.
 */
package app.backup;


import java.util.concurrent.Callable;

import app.model.FileEntry;

/**
 * Lists the Drive files inside one folder (its document id), optionally only those whose name
 * contains the search query.
 */
public final class DriveListTask implements Callable {
    public final DriveBackupManager manager;
    public final String folderId;
    public final String query;
    public final FileEntry entry;

    public DriveListTask(DriveBackupManager manager, String folderId, String query, FileEntry entry) {
        this.manager = manager;
        this.folderId = folderId;
        this.query = query;
        this.entry = entry;
    }

    @Override
    public final Object call() throws Exception {
        // Only files that are direct children of the folder and not in the trash match.
        StringBuilder q = new StringBuilder("'").append(escape(folderId)).append("' in parents and trashed = false");
        if (query != null && !query.isEmpty()) {
            q.append(" and name contains '").append(escape(query)).append("'");
        }
        return manager.driveService.files().list()
                .setQ(q.toString())
                .setFields("files(id, name, mimeType, size, modifiedTime)")
                .execute();
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash put in front of a quote
     * is not doubled again: O'Neil becomes O\'Neil, and null becomes the empty string.
     */
    private static String escape(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
