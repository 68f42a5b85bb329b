/*
 * Wraps a storage location that is either a content Uri (a Storage Access Framework tree or a
 * MediaStore item) or a plain filesystem path, and sends each operation to the matching Android
 * API. Each constructor assigns only one of uri or path. findFile searches the location for a
 * name. createUri reuses a match or creates a new document, MediaStore entry or File.
 * openOutputStream2 opens the result and records outputUri and tempFile, which saveAsExcel and
 * scanCreatedFile read afterwards.
 */
package app.action;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.FragmentActivity;

import com.service.secretary.R;

import app.document.DocumentInfo;
import app.document.DocumentUtils;
import app.attendance.StringUtils;
import app.error.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import spreadsheet.Workbook;
import app.text.StringBuilderUtils;
import app.permission.PermissionUtils;

public final class StorageFile
{
  /**
   * Content Uri of the location; when non-null it takes priority over path in the branching
   * methods.
   */
  public Uri uri;
  /**
   * Filesystem path, used when uri is null; an empty path together with a null uri makes isEmpty
   * true.
   */
  public String path;
  /**
   * Set by createUri when writing goes to a plain File; openOutputStream2 writes to it directly,
   * and scanCreatedFile reports it and clears it.
   */
  public File tempFile;
  /**
   * Uri of the last target opened by openOutputStream2, or null when opening failed; saveAsExcel
   * returns it.
   */
  public Uri outputUri;
  /**
   * Top-level public folder that getRelativePath falls back to when path lies under neither
   * Downloads nor Documents.
   */
  public String defaultDirectory = Environment.DIRECTORY_DOWNLOADS;

  public StorageFile(Uri uri)
  {
    this.uri = uri;
  }
  public StorageFile(String path)
  {
    this.path = path;
  }
  /**
   * The PickUri key wins; otherwise PickFile is read as a path.
   */
  public StorageFile(Bundle bundle)
  {
    if (bundle.containsKey("PickUri"))
      uri = Uri.parse(bundle.getString("PickUri"));
    else
      path = bundle.getString("PickFile");
  }
  /**
   * On Android 11 or later the stored uri string is resolved through AppUtils.findPersistedUri;
   * earlier versions read the stored directory path, defaulting to empty.
   */
  public StorageFile(Context context, String pref_storage_uri,  String pref_storage_dir)
  {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    if (AppUtils.isAndroid11OrLater())
      uri = AppUtils.findPersistedUri(context, preferences.getString(pref_storage_uri, ""));
    else
      path = preferences.getString(pref_storage_dir, "");
  }

