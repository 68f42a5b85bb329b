/*
 * Reads a document's metadata from its provider on every call: each getter queries one
 * DocumentsContract column of the uri through StringUtils, and nothing is kept between calls. The
 * abstract DocumentUtils getters map onto these reads.
 */
package app.document;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.attendance.StringUtils;

/** A document whose name, size, date and kind are read from its provider. */
public class DocumentInfo extends DocumentUtils {

    public DocumentInfo(DocumentUtils parent, Context context, Uri uri) {
        super(parent, context, uri);
    }

    public String getDisplayName() {
        return StringUtils.queryString(context, uri, DocumentsContract.Document.COLUMN_DISPLAY_NAME);
    }

    @Override
    public String getName() {
        return getDisplayName();
    }

    public long length() {
        return StringUtils.queryLong(context, uri, DocumentsContract.Document.COLUMN_SIZE, 0);
    }

    @Override
    public long getSize() {
        return length();
    }

    @Override
    public long getLastModified() {
        return StringUtils.queryLong(context, uri, DocumentsContract.Document.COLUMN_LAST_MODIFIED, 0);
    }

    @Override
    public boolean isDirectory() {
        // A document counts as a folder only when its mime type equals the directory type; because
        // equals is called on the constant, a null type gives false.
        return DocumentsContract.Document.MIME_TYPE_DIR.equals(
                StringUtils.queryString(context, uri, DocumentsContract.Document.COLUMN_MIME_TYPE));
    }
}
