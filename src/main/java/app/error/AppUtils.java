/*
 * Gathers static helpers for an Android app: toasts and error alerts, names, paths and mime types
 * of content URIs, file and folder picker intents, file copies, writing cursor rows into an xlsx
 * workbook, and opening or sharing the result through a notification and intents. Most failures
 * funnel into handleException, which logs through logException and then shows an alert built by
 * showErrorAlert, falling back to showToast. The export path runs exportCursor, then
 * getXlsExportTarget and getExportTarget to choose a persisted document tree or a Downloads
 * subfolder, then writeCursorToXlsx and fillSheet to lay out the sheet, and finally exportXlsx,
 * exportFile and shareFile to post the notification and start the view or share intent. The class
 * holds no fields; its only persistent state is the shared preferences it reads and writes under
 * fixed or caller-given keys.
 */
package app.error;

import app.attendance.StringUtils;

import app.dispatch.DeferredAction;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.service.common.FileListActivity;
import com.service.secretary.MyApplication;
import com.service.secretary.PublisherListActivity;
import com.service.secretary.R;

import app.listener.BaseActivity;


import app.attendance.StringUtils;

import app.document.DocumentInfo;
import app.document.DocumentUtils;


import app.model.DateValue;

import app.notify.NotificationCompatBuilder;
import app.notify.NotificationCompatHelper;

import app.notify.NotificationAction;
import notification.NotificationBuilder;
import notification.NotificationChannelHelper;

import app.drawer.NotificationActionHelper;

import app.runner.DispatchRunnable;
import app.runner.ReportTableBuilder;

import app.action.ExportType;
import app.action.StorageFile;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import spreadsheet.Cell;
import spreadsheet.CellFormatter;
import spreadsheet.CellRef;
import spreadsheet.CellStyle;
import spreadsheet.ColumnDef;
import spreadsheet.Row;
import spreadsheet.Workbook;
import spreadsheet.Worksheet;
import app.text.StringConcat;

/**
 * General and common utility methods. The app's one utility class stands in two files: this one
 * (errors, messages, files, export) extends util.AppUtils (dialogs, permissions, parsing, themes),
 * so app.error.AppUtils offers both halves.
 */
public abstract class AppUtils extends util.AppUtils {

  /**
   * Show {@link Toast#makeText(Context, CharSequence, int) Toast}. The message is shown in UI
   * thread through the Activity when the context belongs to one, or directly when called on the
   * UI thread. Otherwise (thread is not UI and context is not Activity), do nothing and return false.
   */
  public static boolean showToast(final Context context, final CharSequence message, final int length) {
    // getActivity is called with false so a non-Activity context stays silent here; that matters
    // because getActivity's own failure path calls back into showToast.
    final Activity activity = getActivity(context, false);
    if (activity != null) {
      // When an Activity is found, the message is queued on its UI thread through DeferredAction
      // and true is returned at once, from whatever thread the caller is on.
      activity.runOnUiThread(new DeferredAction(activity, message, length, 5));
      return true;
    } else {
      // Without an Activity the toast can only be built directly, which needs the main looper; on
      // a worker thread the method falls through and returns false.
      if (Looper.myLooper() == Looper.getMainLooper()) {
        showMultilineToast(context, message, length);
        return true;
      }
    }
    return false;
  }

  /**
   * Resolves the string resource and shows it for the long duration; like showToast, it shows
   * nothing off the main thread when the context has no Activity.
   */
  public static void showLongToastRes(final Context context, final int resId) {
    showToast(context, context.getString(resId), Toast.LENGTH_LONG);
  }

  public static void showShortToastRes(final Context context, final int resId) {
    showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
  }

  public static void showShortToast(final Context context, final String message) {
    showToast(context, message, Toast.LENGTH_SHORT);
  }

  public static void showErrorToast(final BaseActivity activity) {
    // The two resource strings are joined into one short message and shown through showToast.
    showToast(activity, StringUtils.joinResources(activity, R.string.msg_error, R.string.unsuccessful_op), Toast.LENGTH_SHORT);
  }

