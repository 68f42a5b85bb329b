/*
 * Runnable that refreshes a FileListFragment's entries in one of three ways chosen by mode. Mode 0
 * only empties the list and redraws it; mode 1 lists a storage-access document tree; any other
 * value lists a directory on the file system. Modes 1 and the default both rebuild from
 * currentDir, add a ".." entry when currentDir differs from previousDir, and end with
 * FileListFragment.sortAll even if currentDir is null. Mode 0 refreshes the count text and both
 * adapters itself. Errors while listing are caught inside run and reported through AppUtils rather
 * than thrown.
 */
package app.model;

import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import error.AppUtils;

import com.service.common.FileListFragment;

import java.io.File;
import java.util.Calendar;

public final class FileListLoader implements Runnable {
    public final FileListFragment fragment;
    /**
     * 0 clears the list, 1 reads the document tree, and any other value reads the file system.
     */
    public final int mode;

    public FileListLoader(FileListFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FileListFragment fileListFragment = this.fragment;
        switch (this.mode) {
            case 0:
                // Both the list and the grid adapter are notified, so whichever view is shown
                // reflects the empty list.
                fileListFragment.entries.clear();
                fileListFragment.updateCountText();
                fileListFragment.listAdapter.notifyDataSetChanged();
                fileListFragment.gridAdapter.notifyDataSetChanged();
                return;
            case 1:
                try {
                    // The list is emptied first, so a null currentDir leaves it empty while
                    // sortAll still runs.
                    fileListFragment.entries.clear();
                    FileEntry fileEntry = fileListFragment.currentDir;
                    if (fileEntry != null) {
                        // A currentDir whose document URI equals previousDir's gets no parent-link
                        // row.
                        if (!fileEntry.documentUri.equals(fileListFragment.previousDir.documentUri)) {
                            fileListFragment.entries.add(new FileEntry(fileListFragment.currentDir));
                        }
                        Calendar.getInstance().getTimeInMillis();
                        Cursor cursor = null;
                        try {
                            String[] projection = {"document_id", "_display_name", "last_modified", "_size", "mime_type"};
                            FileEntry currentDir = fileListFragment.currentDir;
                            // The children URI comes from currentDir's tree URI and its document
                            // id, so both must be set on document entries.
                            Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(currentDir.documentUri, currentDir.documentId);
                            cursor = fileListFragment.context.getContentResolver().query(childrenUri, projection, null, null, null);
                            // A null cursor or an empty result adds no rows; the parent link, if
                            // added, remains.
                            if (cursor != null && cursor.moveToFirst()) {
                                // getColumnIndex returns -1 for a column the provider does not
                                // supply.
                                int idColumn = cursor.getColumnIndex("document_id");
                                int nameColumn = cursor.getColumnIndex("_display_name");
                                int modifiedColumn = cursor.getColumnIndex("last_modified");
                                int sizeColumn = cursor.getColumnIndex("_size");
                                int mimeColumn = cursor.getColumnIndex("mime_type");
                                do {
                                    String displayName = cursor.getString(nameColumn);
                                    if (displayName != null) {
                                        // Only this MIME type counts as a folder; every other type
                                        // is treated as a file and filtered by extension.
                                        boolean isDirectory = "vnd.android.document/directory".equals(cursor.getString(mimeColumn));
                                        if (!isDirectory) {
                                            // Files are listed only when their name ends in one of the accepted extensions
                                            String[] extensions = fileListFragment.extensions;
                                            boolean accepted = false;
                                            for (String extension : extensions) {
                                                // Only the name is lower-cased, not the extension,
                                                // so extensions must be given in lower case to
                                                // match. An empty extensions array admits only
                                                // folders.
                                                if (displayName.toLowerCase().endsWith(extension)) {
                                                    accepted = true;
                                                    break;
                                                }
                                            }
                                            if (!accepted) {
                                                // Inside a do-while, continue jumps to the
                                                // moveToNext condition, so a rejected file still
                                                // moves the cursor forward.
                                                continue;
                                            }
                                        }
                                        String documentId = cursor.getString(idColumn);
                                        // Each child gets its own document URI within the same
                                        // tree, which lets a later load query a chosen folder's
                                        // children.
                                        fileListFragment.entries.add(new FileEntry(documentId, displayName, cursor.getLong(modifiedColumn), cursor.getLong(sizeColumn), isDirectory, fileListFragment.currentDir, DocumentsContract.buildDocumentUriUsingTree(fileListFragment.currentDir.documentUri, documentId)));
                                    }
                                } while (cursor.moveToNext());
                            }
                        } catch (Exception e) {
                            // A query error is reported but does not end the method: rows read so
                            // far stay, sortAll still runs, and the finally block closes the
                            // cursor in every case.
                            AppUtils.handleException(e, fileListFragment.context);
                        } finally {
                            AppUtils.closeCursor(cursor);
                        }
                        Calendar.getInstance().getTimeInMillis();
                    }
                    FileListFragment.sortAll(fileListFragment);
                    return;
                } catch (Exception e2) {
                    AppUtils.showActivityError(e2, fileListFragment.getActivity());
                    return;
                }
            default:
                try {
                    fileListFragment.entries.clear();
                    FileEntry currentDir = fileListFragment.currentDir;
                    if (currentDir != null) {
                        // Comparing canonical paths makes different spellings of the same
                        // directory, such as ones with ".." segments, count as equal.
                        // getCanonicalPath can throw IOException, which the catch below handles.
                        if (!currentDir.file.getCanonicalPath().equals(fileListFragment.previousDir.file.getCanonicalPath())) {
                            fileListFragment.entries.add(new FileEntry(fileListFragment.currentDir));
                        }
                        // listFiles returns null when the path is not a readable directory; then
                        // only the parent link, if any, is listed.
                        File[] files = fileListFragment.currentDir.file.listFiles(fileListFragment.fileFilter);
                        if (files != null) {
                            for (File file : files) {
                                // Entries are built from the File objects, so size, time and the
                                // directory flag come from the file system.
                                fileListFragment.entries.add(new FileEntry(file, fileListFragment.currentDir));
                            }
                        }
                    }
                    FileListFragment.sortAll(fileListFragment);
                    return;
                } catch (Exception e3) {
                    AppUtils.showActivityError(e3, fileListFragment.getActivity());
                    return;
                }
        }
    }
}
