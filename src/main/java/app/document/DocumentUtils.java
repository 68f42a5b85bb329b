package app.document;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * A document of a documents provider (a file or a folder picked through the storage access
 * framework), read through its provider's columns. getDocumentInfo makes one for a document uri;
 * getDocumentInfoWithPermission for a folder tree uri the app holds a permission on.
 */
public abstract class DocumentUtils {

    /** The folder this document was reached from, or null. */
    public final DocumentUtils parent;
    public final Context context;
    public final Uri uri;

    protected DocumentUtils(DocumentUtils parent, Context context, Uri uri) {
        this.parent = parent;
        this.context = context;
        this.uri = uri;
    }

    /** The document of a single document uri. */
    public static DocumentInfo getDocumentInfo(Context context, Uri uri) {
        return new DocumentInfo(null, context, uri);
    }

    /** The top folder of a tree uri (a folder picked with its children). */
    public static DocumentInfo getDocumentInfoWithPermission(Context context, Uri treeUri) {
        String documentId = DocumentsContract.isDocumentUri(context, treeUri)
                ? DocumentsContract.getDocumentId(treeUri) : DocumentsContract.getTreeDocumentId(treeUri);
        return new DocumentInfo(null, context, DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId));
    }

    public Uri getUri() {
        return uri;
    }

    public abstract String getName();

    public abstract long getSize();

    public abstract long getLastModified();

    public abstract boolean isDirectory();
}