  public boolean checkStoragePermission(Activity activity)
  {
    return requestStoragePermission(activity);
  }
  /**
   * Only the plain-path case on versions before Android 11 asks for write permission; Android 11
   * or later, or a set uri, returns true at once.
   */
  public boolean requestStoragePermission(Activity activity)
  {
    if (AppUtils.isAndroid11OrLater())
      return true;
    else if (uri != null)
      return true;
    else
      return PermissionUtils.requestWriteStorage(activity, 8501);
  }
  /**
   * Does nothing unless openOutputStream2 chose tempFile; the scan uses the PDF MIME type, and
   * tempFile is reset so a second call does not rescan.
   */
  public void scanCreatedFile(Activity context)
  {
    if (tempFile != null)
    {
      try
      {
        MediaScannerConnection.scanFile(context, new String[] { tempFile.toString() }, new String[] { "application/pdf" }, null);
      }
      catch (Exception exception)
      {
        AppUtils.handleException(exception, context);
      }
      tempFile = null;
    }
  }
  /**
   * For a uri, resolves DocumentInfo and checks that the document exists, toasting the display
   * path on failure when showError is set. For a path it delegates to AppUtils.checkReadable. An
   * empty location returns false without a toast.
   */
  public boolean checkAccessible(Context context, boolean showError)
  {
    boolean accessable = false;
    if (uri != null)
    {
      DocumentInfo documentInfo = DocumentUtils.getDocumentInfo(context, uri);
      if (documentInfo == null)
      {
        if (showError)
          AppUtils.showShortToastRes(context, R.string.cannot_access_path);
      }
      else if (!StringUtils.exists(documentInfo.context, documentInfo.uri))
      {
        if (showError)
          AppUtils.showToast(context, StringUtils.concat(context.getString(R.string.cannot_access_path), "\n", AppUtils.getDisplayPath(context, documentInfo.uri)), 1);
      }
      else
        accessable = true;
    }
    else
    {
      if (!isEmpty())
        return AppUtils.checkReadable(getFile(), context, showError);
    }
    return accessable;
  }
  /**
   * Same resolution as checkAccessible but silent; returns false when the uri cannot be resolved
   * or the location is empty.
   */
  public boolean exists2(FragmentActivity context)
  {
    boolean exist = false;
    if (uri != null)
    {
      DocumentInfo documentInfo = DocumentUtils.getDocumentInfo(context, uri);
      if (documentInfo != null)
        exist = StringUtils.exists(documentInfo.context, documentInfo.uri);
    }
    else
    {
      if (!isEmpty())
        return getFile().exists();
    }
    return exist;
  }
  public File getFile()
  {
    return new File(path);
  }
  /**
   * Returns null if the lookup throws, after passing the exception to AppUtils.handleException.
   */
  public String getDisplayName(Context context)
  {
    String displayName = null;
    try
    {
      if (uri != null)
        displayName = AppUtils.getFileName(context, uri);
      else
        displayName = getFile().getName();
    }
    catch (Exception exception)
    {
      AppUtils.handleException(exception, context);
    }
    return displayName;
  }
  /**
   * Returns a StorageFile for fileName inside this location, or an empty StorageFile when nothing
   * matches or an error occurs. With a tree uri it queries the document children. Without one,
   * Android 10 and earlier simply join path and name. Android 11 or later tries a readable file
   * for reads and MediaStore for writes.
   */
  public StorageFile findFile(Context context, String fileName, boolean writeAccess)
  {
    if (AppUtils.isLollipopOrLater() && uri != null)
    {
      String[] projection = { DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME };
      String selection = DocumentsContract.Document.COLUMN_DISPLAY_NAME + " Like ?";
      // Each dot becomes a % wildcard followed by the dot, so report.xlsx becomes report%.xlsx,
      // which also matches report (1).xlsx; the exact equals check below then keeps only the real
      // name.
      String[] selectionArgs = { fileName.replace(".", "%.") };

      Cursor cursor = null;
      try
      {
        if (AppUtils.isLollipopOrLater())
        {
          // The tree document id is the root of the granted tree, so only its direct children are
          // searched.
          String parent = DocumentsContract.getTreeDocumentId(uri);
          Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, parent);
          try
          {
            cursor = context.getContentResolver().query(childrenUri, projection, selection, selectionArgs, null);
          }
          catch (Exception exception)
          {
            AppUtils.handleException(exception, context);
          }
        }
        if (cursor != null && cursor.moveToFirst())
        {
          int idxFileId = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID);
          int idxFileName = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
          do
          {
            String theFileName = cursor.getString(idxFileName);
            // The selection is only a loose filter, so an exactly equal display name is required
            // before a result is returned.
            if (fileName.equals(theFileName))
            {
              String documentId = cursor.getString(idxFileId);
              return new StorageFile(DocumentsContract.buildDocumentUriUsingTree(uri, documentId));
            }
          }
          while (cursor.moveToNext());
        }
      }
      catch (Exception exception)
      {
        AppUtils.handleException(exception, context);
      }
      finally
      {
        AppUtils.closeCursor(cursor);
      }
    }
    else
    {
      // Before Android 11 the joined path is returned even when no such file exists, which gives
      // createUri a target to write.
      if (!AppUtils.isAndroid11OrLater())
        return new StorageFile(new File(path, fileName).getAbsolutePath());
      if (!writeAccess && !StringUtils.isEmpty(path))
      {
        File file = new File(path, fileName);
        if (file.exists() && file.canRead())
          return new StorageFile(new File(path, fileName).getAbsolutePath());
        else if (file.exists() && file.canRead())
          return new StorageFile(file.getAbsolutePath());
      }
      if (writeAccess)
      {
        Cursor cursor = null;
        try
        {
          // The loop below reads DISPLAY_NAME as column 2 and _ID as column 0, following the order
          // of this projection.
          String[] projection = { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.RELATIVE_PATH, MediaStore.Files.FileColumns.DISPLAY_NAME };
          String selection = MediaStore.Files.FileColumns.DISPLAY_NAME + " Like ?";

          // Restricts matches to the folder from getRelativePath, so a file with the same name in
          // another folder is not reused.
          selection = selection.concat(" And ").concat(MediaStore.Files.FileColumns.RELATIVE_PATH).concat("=? ");
          String[] whereArgs = { fileName.replace(".", "%."), getRelativePath(context) };
          // DATE_ADDED ascending, so the oldest exact match is returned first.
          String orderBy = MediaStore.Files.FileColumns.DATE_ADDED;
          Uri external = MediaStore.Files.getContentUri("external_primary");
          cursor = context.getContentResolver().query(external, projection, selection, whereArgs, orderBy);
          if (cursor != null && cursor.moveToFirst())
          {
            do
            {
              if (fileName.equals(cursor.getString(2)))
              {
                int fileId = cursor.getInt(0);
                Uri fileUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external_primary"), fileId);
                return new StorageFile(fileUri);
              }
            }
            while (cursor.moveToNext());
          }
        }
        catch (Exception exception)
        {
          AppUtils.handleException(exception, context);
        }
        finally
        {
          AppUtils.closeCursor(cursor);
        }
      }
    }
    // A null uri with an empty path is the not-found marker that createUri checks through isEmpty.
    return new StorageFile("");
  }
  /**
   * For a uri this is its last path segment, not a resolved display name; for a path the whole
   * path is returned.
   */
  public String getFileName()
  {
    String fileName;
    if  (uri != null)
      fileName = uri.getLastPathSegment();
    else
      fileName = path;
    return fileName;
  }
  /**
   * Falls back to the cannot_access_path text when there is neither a uri nor a path.
   */
  public String getDisplayPath(Context context)
  {
    String filePath = null;
    if (uri != null)
    {
      filePath = AppUtils.getDisplayPath(context, uri);
    }
    else
    {
      if (!StringUtils.isEmpty(path))
        filePath = path;
      else
        filePath = context.getString(R.string.cannot_access_path);
    }
    return filePath;
  }
  /**
   * Builds a MediaStore RELATIVE_PATH. For example, /storage/emulated/0/Download/Reports becomes
   * Download/Reports/, everything after the separator before Download. Documents is tried next,
   * and if neither folder appears the result is the default directory plus the ServiceSecretary
   * subfolder, such as Download/ServiceSecretary/.
   */
  public String getRelativePath(Context context)
  {
    if (!StringUtils.isEmpty(path))
    {
      String filePath = path;
      // Ensures the result ends with a separator and that a path ending in the folder name itself,
      // such as .../Download, still matches.
      if (!filePath.endsWith(File.separator))
        filePath = filePath + File.separator;
      int end = filePath.indexOf(StringBuilderUtils.newBuilder(File.separator).append(Environment.DIRECTORY_DOWNLOADS).toString());
      if (end >= 0)
        return filePath.substring(end + 1);
      else if (Build.VERSION.SDK_INT >= 19)
      {
        // DIRECTORY_DOCUMENTS exists only from API 19, hence the version check.
        end = filePath.indexOf(StringBuilderUtils.newBuilder(File.separator).append(Environment.DIRECTORY_DOCUMENTS).toString());
        if (end >= 0)
          return filePath.substring(end + 1);
      }
    }
    return defaultDirectory + File.separator + "ServiceSecretary" + File.separator;
  }
  /**
   * tempFile is cleared first so the check after createUri only sees a File chosen on this call. A
   * File gets a FileOutputStream; otherwise the uri is opened in wt mode, which truncates existing
   * content. Returns null with outputUri cleared if the target cannot be opened.
   */
  public OutputStream openOutputStream2(Context context, String fileName)
  {
    try
    {
      tempFile = null;
      outputUri = createUri(context, fileName);
      if (tempFile != null)
        return new FileOutputStream(tempFile);
      if (outputUri != null)
        return context.getContentResolver().openOutputStream(outputUri, "wt");
    }
    catch (FileNotFoundException exception)
    {
      AppUtils.showShortToastRes(context, R.string.cannot_access_path);
      outputUri = null;
    }
    return null;
  }
  /**
   * Reuses a uri match from findFile. Otherwise it creates a document in the granted tree, then
   * tries a MediaStore insert on Android 11 or later, and last falls back to a File under path,
   * which also sets tempFile. Returns null when every route fails or throws.
   */
  public Uri createUri(Context context, String fileName)
  {
    try
    {
      StorageFile file = findFile(context, fileName, true);
      if (file.isEmpty())
      {
        if (AppUtils.isLollipopOrLater() && uri != null)
        {
          // createDocument needs a parent document uri, so the tree root id is converted into one.
          Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
          try
          {
            String extension = AppUtils.getFileExtension(fileName);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            ContentResolver contentResolver = context.getContentResolver();
            return DocumentsContract.createDocument(contentResolver, documentUri, mimeType, fileName);
          }
          catch (FileNotFoundException exception)
          {
            AppUtils.logException(exception);
          }
          catch (SecurityException exception)
          {
            AppUtils.showShortToastRes(context, R.string.invalid_storage_uri);
          }
        }
        if (AppUtils.isAndroid11OrLater())
        {
          ContentValues values = AppUtils.createMediaValues(context, fileName, fileName, AppUtils.getFileExtension(fileName));
          // Places the new entry in the folder findFile searches, so a later save with the same
          // name finds and overwrites it.
          values.put(MediaStore.MediaColumns.RELATIVE_PATH, getRelativePath(context));
          Uri collection = MediaStore.Files.getContentUri("external_primary");
          return context.getContentResolver().insert(collection, values);
        }
      }
      else if (file.uri != null)
      {
        return file.uri;
      }
      if (!StringUtils.isEmpty(path))
      {
        tempFile = new File(path, fileName);
        return AppUtils.getFileUri(context, tempFile);
      } 
    }
    catch (Exception exception)
    {
      AppUtils.handleException(exception, context);
    }
    return null;
  }
  public boolean isEmpty()
  {
    return uri == null && StringUtils.isEmpty(path);
  }
  /**
   * Returns 0 when the uri cannot be resolved or the location is empty.
   */
  public long getLength(FragmentActivity activity)
  {
    long length = 0;
    if (uri != null)
    {
      DocumentInfo documentInfo = DocumentUtils.getDocumentInfo(activity, uri);
      if (documentInfo != null)
        length = documentInfo.length();
    }
    else
    {
      if (!isEmpty())
        length = getFile().length();
    }
    return length;
  }
  /**
   * Takes the MIME type from the document for a uri, or from the path extension otherwise, maps it
   * to one type code and compares that code with fileType. All six image MIME types map to the
   * same code 2.
   */
  public boolean isFileType(Context context, int fileType)
  {
    String mimeType;
    if (uri != null)
      mimeType = AppUtils.getDocumentMimeType(context, uri);
    else
    {
      String extension = AppUtils.getFileExtension(path);
      mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
    // map the MIME type to its file type flag, -2 when unknown
    int type;
    if (StringUtils.areEqual(mimeType, "image/jpeg") ||
        StringUtils.areEqual(mimeType, "image/png") ||
        StringUtils.areEqual(mimeType, "image/gif") ||
        StringUtils.areEqual(mimeType, "image/bmp") ||
        StringUtils.areEqual(mimeType, "image/jpg") ||
        StringUtils.areEqual(mimeType, "image/webp"))
      type = 2;
    else if (StringUtils.areEqual(mimeType, AppUtils.getMimeType(64)))
      type = 64;
    else if (StringUtils.areEqual(mimeType, "application/vnd.ms-excel"))
      type = 4;
    else if (StringUtils.areEqual(mimeType, "application/pdf"))
      type = 8;
    else if (StringUtils.areEqual(mimeType, AppUtils.getMimeType(16)))
      type = 16;
    else if (StringUtils.areEqual(mimeType, AppUtils.getMimeType(128)))
      type = 128;
    else if (StringUtils.areEqual(mimeType, AppUtils.getMimeType(32)))
      type = 32;
    else if (StringUtils.areEqual(mimeType, AppUtils.getMimeType(1024)))
      type = 1024;
    else if (StringUtils.areEqual(mimeType, AppUtils.getMimeType(256)))
      type = 256;
    else if (StringUtils.areEqual(mimeType, AppUtils.getMimeType(512)))
      type = 512;
    else
      type = -2;
    return type == fileType;
  }
  /**
   * Returns false when reading throws or runs out of memory; OutOfMemoryError is an Error rather
   * than an Exception, so it has its own catch and toast.
   */
  public boolean readWorkbook(Context context, Workbook excelBook)
  {
    boolean ok = true;
    try
    {
      if (uri != null)
        ok = excelBook.readUri(context, uri);
      else
        ok = excelBook.readFile(path);
    }
    catch (Exception exception)
    {
      AppUtils.handleException(exception, context);
      ok = false;
    }
    catch (OutOfMemoryError exception)
    {
      AppUtils.showShortToastRes(context, R.string.out_of_memory);
      ok = false;
    }
    return ok;
  }
  /**
   * Sanitizes the name and appends .xlsx, writes through openOutputStream2, and returns the
   * outputUri that call recorded, or null if anything throws.
   */
  public Uri saveAsExcel(Context context, Workbook excelBook, String newName)
  {
    Uri resultUri = null;
    try
    {
      newName = AppUtils.sanitizeFileName(newName).concat(".xlsx");
      OutputStream outputStream = openOutputStream2(context, newName);
      excelBook.write(outputStream);
      resultUri = outputUri;
    }
    catch (Exception exception)
    {
      AppUtils.handleException(exception, context);
    }
    return resultUri;
  }
  public Uri saveWorkbook(Context context, Workbook excelBook, String newName)
  {
    return saveAsExcel(context, excelBook, newName);
  }
  /**
   * Same as checkAccessible with error toasts shown.
   */
  public boolean isAccessible(Context context)
  {
    return checkAccessible(context, true);
  }
  /**
   * Joins the parts with an underscore, so Report and March give Report_March.xlsx.
   */
  public Uri saveAsExcelNamed(Context context, Workbook excelBook, String namePart1, String namePart2)
  {
    return saveAsExcel(context, excelBook, StringUtils.concat(namePart1, "_", namePart2));
  }
}