  // This must be run from the main thread because of creating the toast view.
  public static void showMultilineToast(final Context context, final CharSequence message, final int length) {
    // A single-line message uses the standard toast; any newline switches to a custom layout so
    // that every line is shown.
    if (!message.toString().contains("\n")) {
      Toast.makeText(context, message, length).show();

    } else { // show text with more than one line (requires special Toast method)
      final Toast toast = new Toast(context);
      toast.setDuration(length);
      // create the layout
      final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      final View layout = inflater.inflate(R.layout.ly_toast, null);
      // set text and image
      final TextView text = (TextView)layout.findViewById(R.id.txt_ftoast_text);
      text.setText(message);
      final ApplicationInfo applicationInfo = context.getApplicationInfo();
      // The app's own launcher icon is placed beside the text in the custom layout.
      final Drawable applicationIcon = context.getPackageManager().getApplicationIcon(applicationInfo);
      final ImageView img = (ImageView)layout.findViewById(R.id.img_ftoast_symbol);
      img.setImageDrawable(applicationIcon);
      // pin toast in the bottom center of screen
      final float density = context.getResources().getDisplayMetrics().densityDpi;
      // The vertical offset is 48 density-independent pixels converted to pixels: on a 480 dpi
      // screen, 480 / 160 * 48 gives 144.
      final int factor = (int)(density / DisplayMetrics.DENSITY_DEFAULT * 48);
      toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, factor);
      toast.setView(layout);
      toast.show();
    }
  }

  /** Gets a {@link Uri content URI} object for the specified file object. */
  public static Uri getFileUri(final Context context, final File file) {
    // A null file gives a null URI rather than an exception; the authority is the package name
    // plus ".provider", which must match the FileProvider declared for the app.
    if (file == null) return null;
    // The provider's configured roots decide the uri; a file outside every root throws
    // IllegalArgumentException.
    return FileProvider.getUriForFile(context, context.getApplicationInfo().packageName + ".provider", file);
  }

  /**
   * Closes the cursor if there is one and swallows any Throwable, so it can sit in finally blocks
   * without throwing.
   */
  public static void closeCursor(final Cursor cursor) {
    if (cursor != null) {
      try {
        cursor.close();
      } catch (final Throwable e) {
        // Minor error ignored. There is nothing to do if failed.
      }
    }
  }

  /**
   * Same pattern as closeCursor, for a file descriptor.
   */
  public static void closeDescriptor(final ParcelFileDescriptor descriptor) {
    if (descriptor != null) {
      try {
        descriptor.close();
      } catch (final Throwable e) {
        // Minor error ignored. There is nothing to do if failed.
      }
    }
  }

  /**
   * Same pattern as closeCursor, for any Closeable, including the channels closed by copyChannel.
   */
  public static void closeStream(final Closeable closeable) {
    if (null != closeable) {
      try {
        closeable.close();
      } catch (Throwable e) {
        // Minor error ignored. There is nothing to do if failed.
      }
    }
  }

  /**
   * Gets the Activity that the given Context belongs to, possibly iterating through multiple levels
   * of {@link ContextWrapper} of the given Context. If no Activity is the base for the given
   * Context, this method returns null. Optional parameter indicates whether to show error if failed.
   */
  @Nullable
  public static Activity getActivity(final Context context, final boolean flagFail) {
    // Unwraps ContextWrapper layers one at a time until an Activity appears; a context that is
    // neither an Activity nor a wrapper ends the search with null.
    if (context instanceof Activity) {
      final Activity activity = (Activity)context;
      return activity;
    } else if (context instanceof ContextWrapper) {
      final ContextWrapper wrapper = (ContextWrapper)context;
      return getActivity(wrapper.getBaseContext(), flagFail);
    }
    // The failure toast goes through showToast, which calls back here with flagFail false, so the
    // recursion stops after one level.
    if (flagFail) showToast(context, "Context is not an activity!", Toast.LENGTH_SHORT);
    return null;
  }

  public static boolean isLollipopOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  public static boolean isAndroid11OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
  }

  /**
   * Creates the media content values with the display name, the mime type of the given extension,
   * the title, the added and modified dates and, from Android 10, the owner package.
   */
  public static ContentValues createMediaValues(final Context context, final String displayName,
      final String title, final String extension) {
    final ContentValues values = new ContentValues();
    values.put(OpenableColumns.DISPLAY_NAME, displayName);
    // The mime type is added only for a non-blank extension; an extension unknown to MimeTypeMap
    // stores a null mime type.
    if (!StringUtils.isBlank(extension)) {
      final MimeTypeMap mime = MimeTypeMap.getSingleton();
      values.put(MediaStore.Files.FileColumns.MIME_TYPE, mime.getMimeTypeFromExtension(extension));
    }
    values.put(MediaStore.MediaColumns.TITLE, title);
    // MediaStore dates are in seconds, hence the division of the millisecond clock by 1000.
    values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
    values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);

    // OWNER_PACKAGE_NAME exists only from Android 10, so older versions skip it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      values.put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, context.getPackageName());
    }
    return values;
  }

  public static String getErrorMessage(final Error ex) {
    // Prefers the cause's message, then the wrapped exception of an ExceptionInInitializerError,
    // then the error's own message, and finally toString; each branch yields a non-null string.
    final Throwable cause = ex.getCause();
    if (cause != null) return getThrowableMessage(cause);
    if (ex instanceof ExceptionInInitializerError) {
      final ExceptionInInitializerError err = (ExceptionInInitializerError)ex;
      if (err.getException() != null) return getThrowableMessage(err.getException());
    }
    final String msg = ex.getMessage();
    return !StringUtils.isBlank(msg) ? msg : ex.toString();
  }

  @Nullable
  public static String getThrowableMessage(final Throwable ex) {
    // Walks down the cause chain until a non-blank message appears; an exception with a blank
    // message and no cause yields its toString, so only a null argument returns null.
    if (ex == null) return null;
    final String msg = ex.getMessage();
    if (!StringUtils.isBlank(msg)) return msg;
    else if (ex.getCause() != null) return getThrowableMessage(ex.getCause());
    else return ex.toString();
  }

  public static String getErrorText(final Throwable ex) {
    // Same result as getThrowableMessage.
    return getThrowableMessage(ex);
  }

  @NonNull
  public static String getFileExtension(@Nullable final String fileName) {
    // Returns the lower-cased text after the last dot: "Report.XLSX" gives "xlsx" and "a.tar.gz"
    // gives "gz", while a name without a dot, a trailing dot or a null name gives "".
    if (fileName == null) return "";
    final int pos = fileName.lastIndexOf('.');
    if (pos >= 0) return fileName.substring(pos + 1).toLowerCase();
    return "";
  }

  /**
   * Gets the display name for the specified {@code uri}. The method gets the display name from
   * the content resolver for the {@code content} scheme, then from the document; if unable to
   * resolve, the method takes the last part of the last path segment.
   */
  @Nullable
  public static String getFileName(final Context context, final Uri uri) {
    // Three sources are tried in turn: a content query for the display name from Android 8, the
    // DocumentInfo display name, and finally the URI's last path segment; an exception in the
    // first two is reported but still leaves the last fallback.
    String result = null;
    try {
      if (uri != null) {
        if (StringUtils.isEqual(uri.getScheme(), "content") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          final String[] projection = {OpenableColumns.DISPLAY_NAME, DocumentsContract.Document.COLUMN_DOCUMENT_ID};
          Cursor cursor = null; // query DocumentFile
          try {
            // queryDocument returns null on permission or missing-file errors, which drops through
            // to the next source instead of failing.
            cursor = queryDocument(context, uri, projection);
            if (cursor != null && cursor.moveToFirst()) {
              // Column 0 is DISPLAY_NAME; the document id is part of the projection but isn't
              // read.
              result = cursor.getString(0);
              return result;
            }
          } finally {
            // The cursor is closed in finally even when the early return fires.
            if (cursor != null) cursor.close();
          }
        }

        // try from document
        final DocumentInfo docInfo = DocumentUtils.getDocumentInfo(context, uri);
        if (docInfo != null && docInfo.getDisplayName() != null) {
          result = docInfo.getDisplayName();
          return result;
        }
      }
    } catch (final Exception ex) {
      handleException(ex, context);
    }
    if (uri != null) {
      // least resort; get the last segment of the path
      final String lastSegment = uri.getLastPathSegment();
      if (lastSegment != null) {
        // Only the text after the last separator is kept: a segment "primary:Download/report.pdf"
        // gives "report.pdf".
        final String[] segments = lastSegment.split(File.separator); // removing possible directory[ies]
        if (segments.length > 0) {
          return segments[segments.length - 1];
        }
      }
    }
    return null;
  }

  /**
   * Reads the legacy DATA column first and, when it is null, the RELATIVE_PATH column; no row, a
   * query failure or a null cursor returns null.
   */
  @Nullable
  public static String getMediaPath(final Context context, final Uri sourceUri) {
    Cursor cursor = null;
    try {
      if (sourceUri != null) {
        final String[] projection = new String[3];
        projection[0] = MediaStore.Images.Media.DATA;
        projection[1] = MediaStore.Images.ImageColumns.RELATIVE_PATH;
        projection[2] = MediaStore.Images.ImageColumns._ID;
        cursor = queryDocument(context, sourceUri, projection);
        // A row must exist and have columns before either path column is read; _ID is fetched only
        // as part of the projection.
        if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() > 0) {
          if (!cursor.isNull(0)) {
            return cursor.getString(0);
          } else {
            return cursor.getString(1);
          }
        }
      }
    } catch (final Exception ex) {
      handleException(ex, context);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  /**
   * Builds a pdf open intent: from Android 11 a document picker starting at the URI saved under
   * PREF, otherwise the app's own file list starting at the folder saved under DIR.
   */
  public static Intent createFileOpenIntent(final Context context, final String PREF, final String DIR) {
    final int filterFile = 8; // pdf
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    final Intent intent;
    if (isAndroid11OrLater()) {
      final String strUri = prefs.getString(PREF, "");
      intent = createFilePickIntent(Intent.ACTION_OPEN_DOCUMENT, filterFile);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // A blank saved URI leaves the picker at its default location.
        if (!StringUtils.isBlank(strUri))
          intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(strUri));
      }
    } else {
      intent = new Intent(context, FileListActivity.class);
      intent.putExtra("FilterTypeFile", filterFile);
      final String lastPath = prefs.getString(DIR, "");
      intent.putExtra("DefaultFolder", lastPath);
    }
    return intent;
  }

  /**
   * Same result as createFileOpenIntent; only the name differs.
   */
  public static Intent createFilePickIntent(final Context context, final String PREF, final String DIR) {
    return createFileOpenIntent(context, PREF, DIR);
  }

  /**
   * Chooses the folder picker by version: from Lollipop the document tree picker, before it the
   * app's file list with FilterTypeFile -1.
   */
  public static Intent createFolderPickIntent(final Context context, final String PREF, final String DIR, final String title) {
    final boolean useDocument = isLollipopOrLater();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    final Intent intent;
    if (useDocument) {
      intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
      // Asking for read, write, persistable and prefix grants lets the caller later take a
      // persistable permission that covers the documents below the chosen tree.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        if (!StringUtils.isBlank(title)) intent.putExtra("android.provider.extra.PROMPT", title);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        final String strUri = prefs.getString(PREF, "");
        // With no saved tree URI, Android 10 and later start at the root of the primary storage
        // volume, taken from the initial URI of that volume's own tree intent; Android 8 and 9
        // keep the default location.
        if (StringUtils.isBlank(strUri)) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final StorageManager storage = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
            final StorageVolume volume = storage.getPrimaryStorageVolume();
            final Intent tree = volume.createOpenDocumentTreeIntent();
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, (Uri) tree.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));
          }
        } else {
          final Uri uri = Uri.parse(strUri);
          intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        }
      }
    } else {
      intent = new Intent(context, FileListActivity.class);
      intent.putExtra("FilterTypeFile", -1);
      final String lastPath = prefs.getString(DIR, "");
      intent.putExtra("DefaultFolder", lastPath);
    }
    return intent;
  }

  /**
   * Creates the intent to open or save a file or list of files through the storage access
   * framework. Additional arguments may specify desired file types (see {@link #getMimeType(int)})
   * to filter the files.
   * @param type intent action type: one of {@link Intent#ACTION_OPEN_DOCUMENT Intent.ACTION_OPEN_DOCUMENT},
   *             {@link Intent#ACTION_CREATE_DOCUMENT Intent.ACTION_CREATE_DOCUMENT}.
   * @param types of the files to be open'ed or save'd.
   */
  public static Intent createFilePickIntent(final String type, final int... types) {
    final Intent intent = new Intent(type);
    // CATEGORY_OPENABLE limits the picker to documents that can be opened as streams.
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    if (types.length == 1) {
      intent.setType(getMimeType(types[0]));
    } else if (types.length > 1) {
      intent.setType("*/*");
      final String[] typeArray = new String[types.length];
      int index = 0;
      for (final int type1 : types) {
        typeArray[index++] = getMimeType(type1);
      }
      intent.putExtra(Intent.EXTRA_MIME_TYPES, typeArray);
    }
    return intent;
  }

  public static String getMimeType(final int mimeType) {
    switch (mimeType) {
      case 8:
        return "application/pdf";
      case 2:
        return "image/*";
      case 4:
        return "application/vnd.ms-excel";
      case 64:
        return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
      case 16:
        return "application/vnd.google-earth.kml+xml";
      case 1024:
        return "text/calendar";
      case 128:
        return "text/xml";
      case 32:
        return "text/dat";
      case 256:
        return "application/epub+zip";
      case 512:
        return "application/octet-stream";
      default:
        return "*/*";
    }
  }

  /** Returns the mime type or null when the document is directory for the specified {@code uri}. */
  @Nullable
  public static String getDocumentMimeType(final Context context, final Uri documentUri) {
    try {
      if (documentUri != null) {
          // The mime type is queried through the context and URI that DocumentUtils resolved; a
          // directory mime type maps to null, as does any failure.
          final DocumentInfo docInfo = DocumentUtils.getDocumentInfo(context, documentUri);
          if (docInfo != null) {
              final String type = StringUtils.queryString(docInfo.context, docInfo.uri, DocumentsContract.Document.COLUMN_MIME_TYPE);
              if (DocumentsContract.Document.MIME_TYPE_DIR.equals(type)) return null;
              else return type;
          }
      }
    } catch (final Exception ex) {
      handleException(ex, context);
    }
    return null;
  }

  @Nullable
  public static String getDisplayPath(final Context context, final Uri uri) {
    if (uri != null) {
      try {
        // Tries, in order: a media path from getMediaPath, the last path segment when it already
        // looks like "volume:folder/name", and finally the path with its last segment replaced by
        // the document's display name.
        final String mediaPath = getMediaPath(context, uri);
        if (mediaPath != null) {
          return mediaPath;
        }
        final String path = uri.getLastPathSegment();
        // A segment such as "primary:Download/a.pdf" contains both a colon and a separator and is
        // shown as it stands.
        if (path != null && path.contains(":") && path.contains(File.separator)) {
          return path;
        }
        final DocumentInfo docInfo = DocumentUtils.getDocumentInfo(context, uri);
        String name = null;
        if (docInfo != null) {
          name = docInfo.getDisplayName();
        }
        // Without a display name the path can't be made readable, so a generic unknown-source
        // label is returned.
        if (StringUtils.isBlank(name)) {
          return context.getString(R.string.unknown_source);
        }
        String storage = "";
        // A storage label is prefixed to the path: one fixed authority and any authority
        // containing a given word get short labels, other providers get none.
        final String authority = uri.getEncodedAuthority();
        if (authority.equals("com.google.android.apps.docs.storage"))
          storage = "Drive";
        else if (authority.contains("dropbox"))
          storage = "Dropbox";

        // The opaque last segment is swapped for the display name: a path "/document/abc123" with
        // name "Notes.xlsx" becomes "/document/Notes.xlsx" after the label.
        return storage + uri.getPath().replace(path, name);
      } catch (final Exception ex) {
        handleException(ex, context);
      }
    }
    return null;
  }

  /** Gets the file according to the intent arguments passed to activity. */
  public static StorageFile getIntentFile(final Intent activityIntent) {
    final String file;
    // From KitKat the file comes from the intent's data URI, which may be null; earlier versions
    // read a plain path from the "FileName" extra, or an empty path when there are no extras.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      final Uri uri = activityIntent.getData();
      return new StorageFile(uri);
    } else {
      final Bundle extras = activityIntent.getExtras();
      if (extras != null) {
        file = extras.getString("FileName");
        return new StorageFile(file);
      } else {
        return new StorageFile("");
      }
    }
  }

  /**
   * Returns the resolver's cursor, or null when the query is refused or the document is missing;
   * the caller owns and must close a non-null cursor.
   */
  @Nullable
  public static Cursor queryDocument(final Context context, final Uri uri, final String[] projection) {
    Cursor cursor = null;
    try {
      // Only SecurityException and IllegalArgumentException are caught; any other failure from the
      // resolver reaches the caller.
      final ContentResolver resolver = context.getContentResolver();
      cursor = resolver.query(uri, projection, null, null, null);
    } catch (final SecurityException rx) {
      // minor error, showing toast may stuck the app and noisy, instead do nothing
      // just return null if failed to get file name, and continue failover to other methods.
      return null;
    } catch (final IllegalArgumentException rx) {
      final String message = rx.getMessage();
      // An IllegalArgumentException whose message names FileNotFoundException's canonical class
      // counts as a missing file and stays silent; other ones are reported. Either way the cursor
      // stays null.
      if (message == null || !message.contains(FileNotFoundException.class.getCanonicalName())) {
        handleException(rx, context);
      }
    }
    return cursor;
  }

  public static Uri findPersistedUri(final Context context, final String strDocUri) {
    // Returns the parsed URI only when it equals the URI of a persisted grant; a blank string or a
    // released grant gives null, so callers fall back to another location.
    if (StringUtils.isBlank(strDocUri)) return null;
    final Uri docUri = Uri.parse(strDocUri);
    final List<UriPermission> list = context.getContentResolver().getPersistedUriPermissions();
    for (final UriPermission permit : list) {
      if (permit.getUri().equals(docUri))
        return docUri;
    }
    return null;
  }

  /**
   * Check if the specified file is readable.
   * @param file file to check readable.
   * @param context activity context.
   * @param fromUI set false when called from non-UI thread, to avoid displaying message box.
   * @return true if the file is readable, false otherwise.
   */
  public static boolean checkReadable(final File file, final Context context, final boolean fromUI) {
    boolean readable = false;
    // Checks run in order: null, missing, unreadable; each failure shows its own toast only when
    // fromUI is true, and the result stays false.
    if (file == null) {
      if (fromUI) {
        showLongToastRes(context, R.string.unknown_source);
      }
    } else if (!file.exists()) {
      if (fromUI) {
        final String message = StringUtils.join(context.getString(R.string.unknown_source), "\n", file.getAbsolutePath());
        showToast(context, message, Toast.LENGTH_LONG);
      }
    } else if (!file.canRead()) {
      boolean found = true;
      // An unreadable file is blamed on a missing permission when the version-matching storage
      // permission isn't granted; before Jelly Bean found stays true, so the generic cannot-read
      // message is shown.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        found = app.common.util.AppUtils.hasPermission(context, Manifest.permission.READ_MEDIA_IMAGES);
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        found = app.common.util.AppUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
      }
      if (!found) {
        if (fromUI) {
          showLongToastRes(context, R.string.permission_required);
        }
      } else {
        if (fromUI) {
          final String message = StringUtils.join(context.getString(R.string.msg_cant_read_file), "\n", file.getAbsolutePath());
          showToast(context, message, Toast.LENGTH_LONG);
        }
      }
    } else {
      readable = true;
    }
    return readable;
  }

  public static String getAppVersion(final Context context) {
    try {
      final PackageManager manager = context.getPackageManager();
      // versionName comes from the installed package; a NameNotFoundException is logged and the
      // empty string returned.
      return manager.getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException ex) {
      logException(ex);
    }
    return "";
  }

  /**
   * Check if the specified file is writable or can be created.
   * @param file to write.
   * @param context activity context.
   * @param fromUI set false when called from non-UI thread, to avoid displaying message box.
   * @return true if the file is writable, false otherwise.
   */
  public static boolean checkWritable(final File file, final Context context, final boolean fromUI) {
    boolean writable = false;
    if (file != null) {
      // A file that doesn't exist yet, or exists and is writable, also needs a writable parent
      // directory; a file with no parent, such as a bare relative name, fails without a message.
      if (!file.exists() || file.canWrite()) {
        final File parent = file.getParentFile();
        if (parent != null) {
          if (parent.canWrite()) {
            writable = true;
          } else {
            if (fromUI) {
              final String message = StringUtils.join(context.getString(R.string.unwritable_file), "\n", parent.getAbsolutePath());
              showToast(context, message, Toast.LENGTH_LONG);
            }
          }
        }
      } else {
        if (fromUI) {
          final String message = StringUtils.join(context.getString(R.string.unwritable_file), "\n", file.getAbsolutePath());
          showToast(context, message, Toast.LENGTH_LONG);
        }
      }
    }
    return writable;
  }

  public static String formatFileSize(long value) {
    final int unit = 1000;
    // Uses decimal units of 1000: 999 gives "999 B", 1500 gives exponent 1, prefix k and "1.5 kB",
    // 2500000 gives exponent 2 and "2.5 MB"; negative values stay below the unit and print as
    // bytes.
    if (value < unit) return value + " B";
    // The exponent is the integer part of the logarithm base 1000, which picks the prefix at index
    // exp - 1 of "kMGTPE".
    final int exp = (int) (Math.log(value) / Math.log(unit));
    final String pre = ("kMGTPE").charAt(exp - 1) + "";
    return String.format("%.1f %sB", value / Math.pow(unit, exp), pre);
  }

  /**
   * Checks whether notifications may be posted. From Android 13 the post notifications permission
   * is requested the first time; later the app-level notification setting is checked.
   * @return 1 when the permission request was started, 2 when notifications are not allowed,
   *         3 otherwise.
   */
  @MainThread
  public static int checkNotificationPermission(final Activity activity) {
    // Below Android 13 there is no runtime permission for notifications, so 3 is returned straight
    // away.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
      final boolean firstTime = prefs.getBoolean("FirstTimeNotification", true);
      if (firstTime) {
        // The first-time flag is cleared before the request, so the request is attempted on one
        // call only; later calls check canPostNotifications instead.
        prefs.edit().putBoolean("FirstTimeNotification", false).apply();
        final boolean requested = app.common.util.AppUtils.requestNotificationPermission(activity, 8502);
        // A request call returning false gives 1; one returning true falls through to 3.
        if (!requested)
          return 1;
      } else {
        final boolean enabled = app.common.util.AppUtils.canPostNotifications(activity);
        if (!enabled) {
          return 2;
        }
      }
    }
    return 3;
  }

  public static boolean isActivityDead(final Activity activity) {
    // A null activity counts as dead; isDestroyed is only consulted from API 17, where it exists.
    if (activity == null) return true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      return activity.isFinishing() || activity.isDestroyed();
    } else {
      return activity.isFinishing();
    }
  }

  public static boolean copyUriToFile(final Uri uriSource, final File destFile, final Activity activity) {
    // checkWritable shows its own toast on failure, since fromUI is true here; both streams are
    // closed in finally whether the copy succeeds or fails.
    if (checkWritable(destFile, activity, true)) {
      InputStream inputStream = null;
      FileOutputStream outputStream = null;
      try {
          final ContentResolver contentResolver = activity.getContentResolver();
          inputStream = contentResolver.openInputStream(uriSource);
          outputStream = new FileOutputStream(destFile);
          // copyStream returns false when openInputStream gave no stream, so the method reports
          // failure without an exception.
          return copyStream(inputStream, outputStream);
      } catch (final FileNotFoundException ex) {
          showShortToastRes(activity, R.string.unknown_source);
      } catch (final Exception ex) {
          handleException(ex, activity);
      } catch (final Error err) {
          // Errors such as OutOfMemoryError are caught separately and shown through showError.
          showError(err, activity);
      } finally {
          closeStream(inputStream);
          closeStream(outputStream);
      }
    }
    return false;
  }

  public static boolean copyFileToUri(final File sourceFile, final Uri outputUri, final Context context, final boolean fromUI) {
    // Readability is checked first, toasting only when fromUI is true; the output stream comes
    // from the resolver, and a null one makes copyStream return false.
    if (checkReadable(sourceFile, context, fromUI)) {
      InputStream inputStream = null;
      OutputStream outputStream = null;
      try {
          inputStream = new FileInputStream(sourceFile);
          final ContentResolver resolver = context.getContentResolver();
          outputStream = resolver.openOutputStream(outputUri);
          return copyStream(inputStream, outputStream);
      } catch (final FileNotFoundException ex) {
          showShortToastRes(context, R.string.unknown_source);
      } catch (final Exception ex) {
          handleException(ex, context);
      } catch (final Error err) {
          showError(err, context);
      } finally {
          closeStream(inputStream);
          closeStream(outputStream);
      }
    }
    return false;
  }

  public static boolean copyFile(final File sourceFile, final File outputFile, final Context context, final boolean fromUI) {
    // Both checks must pass before any stream is opened; the copy itself goes through FileChannel
    // rather than a byte loop.
    if (checkReadable(sourceFile, context, fromUI)) {
      if (checkWritable(outputFile, context, fromUI)) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(outputFile);
            return copyChannel(inputStream, outputStream, context);
        } catch (final FileNotFoundException ex) {
            showShortToastRes(context, R.string.unknown_source);
        } catch (final Exception ex) {
            handleException(ex, context);
        } catch (final Error err) {
            showError(err, context);
        } finally {
            closeStream(inputStream);
            closeStream(outputStream);
        }
      }
    }
    return false;
  }

  public static boolean copyStream(InputStream stream, OutputStream output) throws IOException {
    // Copies 1024 bytes at a time until read returns -1; neither stream is closed or flushed here,
    // which is left to the caller. A null stream on either side returns false, and an IOException
    // propagates.
    if (stream == null || output == null) return false;
    final byte[] buffer = new byte[1024]; // 1K buffer
    int readByteCount;
    while ((readByteCount = stream.read(buffer)) != -1) {
        output.write(buffer, 0, readByteCount);
    }
    return true;
  }

  public static boolean copyChannel(final FileInputStream inputStream, final FileOutputStream outputStream, final Context context) {
    FileChannel source = null, target = null;
    try {
        source = inputStream.getChannel();
        target = outputStream.getChannel();
        // Transfers source.size() bytes into the target from position 0 with a single transferFrom
        // call.
        target.transferFrom(source, 0, source.size());
        return true;
    } catch (final FileNotFoundException ex) {
        showShortToastRes(context, R.string.unknown_source);
    } catch (final Exception ex) {
        handleException(ex, context);
    } finally {
        // The caller still closes the streams afterwards; closeStream ignores errors from either
        // close.
        closeStream(source);
        closeStream(target);
    }
    return false;
  }


  /**
   * Prepares the view and share intents for an existing file and posts a notification that offers
   * to share it.
   * @param fileUri source file.
   * @param attachmentTip notification text.
   * @param extraEmails optional parameter may specify email addresses to be passed with message.
   */
  public static boolean shareFile(final Intent actionIntent, final Intent shareIntent, final Uri fileUri,
      final Activity activity, final String subject, final String attachmentTip, final int requestCode,
      final int notifyPriority, final Bitmap largeIcon, final String mimeType, final String notifyGroup,
      final String... extraEmails) {

    // Both intents are filled in place so the caller can start them afterwards, as exportFile
    // does; a null URI returns false before anything changes.
    if (fileUri == null) return false;
    try {
      actionIntent.setAction(Intent.ACTION_VIEW);
      // setFlags replaces any flags on the caller's intent with the read grant, so the viewer can
      // open the content URI.
      actionIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      actionIntent.setDataAndType(fileUri, mimeType);

      int flags = PendingIntent.FLAG_UPDATE_CURRENT;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // FLAG_IMMUTABLE exists from Android 6, and from Android 12 a pending intent must state
        // its mutability.
        flags |= PendingIntent.FLAG_IMMUTABLE;
      }
      // The view intent uses -requestCode and the chooser uses requestCode, so 7 gives -7 and 7
      // and FLAG_UPDATE_CURRENT doesn't replace one with the other.
      final PendingIntent viewIntent = PendingIntent.getActivity(activity, -requestCode, actionIntent, flags);

      shareIntent.setAction(Intent.ACTION_SEND);
      shareIntent.setType(mimeType);
      shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
      shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
      shareIntent.putExtra(Intent.EXTRA_TITLE, subject);
      // Addresses are added only when the first one isn't blank.
      if (extraEmails.length > 0 && !StringUtils.isBlank(extraEmails[0])) {
          shareIntent.putExtra(Intent.EXTRA_EMAIL, extraEmails);
      }
      Intent chooser = Intent.createChooser(shareIntent, subject);

      // Status 1 stops the whole share with false, so exportFile starts no activity; status 2
      // skips only the notification and still returns true.
      final int status = checkNotificationPermission(activity);
      if (status == 1) return false; // false indicates process defered till permission resolves

      if (status != 2) { // status 2 meaning notifications are not allowed
        flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        final PendingIntent shareChooser = PendingIntent.getActivity(activity, requestCode, chooser, flags);

        final NotificationAction openAction = new NotificationAction(R.drawable.ic_visibility_white_24dp, activity.getString(R.string.open), shareChooser);
        final NotificationBuilder builder = new NotificationBuilder(activity, NotificationChannelHelper.getChannelId(R.string.channel_file, "Document", activity));
        builder.setTitle(subject);
        // NotificationBuilder exposes either a platform builder or compat fields; each setting
        // below goes to whichever is present, and the compat path shortens text through
        // limitLength.
        if (builder.platformBuilder != null) {
          builder.platformBuilder.setContentText(attachmentTip);
        } else {
          builder.compatBuilder.contentText = NotificationCompatBuilder.limitLength(attachmentTip);
        }
        if (builder.platformBuilder != null) {
          builder.platformBuilder.setTicker(attachmentTip);
        } else {
          builder.compatBuilder.notification.tickerText = NotificationCompatBuilder.limitLength(attachmentTip);
        }
        builder.setPriority(notifyPriority);
        final int color = app.common.util.AppUtils.resolveThemeColor(activity, R.attr.primaryColor);
        if (builder.platformBuilder != null) {
          NotificationCompatHelper.setColor(builder.platformBuilder, color);
        } else {
          builder.compatBuilder.color = color;
        }
        if (builder.platformBuilder != null) {
          // Tapping the notification body opens the file through the view intent, while the added
          // action button launches the share chooser.
          builder.platformBuilder.setContentIntent(viewIntent);
        } else {
          builder.compatBuilder.contentIntent = viewIntent;
        }
        builder.addAction(openAction);
        if (builder.platformBuilder != null) {
          NotificationCompatHelper.setServiceCategory(builder.platformBuilder);
        } else {
          builder.compatBuilder.category = Notification.CATEGORY_SERVICE;
        }
        if (builder.platformBuilder != null) {
          NotificationActionHelper.setGroup(builder.platformBuilder, notifyGroup);
        } else {
          builder.compatBuilder.groupKey = notifyGroup;
        }
        builder.setWhen(System.currentTimeMillis());
        if (largeIcon != null) {
          builder.setLargeIcon(largeIcon);
        }
        builder.show(activity, requestCode);
      }
      return true;
    } catch (final Exception ex) {
        // Any exception is reported through showActivityError and gives false.
        showActivityError(ex, activity);
    }
    return false;
  }

  /**
   * Prepares the intents and notification for the exported file, then opens the file for an
   * {@link ExportType#Export export}, otherwise shares it.
   */
  public static boolean exportFile(final ExportType exportType, final Uri uri,
      final Activity activity, final String subject, final String attachmentTip, final int requestCode,
      final int notifyPriority, final Bitmap largeIcon, final String extension, final String groupTag,
      final String... emails) {
    // An extension unknown to MimeTypeMap gives a null mime type, which shareFile then puts on
    // both intents.
    final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    try {
      final Intent viewIntent = new Intent();
      final Intent shareIntent = new Intent();
      if (shareFile(viewIntent, shareIntent, uri, activity, subject, attachmentTip, requestCode, notifyPriority,
          largeIcon, mimeType, groupTag, emails)) {
        // The activity starts only after shareFile returns true: Export opens the view intent, and
        // any other type starts the bare share intent rather than the chooser.
        if (exportType == ExportType.Export) {
          activity.startActivity(viewIntent);
        } else {
          if (!StringUtils.isBlank("")) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, "");
          }
          activity.startActivity(shareIntent);
        }
        return true;
      }
    } catch (final Exception ex) {
      showActivityError(ex, activity);
    } catch (final Error err) {
      showError(err, activity);
    }
    return false;
  }

  /** Opens or shares the exported xlsx file, see {@link #exportFile}. */
  public static boolean exportXlsx(final ExportType exportType, final Uri uri,
      final Activity activity, final String subject, final String attachmentTip, final int requestCode, final int notifyPriority,
      final Bitmap largeIcon, final String groupTag, final String... emails) {

    return exportFile(exportType, uri, activity, subject, attachmentTip, requestCode, notifyPriority, largeIcon, "xlsx", groupTag, emails);
  }

  public static boolean ensureDirectory(final File dir) {
    if (dir == null) return false;
    // Creates missing directories from the topmost missing ancestor downwards: with /a present,
    // /a/b/c makes b and then c. A null path, reached past the root, or a failed mkdir gives
    // false.
    if (!dir.exists()) return ensureDirectory(dir.getParentFile()) && dir.mkdir();
    return true;
  }

  public static boolean takePersistablePermission(final Context context, final Uri docUri, final int perms, final boolean retry) {
    // Below KitKat there is no persistable grant to take, so true is returned.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      try {
        context.getContentResolver().takePersistableUriPermission(docUri, perms);
      } catch (final SecurityException e) {
        if (retry) {
          final List<UriPermission> list = context.getContentResolver().getPersistedUriPermissions();
          // With 512 or more persisted grants, the first listed grant is released and the take
          // retried once; retry false on that second call stops further recursion.
          if (list.size() >= 512) { // release the oldest permission and try again
            final Uri uri = list.get(0).getUri();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
              try {
                context.getContentResolver().releasePersistableUriPermission(uri, perms);
              } catch (final Throwable ex) {
                handleException(e, context);
                return false;
              }
            }
            return takePersistablePermission(context, docUri, perms, false);
          }
        }
        handleException(e, context);
        return false;
      } catch (final Exception ex) {
        // Other exceptions are reported and return false without a retry.
        handleException(ex, context);
        return false;
      }
    }
    return true;
  }

  public static Uri writeCursorToXlsx(final Activity activity, final String tableTitle,
      final String detailText, final Cursor cursor, final ReportTableBuilder tableBuilder,
      final CellFormatter formatter, final String fileName, final StorageFile pathSelector) {

    // A null cursor returns null at once; otherwise the heading rows are laid out, fillSheet adds
    // the table, and the StorageFile target saves the workbook and returns its URI.
    if (cursor != null) {
      try {
        Workbook book = new Workbook();
        Worksheet sheet = book.addSheet();

        // skipHeader moves the row cursor back one row so the table starts higher; otherwise the
        // heading comes first, then a titled row, an empty row 2 or a subtitle row 3.
        if (tableBuilder.skipHeader) {
          --sheet.currentRow;
        } else {
          sheet.addHeading(tableTitle);
          if (tableBuilder.title != null && tableBuilder.title.length() > 0) {
            sheet.addTitledRow(tableBuilder.columns.size()-1, detailText, tableBuilder.title);
          } else if (detailText == null || detailText.isEmpty()) {
            sheet.insertRow(2);
          } else { // add sheet detail at line 3 if subtitle is not defined.
            final Row subtitleRow = sheet.insertRow(3);
            final Workbook workbook = sheet.workbook;
            // The subtitle style is created once per workbook and shared by later sheets.
            if (workbook.subtitleStyle == null) {
              workbook.subtitleStyle = workbook.createCellStyle(workbook.createSubtitleRowStyle());
            }
            subtitleRow.style = workbook.subtitleStyle;
            subtitleRow.setText(0, detailText);
          }
        }
        fillSheet(activity, sheet, cursor, tableBuilder, formatter);

        // The workbook is saved under fileName by the chosen target; any exception shows an error
        // and the method returns null.
        Uri dest = pathSelector.saveAsExcel(activity, book, fileName);
        return dest;

      } catch (final Exception ex) {
        showActivityError(ex, activity);
      } finally {
        // The cursor is closed here in every case, so callers must not use it afterwards.
        cursor.close();
      }
    }
    return null;
  }

  public static void fillSheet(final Activity activity, final Worksheet sheet,
      Cursor cursor, final ReportTableBuilder tableBuilder, final CellFormatter formatter) {

    // Adds an info row for column headers only when at least one column defines a header; the loop
    // stops at the first such column.
    Row infoRow = null;
    CellStyle titleStyle = null;
    for (final ColumnDef aColumnDef : tableBuilder.columns) {
      if (!StringUtils.isBlank(aColumnDef.header)) {
        infoRow = sheet.insertRow(sheet.currentRow + 2);
        infoRow.setHeight(5);
        titleStyle = sheet.getGreyStyle();
        break;
      }
    }
    // On an empty cursor moveToFirst fails and isFirst stays false, so headers, data rows and
    // totals are skipped and only the columns and any info row are added.
    cursor.moveToFirst();
    int sheetCol = 0;
    Cell infoTitle;
    for (final ColumnDef aColumnDef : tableBuilder.columns) {
      // The sheet column width is eight times the definition's width; a width of 0 also puts the
      // column at outline level 1.
      final CellRef cell = sheet.addColumn(aColumnDef.width * 8, sheetCol);
      if (aColumnDef.width == 0) cell.outlineLevel = 1;
      infoTitle = null;
      if (infoRow != null) {
        infoTitle = infoRow.setText(sheetCol, aColumnDef.header); // cell
        infoTitle.style = titleStyle;
      }
      if (cursor.isFirst()) formatter.formatHeader(sheet, cursor, aColumnDef.index, infoTitle, infoRow);
      sheetCol++;
    }
    int currentRow;
    // Data starts two rows below the current row, or one row below when the info row already took
    // the gap.
    if (infoRow == null) {
      currentRow = sheet.currentRow + 2;
    } else {
      currentRow = sheet.currentRow + 1;
    }
    if (cursor.isFirst()) {
      final int idx = cursor.getColumnIndex("_id");
      final int idx1 = cursor.getColumnIndex("GroupDesc");
      // Grouping needs an "_id" column and a "GroupDesc" column that isn't the first; rows with
      // _id 0 and a group text become merged group headings.
      final boolean groupedTable = idx >= 0 && idx1 > 0;

      CellStyle groupStyle = null;
      if (groupedTable) {
        final Workbook book = sheet.workbook;
        // The group style is created once per workbook: bold, wrapped text and a light fill.
        if (book.headerStyle == null) {
          book.headerStyle = book.newCellStyle();
          book.headerStyle.rowStyle = book.newRowStyle();
          book.headerStyle.rowStyle.bold = true;
          book.headerStyle.rowStyle.wrapText = true;
          book.headerStyle.fill = book.createFill("#d9e5fa");
        }
        groupStyle = book.headerStyle;
      }

      final int columnCount = cursor.getColumnCount();
      // Types are cached by cursor index; 0, which is Cursor.FIELD_TYPE_NULL, counts as not yet
      // known and is looked up again when a data row needs that column.
      final int[] columnTypes = new int[columnCount]; // avoid expensive string compare
      for (String s : cursor.getColumnNames()) { //fill the cache with the columns types first
        final int i = cursor.getColumnIndex(s);
        columnTypes[i] = StringUtils.getColumnType(cursor, i, s);
      }
      do {
        final Row dataRow = sheet.insertRow(currentRow);
        if (groupedTable && !cursor.isNull(idx)) {
          final long parentId = cursor.getLong(idx);
          // A group heading writes two spaces plus the group text in column 0, gives every column
          // cell the group style, merges them and moves on without calling the formatter.
          if(parentId == 0L && !cursor.isNull(idx1)) {
            sheetCol = 0;
            Cell gridCell;
            for (final ColumnDef aColumnDef : tableBuilder.columns) {
              if (sheetCol == 0) {
                gridCell = dataRow.setText(sheetCol, "  " + cursor.getString(idx1));
                gridCell.style = groupStyle;
                dataRow.setHeight(3);
              } else {
                gridCell = dataRow.getCell(sheetCol);
                gridCell.style = groupStyle;
              }
              sheetCol++;
            } // end column definitions loop
            sheet.addMergeRange(0, currentRow, tableBuilder.columns.size() - 1, currentRow);
            ++currentRow;
            continue; // never format title rows, only nested values
          }
        }
        sheetCol = 0; //0-based column sheetCol
        for (final ColumnDef aColumnDef : tableBuilder.columns) {
          // formatCustom gets the first chance at each cell; only when it returns false is the
          // value written by its cached type.
          if (!formatter.formatCustom(sheet, cursor, aColumnDef.index, sheetCol, dataRow)) {
            if (columnTypes[aColumnDef.index] == 0)
              columnTypes[aColumnDef.index] = StringUtils.getColumnType(cursor, aColumnDef.index, cursor.getColumnName(aColumnDef.index));
            switch (columnTypes[aColumnDef.index]) {
              case Cursor.FIELD_TYPE_STRING:
                dataRow.setText(sheetCol, cursor.getString(aColumnDef.index));
                break;
              case Cursor.FIELD_TYPE_INTEGER:
                // For an integer column named "Year..." the text after "Year" is passed to
                // DateValue as a prefix, so "YearStart" passes "Start", and the resulting date's
                // display string is written.
                if (cursor.getColumnName(aColumnDef.index).startsWith("Year")) {
                  String prefix = cursor.getColumnName(aColumnDef.index).substring(4);
                  DateValue date = new DateValue(cursor, prefix);
                  dataRow.setText(sheetCol, date.toDisplayString(activity));
                } else {
                  dataRow.setInt(sheetCol, cursor.getInt(aColumnDef.index));
                }
                break;
              // Type codes 9 and 8 come from StringUtils.getColumnType: 9 is written as a number
              // like a float, 8 as a date when the column name starts with "data" in any case,
              // otherwise as a long number.
              case 9:
              case Cursor.FIELD_TYPE_FLOAT:
                dataRow.setNumber(sheetCol, cursor.getDouble(aColumnDef.index));
                break;
              case 8:
                if (cursor.getColumnName(aColumnDef.index).toLowerCase().startsWith("data")) {
                  dataRow.setText(sheetCol, new DateValue(cursor.getLong(aColumnDef.index)).toDisplayString(activity));
                } else {
                  dataRow.setNumber(sheetCol, cursor.getLong(aColumnDef.index));
                }
                break;
              default:
                break; // other types are left empty
            }
          }
          sheetCol ++;
          currentRow = sheet.currentRow + 1;
        }
      } while (cursor.moveToNext());
      // After the loop the cursor sits past its last row when formatTotal is called for each
      // column.
      final Row totalRow = sheet.insertRow(currentRow);
      sheetCol = 0;
      for (final ColumnDef aColumnDef : tableBuilder.columns) {
        formatter.formatTotal(sheet, cursor, aColumnDef.index, sheetCol, totalRow);
        sheetCol++;
      }
      // One more row is inserted three rows below the sheet's current row after the totals.
      sheet.insertRow(sheet.currentRow + 3);
    }
  }

  public static void exportCursor(final ExportType exportType, final Cursor cursor,
      final ReportTableBuilder tableBuilder, final CellFormatter resultHandler,
      final Activity activity, final String title, final String detail,
      final int requestCode, final int notifyPriority,
      final String attachmentTip, final String... emails) {

    // The file name joins the title, the detail and the table title with underscores.
    final String filename = StringUtils.join(title, "_", StringUtils.join(detail, "_", tableBuilder.title));

    final StorageFile storage = getXlsExportTarget(activity);
    Uri excelUri = null;
    // When storage permission isn't available, no file is written and excelUri stays null, so
    // exportXlsx returns false with no notification or activity.
    if (storage.requestStoragePermission(activity)) {
      showShortToastRes(activity, R.string.msg_generating_file);
      excelUri = writeCursorToXlsx(activity, title, detail, cursor, tableBuilder,
          resultHandler, filename, storage);
    }
    // The detail and the table title, joined by a bullet, become the notification text.
    final String actionTitle = StringUtils.join(detail, " \u2022 ", tableBuilder.title);
    exportXlsx(exportType, excelUri, activity, title, actionTitle, requestCode, notifyPriority, null, attachmentTip, emails);
  }

  public static StorageFile getXlsExportTarget(final Context context) {
    // These preference keys tie the xlsx export to its own saved tree URI and folder.
    final String PREF = "prefExportXlsUri", DIR = "prefExportXlsFolder";
    return getExportTarget(context, PREF, DIR);
  }

  public static StorageFile getExportTarget(final Context context, final String uriPreference, final String dirPreference) {
    // From Lollipop the target is the saved tree URI, kept only while still persisted; before
    // Lollipop it's the saved folder path.
    final boolean supported = isLollipopOrLater();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    StorageFile pathSelector;
    if (supported) {
      final String strUri = prefs.getString(uriPreference, "");
      final Uri persistedUri = findPersistedUri(context, strUri);
      pathSelector = new StorageFile(persistedUri);
    } else {
      final String DIR = prefs.getString(dirPreference, "");
      pathSelector = new StorageFile(DIR);
    }
    boolean exist = !pathSelector.isEmpty();
    // A URI target is kept only with a write grant and document flags that allow changes: a
    // document that supports delete, a directory that supports create, or a document that supports
    // write; && binds tighter than ||, so each pair is tested on its own.
    if(exist && pathSelector.uri != null) {
      boolean writeable = false;
      final DocumentInfo document = DocumentUtils.getDocumentInfoWithPermission(context, pathSelector.uri);
      if(document != null) {
        final Context docContext = document.context;
        final Uri docUri = document.uri;
        final int mode = docContext.checkCallingOrSelfUriPermission(docUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (mode == PackageManager.PERMISSION_GRANTED) {
          final String mimeType = StringUtils.queryString(docContext, docUri, DocumentsContract.Document.COLUMN_MIME_TYPE);
          final int flags = (int) StringUtils.queryLong(docContext, docUri, DocumentsContract.Document.COLUMN_FLAGS, 0);
          writeable = !TextUtils.isEmpty(mimeType) && (0 != (flags & DocumentsContract.Document.FLAG_SUPPORTS_DELETE)
              || DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType) && 0 != (flags & DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE)
              || !TextUtils.isEmpty(mimeType) && 0 != (flags & DocumentsContract.Document.FLAG_SUPPORTS_WRITE));
        }
      }
      // A target that fails the check is replaced by an empty one so the fallback below applies.
      if (!writeable) {
        pathSelector = new StorageFile("");
        exist = false;
      }
    }

    if (!exist) {
      // The fallback is a folder named after the app inside the public Downloads directory; before
      // Android 11 it's created here, while from Android 11 only the path is set.
      final String publicFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
      String appPrivateFolder;

      if (isAndroid11OrLater()) {
        final MyApplication mApplication = (MyApplication)context.getApplicationContext();
        appPrivateFolder = new File(publicFolder, mApplication.getAppName()).getAbsolutePath();
        pathSelector.path = appPrivateFolder;
      } else {
        appPrivateFolder = new File(publicFolder,
          ((MyApplication)context.getApplicationContext()).getAppName()
      ).getAbsolutePath();
        pathSelector.path = appPrivateFolder;
        ensureDirectory(new File(appPrivateFolder));
      }

    }
    return pathSelector;
  }

  /** A file name from the prefix and the current date and time: "S21_20240405_143000". */
  public static String buildFileName(final String prefix) {
    // Locale.ROOT keeps the digits and the pattern independent of the device language.
    return prefix + "_" + new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.ROOT).format(new java.util.Date());
  }

  public static String sanitizeFileName(String filename) {
    // Removes every listed character, the dot included, so "Report 1/2.pdf" becomes "Report
    // 12pdf"; spaces stay.
    final String[] ILLEGAL_CHARACTERS = { "|", "\\", "?", "*", "<", "\"", "/", ":", ">", ";", ",", ".", "=", "+"};
    for (final String illegalChar : ILLEGAL_CHARACTERS) {
      filename = filename.replace(illegalChar, "");
    }
    return filename;
  }

  public static void logException(final Exception ex) {
    // Prints the stack trace, then logs the message found along the cause chain under the tag
    // "Error".
    ex.printStackTrace();
    final String message = getThrowableMessage(ex);
    if (null != message) Log.e("Error", message);
  }

  public static void logError(final Exception ex) {
    // Same as logException.
    logException(ex);
  }

  public static void sendTextEmail(final Intent intent, final Activity activity,
      final String title, final String subject, final String body, final String... emails) {
    try {
      // Recipient addresses are attached only when the first isn't blank; the chooser is titled
      // with title and any failure goes to handleException.
      if (emails.length > 0 && !StringUtils.isBlank(emails[0])) {
        intent.putExtra(Intent.EXTRA_EMAIL, emails);
      }
      intent.putExtra(Intent.EXTRA_SUBJECT, subject);
      intent.putExtra(Intent.EXTRA_TITLE, title);
      intent.putExtra(Intent.EXTRA_TEXT, body);
      intent.setType("text/Message");
      activity.startActivity(Intent.createChooser(intent, title));
    } catch (final Exception ex) {
      handleException(ex, activity);
    }
  }

  public static void sendMultiplePdfs(final PublisherListActivity activity,
      final String fileName, final String title, final ArrayList<Uri> uris, final String... emails) {
    // Sends every URI in one ACTION_SEND_MULTIPLE intent with a read grant; fileName titles the
    // chooser and title becomes the subject, with no body text.
    final Intent multiIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
    final MimeTypeMap mime = MimeTypeMap.getSingleton();
    multiIntent.setType(mime.getMimeTypeFromExtension("pdf"));
    multiIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    multiIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    sendTextEmail(multiIntent, activity, fileName, title, null, emails);
  }

  public static void sendSupportEmail(final Context context, final String subject, final String body) {
    try {
      final String contacts = "support@mail.example";
      // The mailto URI has an empty address part, so recipients come only from EXTRA_EMAIL, split
      // on semicolons.
      final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
      intent.putExtra(Intent.EXTRA_EMAIL, contacts.split(";"));
      intent.putExtra(Intent.EXTRA_SUBJECT, subject);
      intent.putExtra(Intent.EXTRA_TEXT, body);
      context.startActivity(intent);
    } catch (final Exception ex) {
      handleException(ex, context);
    }
  }

  /**
   * Sends email message through the application that supports that content to the specified
   * list of email addresses (as blind copies) with the title and message fields.
   */
  public static void sendBccEmail(final Context context, final String contacts,
          final String title, final String message) {
      try {
          // ACTION_SENDTO with a mailto URI targets mail apps; a semicolon list "a;b" becomes two
          // blind-copy recipients.
          final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
          intent.putExtra(Intent.EXTRA_BCC, contacts.split(";"));
          intent.putExtra(Intent.EXTRA_SUBJECT, title);
          intent.putExtra(Intent.EXTRA_TEXT, message);
          context.startActivity(intent);
      } catch (Exception ex) {
          handleException(ex, context);
      }
  }

  public static void sendMessage(final Context context, final boolean fromChooser,
          final String title, final String message, final String... extraEmails) {
    final Intent sendIntent = new Intent(Intent.ACTION_SEND);
    try {
      sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
      sendIntent.putExtra(Intent.EXTRA_TITLE, title);
      // A null message sends only the subject and title; otherwise the HTML is parsed once, its
      // plain text goes in EXTRA_TEXT and, from Jelly Bean, the styled text in EXTRA_HTML_TEXT.
      if (message == null) {
        sendIntent.setType("text/message");
      } else {
        Spanned fromHtml;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          fromHtml = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
        } else {
          fromHtml = Html.fromHtml(message);
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, fromHtml.toString());
        sendIntent.setType("text/plain");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          sendIntent.putExtra(Intent.EXTRA_HTML_TEXT, fromHtml);
        }
      }
      if (extraEmails.length > 0 && !StringUtils.isBlank(extraEmails[0])) {
        sendIntent.putExtra(Intent.EXTRA_EMAIL, extraEmails);
      }
      // fromChooser forces the app chooser; otherwise the intent goes straight to the default
      // handler.
      if (fromChooser) {
        context.startActivity(Intent.createChooser(sendIntent, title));
      } else {
        context.startActivity(sendIntent);
      }
    } catch (final Exception ex) {
      handleException(ex, context);
    }
  }

  /** Sends sms message to the specified phone number with the optional message body. */
  public static void sendSms(final Context context, final String phoneNo, final String content) {
    try {
      final Intent sendIntent = new Intent(Intent.ACTION_VIEW);
      // The number travels both in the smsto URI and in the "address" extra, with the body in
      // "sms_body".
      sendIntent.setData(Uri.parse("smsto:" + phoneNo));
      sendIntent.putExtra("address", phoneNo);
      sendIntent.putExtra("sms_body", content);
      context.startActivity(sendIntent);
    } catch (final Exception ex) {
      handleException(ex, context);
    }
  }

  /**
   * Share plain text to other application using chooser dialog.
   * @param title of the chooser dialog and the shared message.
   * @param subject fields helps to identify message in the share chooser.
   */
  public static void shareText(final Context context, final String title, final String subject, final String message) {
    try {
      final Intent shareIntent = new Intent();
      shareIntent.setAction(Intent.ACTION_SEND);
      shareIntent.putExtra(Intent.EXTRA_TEXT, message);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
      shareIntent.putExtra(Intent.EXTRA_TITLE, title);
      context.startActivity(Intent.createChooser(shareIntent, title));
    } catch (final Exception ex) {
      handleException(ex, context);
    }
  }

  /** Shares the text through the app chooser, titled with the app's name. */
  public static void shareText(final Context context, final String message) {
    // The app label resource serves as both the chooser title and the subject.
    final String title = context.getString(context.getApplicationInfo().labelRes);
    shareText(context, title, title, message);
  }

  public static void showError(final Error err, final Context context) {
    final String title;
    // From Android 12 the error text follows the label on the same line; earlier versions put it
    // on a new line.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      title = context.getString(R.string.app_error) + " " + getErrorMessage(err);
    } else {
      title = StringUtils.join(context.getString(R.string.app_error), "\n", getErrorMessage(err));
    }
    if (!StringUtils.isBlank(title)) {
      if (title != null) Log.e("Error", title);
      Log.e("Error", title);
    }
    // The toast goes through showToast, which only shows it when an Activity or the main thread is
    // available.
    showToast(context, title, Toast.LENGTH_LONG);
  }

  public static void showActivityError(final Exception ex, final Activity activity) {
    logException(ex);
    // ActivityNotFoundException gets a fixed no-application message; other exceptions show the
    // error label with the message chain.
    if (ex instanceof ActivityNotFoundException) {
      showLongToastRes(activity, R.string.no_application);
    } else {
      final String message;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // From Android 12 the message is formatted into the app_error resource; earlier it's
        // appended on a new line.
        message = StringUtils.formatResource(R.string.app_error, getThrowableMessage(ex), activity);
      } else {
        message = StringUtils.join(activity.getString(R.string.app_error), "\n", getThrowableMessage(ex));
      }
      showToast(activity, message, Toast.LENGTH_LONG);
    }
  }

  public static void handleException(final Exception ex, final Context context) {
    // Logs first, then shows an alert dialog, or a fixed toast when no app can handle an intent.
    logException(ex);
    try {
      if (ex instanceof ActivityNotFoundException) {
        showLongToastRes(context, R.string.no_application);
      } else {
        final String message = getThrowableMessage(ex);
        showErrorAlert(context, message);
      }
    } catch(final Exception e) {
      // Note: do not call this method from here, that would probably engaged in infinite loop!
      if (context instanceof Activity) {
        // The fallback toast is only attempted for an Activity context.
        final String message = getThrowableMessage(ex);
        showToast(context, message, Toast.LENGTH_LONG);
      }
    }
  }

  /** Create an alert to display the exceptions, if any, to the user. */
  public static void showErrorAlert(final Context context, final String message) {
    try {
      boolean mainThread = true;
      // Looper.isCurrentThread exists only from Android 6, so earlier versions assume the call is
      // on the main thread.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        if (!context.getMainLooper().isCurrentThread()) mainThread = false;
      if (mainThread) {
        // The dialog needs a UI context and the main thread; its OK button only dismisses it.
        new AlertDialog.Builder(context).setTitle(R.string.app_error)
          .setMessage(message).setPositiveButton(android.R.string.ok, null).show();
      } else {
        // Off the main thread the alert is handed to DispatchRunnable and run on the Activity's UI
        // thread, or posted to the main looper when the context has no Activity.
        final DispatchRunnable runOnUI = new DispatchRunnable(context, message, 8, false);
        final Activity activity = getActivity(context, false);
        if (activity != null) activity.runOnUiThread(runOnUI);
        else new Handler(context.getMainLooper()).post(runOnUI);
      }
    } catch (Exception e) {
      // If building the alert throws, an Activity context falls back to a toast; other contexts
      // show nothing.
      if (context instanceof Activity) {
        showToast(context, message, Toast.LENGTH_LONG);
      }
    }
  }

}
