/*
 * Builds the local database backup settings screen and runs backup, restore and share from it.
 * Every lookup tries places in a fixed order: a document tree the user picked and the app kept
 * access to, then the shared Documents/backups folder through MediaStore on Android 11 and later,
 * then a plain folder on external storage. The result of a lookup travels as a BackupResult that
 * holds either a File or a content Uri. Clicks and permission callbacks lead into BackupFile,
 * SendBackup or the static restore helpers. A restore checks the chosen backup first and only then
 * copies it over the app's database file.
 */
package com.service.common.preferences;

import app.platform.PlatformCompat;

import app.attendance.StringUtils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.BaseColumns;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import com.service.common.R;
import com.service.secretary.MyApplication;

import java.io.File;
import java.util.Date;

import error.AppUtils;


import app.database.BaseDatabase;

import app.database.RestoreListener;
import helpers.ActivityHelper;

public class LocalBDPreference extends PreferenceBase
{
    /**
     * Request codes for the folder and file pickers; onActivityResult matches on them. They share
     * values with the permission codes below, but arrive through a different callback, so they
     * never clash.
     */
    private static final int GET_FOLDER = 2;
    private static final int GET_FILE = 3;

    /**
     * Permission request codes. onRequestPermissionsResult switches on them to rerun the action
     * that asked for the permission.
     */
    public static final int PERMISSION_BACKUP_REQUEST = 3;
    public static final int PERMISSION_RESTORE_REQUEST = 4;
    public static final int PERMISSION_SEND_REQUEST = 5;
    public static final int PERMISSION_AUTOBACKUP_REQUEST = 6;

    /**
     * Kept as fields because SetSummaryBackup, SetSummaryBackupFolder and the permission callback
     * change them after construction.
     */
    private PreferenceScreen prefDBLocalBackup;
    private PreferenceScreen prefDBLocalRestore;
    private PreferenceScreen prefBackupFolder;
    private CheckBoxPreference prefDBLocalBackupAuto;

    /**
     * Both constructors call LoadPreferences only after super, so findPreference and mContext are
     * ready when it runs.
     */
    public LocalBDPreference(PreferenceActivity mActivity)
    {
        super(mActivity);
        LoadPreferences();
    }

    public LocalBDPreference(PreferenceFragment mFragment)
    {
        super(mFragment);
        LoadPreferences();
    }

    /**
     * Finds each preference and attaches its listener. Every findPreference result is cast and
     * used at once, so each key used here must exist in the loaded preference hierarchy.
     */
    private void LoadPreferences()
    {
        PreferenceScreen prefDBLocalWarning = (PreferenceScreen) findPreference("prefDBLocalWarning");
        // The warning summary is built by joining three string resources.
        prefDBLocalWarning.setSummary(StringUtils.joinResourceStrings(mContext, R.string.pref_dblocalwarning_title, R.string.pref_dblocalwarning_title_help, R.string.pref_completed_backup_register_text));

        prefDBLocalBackup = (PreferenceScreen) findPreference("prefDBLocalBackup");
        prefDBLocalBackup.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference arg0) {
                        // Goes to BackupFile. For a file-based target that may stop to ask for
                        // write permission, and the backup then resumes from
                        // onRequestPermissionsResult with PERMISSION_BACKUP_REQUEST.
                        triggerBackup(LocalBDPreference.this);
                        return true;
                    }
                });

        prefDBLocalRestore = (PreferenceScreen) findPreference("prefDBLocalRestore");

        prefDBLocalRestore.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference arg0) {
                        // The restore target is looked up again on each click through
                        // GetRestoreUri, so a backup made after the screen opened is still found.
                        RestoreFile(mActivity, PERMISSION_RESTORE_REQUEST, GetRestoreUri(mActivity));
                        return true;
                    }
                });

        // Must come after both prefDBLocalBackup and prefDBLocalRestore are assigned, because
        // SetSummaryBackup sets their summaries and the enabled state of restore.
        SetSummaryBackup();

        PreferenceScreen prefDBLocalSend = (PreferenceScreen) findPreference("prefDBLocalSend");

        prefDBLocalSend.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference arg0) {
                        triggerSendBackup(LocalBDPreference.this);
                        return true;
                    }
                });

        prefDBLocalBackupAuto = (CheckBoxPreference) findPreference(KeyPrefDBLocalBackupAuto);
        prefDBLocalBackupAuto.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the boxed new state. equals(true) compares it with an autoboxed
                // Boolean.TRUE, so an unchecked box gives false.
                boolean value = newValue.equals(true);

                if (value) {
                    // Returning false rejects the change, so the box stays unchecked while the
                    // permission request is open. The PERMISSION_AUTOBACKUP_REQUEST branch checks
                    // it once permission is granted.
                    if (!ActivityHelper.requestWriteStorage(mActivity, PERMISSION_AUTOBACKUP_REQUEST))return false;
                }

                // Reached for both turning the option off and turning it on with permission
                // already granted.
                backupManagerDataChanged();
                return true;
            }
        });

        prefBackupFolder = (PreferenceScreen) findPreference(KeyPrefDBLocalFolder);
        SetSummaryBackupFolder();

        prefBackupFolder.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference arg0) {
                        try {
                            // The picker intent gets both the tree Uri key and the folder key. The
                            // chosen folder comes back as GET_FOLDER and is stored by
                            // saveUriBackup.
                            Intent intent = AppUtils.createFolderPickIntent(mContext, KeyPrefDBLocalUriTree, KeyPrefDBLocalFolder, mContext.getString(R.string.backup_folder_select));
                            startActivityForResult(intent, GET_FOLDER);
                        } catch (Exception ex) {
                            AppUtils.showActivityError(ex, mActivity);
                        }
                        return true;
                    }
                });

        PreferenceScreen prefDBLocalSelectFile = (PreferenceScreen) findPreference("prefDBLocalSelectFile");

        // ACTION_OPEN_DOCUMENT needs KitKat. On older releases the select-file item is removed
        // from the screen instead of getting a listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            prefDBLocalSelectFile.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference arg0) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                // The broad type together with EXTRA_MIME_TYPES limits the picker
                                // to the two listed types.
                                intent.setType("*/*");
                                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"text/message", defaultBackupMimeType});
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // The prompt extra is passed by its literal key and only from
                                    // Marshmallow on.
                                    intent.putExtra("android.provider.extra.PROMPT", mContext.getString(R.string.db_select_backup));
                                }

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // From Oreo on, the picker opens at the saved backup tree, if
                                    // one was saved.
                                    String strUriTree = getBackupTreeUriString(mContext);
                                    if (!StringUtils.isNullOrEmpty(strUriTree)) {
                                        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(strUriTree));
                                    }
                                }

                                startActivityForResult(intent, GET_FILE);
                            } catch (Exception ex) {
                                AppUtils.showActivityError(ex, mActivity);
                            }
                            return true;
                        }
                    });
        } else {
            // Removal works only if the select-file item is a direct child of this category.
            String mSection = "prefDBLocalMain";
            PreferenceCategory categoryBackup = (PreferenceCategory) findPreference(mSection);
            categoryBackup.removePreference(prefDBLocalSelectFile);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers and unknown request codes do nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case GET_FOLDER:
                    try {
                        // Stores the picked tree and refreshes both the folder summary and the
                        // backup summary.
                        saveUriBackup(data);
                    } catch (Exception ex) {
                        AppUtils.showActivityError(ex, mActivity);
                    }
                    break;
                case GET_FILE:
                    try {
                        // Only shows a confirmation dialog. The restore itself runs when the user
                        // taps OK, and the boolean result is not used here.
                        RestoringFile(mActivity, data);
                    } catch (Exception ex) {
                        AppUtils.showActivityError(ex, mActivity);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs the pending action only when checkPermissionResult reports that the grant
        // succeeded. A denial leaves everything as it was.
        if (ActivityHelper.checkPermissionResult(mActivity, requestCode, grantResults))
            switch (requestCode) {
                case PERMISSION_BACKUP_REQUEST:
                    BackupFile();
                    break;
                case PERMISSION_RESTORE_REQUEST:
                    // Looks up the restore target again instead of reusing the one from the click.
                    RestoreBackupFile(mActivity, requestCode);
                    break;
                case PERMISSION_SEND_REQUEST:
                    SendBackup();
                    break;
                case PERMISSION_AUTOBACKUP_REQUEST:
                    // Checks the box that the change listener rejected while the permission
                    // request was open.
                    prefDBLocalBackupAuto.setChecked(true);
                    break;
                // database permission request
                case 24219:
                    BaseDatabase.refreshDatabase(mContext);
                    break;
            }
    }

    /**
     * Instance-state key under which the Uri in data is saved as a string.
     */
    public static final String Key_Data = "data";
    private Uri data;

    /**
     * Writes the key only when data is set. On restore the key is then missing and data is left as
     * it is.
     */
    @Override public void onSaveInstanceState(Bundle state) {
        if (this.data != null) {
            state.putString(Key_Data, data.toString());
        }
    }

    @Override public void onRestoreInstanceState(Bundle state) {
        String strUri = state.getString(Key_Data);
        if (!StringUtils.isNullOrEmpty(strUri))
        {
            data = Uri.parse(strUri);
        }
    }

    /**
     * Restore entry point that finds the backup through the restore lookup and then applies the
     * existence and permission checks.
     */
    public static void RestoreBackupFile(Activity mActivity, int permissionRequest) {
        RestoreBackupFile(mActivity, permissionRequest, GetRestoreUri(mActivity));
    }

    /**
     * Holds one backup location. backupFile is set only on the plain-file path, and every method
     * prefers it over backupUri. pathUri is display text. date is in epoch milliseconds and is
     * used only when there is no File.
     */
    public static class BackupResult {
        public Uri backupUri;
        public File backupFile;
        String pathUri;
        long date;
        public boolean fromMediaStore;

        public BackupResult() {
        }

        public BackupResult(Context context, Uri uri) {
            backupUri = uri;
            pathUri = AppUtils.getDisplayPath(context, uri);
        }

        /**
         * A content Uri needs no extra permission here, so the result is true. A File defers to
         * requestReadImagesPermission, and a false result makes the caller skip the restore until
         * the permission callback runs it again.
         */
        public boolean CheckPermissionRead(Activity activity, int permissionRequest) {
            if (backupFile != null) {
                return ActivityHelper.requestReadImagesPermission(activity, permissionRequest);
            }
            return true;
        }

        /**
         * A File reports its own lastModified time. Otherwise the stored date is used, which stays
         * 0 (the epoch) when a lookup never set it.
         */
        public String GetDateTime() {
            if (backupFile != null) {
                long lastModified = backupFile.lastModified();
                return new Date(lastModified).toLocaleString();
            } else {
                return new Date(date).toLocaleString();
            }
        }

        /**
         * For Uri results this only means a Uri was found or created. The provider is not asked
         * whether the document is still there.
         */
        public boolean exists() {
            if (backupFile != null) {
                return backupFile.exists();
            } else {
                return backupUri != null;
            }
        }

        /**
         * On a missing backup it also shows a long toast with the error text and the path, so
         * callers only need to return.
         */
        public boolean existsBackup(Context context) {
            if (!exists()) {
                AppUtils.showToast(context, StringUtils.concat(context.getString(R.string.db_backup_error), "\n", getPath()), Toast.LENGTH_LONG);
                return false;
            }
            return true;
        }

        public String getPath() {
            if (backupFile != null) {
                return backupFile.getAbsolutePath();
            }
            return pathUri;
        }

        /**
         * A File is turned into a Uri through AppUtils.getFileUri so it can go into a share
         * intent. A Uri is returned as it is.
         */
        public Uri getUriFile(Context mContext) {
            if (backupFile != null) {
                return AppUtils.getFileUri(mContext, backupFile);
            } else {
                return backupUri;
            }
        }
    }

    /**
     * Performs a forced backup. Only a plain-file target needs write permission, and when the
     * request is still open this returns; it runs again from the permission callback. The variable
     * named restored holds the backup result, and the summary is refreshed only when it is true.
     */
    private void BackupFile() {
        Activity activity = this.mActivity;

        // The public overload also creates a new target when no backup exists yet.
        BackupResult backupFile = GetBackupUri(activity);

        boolean restored = false;

        if (backupFile.backupFile != null) {
            if (!ActivityHelper.requestWriteStorage(activity, PERMISSION_BACKUP_REQUEST))
                return;
        }

        restored = BaseDatabase.backupDatabase(activity, false, true, backupFile);

        if (restored) {
            SetSummaryBackup();
        }
    }

    /**
     * Shows a toast when nothing exists. Otherwise it asks for confirmation, and OK runs the
     * restore with its existence and read-permission checks.
     */
    public static void RestoreFile(Activity mActivity, int permissionRequest, BackupResult backupResult) {
        if (!backupResult.exists()) {
            AppUtils.showShortToastRes(mActivity, R.string.db_not_backup);
        } else {
            // Not cancelable, so only OK or Cancel closes the dialog.
            new AlertDialog.Builder(mActivity)
                    .setIcon(ActivityHelper.getTintedIcon(mActivity, R.drawable.ic_action_warning))
                    .setTitle(R.string.app_name)
                    .setMessage(getMessageRestoring(mActivity, backupResult))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            confirmRestoreWithPermission(mActivity, permissionRequest, backupResult);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .setCancelable(false)
                    .show();
        }
    }

    public static void confirmRestoreWithPermission(Activity mActivity, int permissionRequest, BackupResult backupResult) {
        RestoreBackupFile(mActivity, permissionRequest, backupResult);
    }

    /**
     * Handles a file returned by the document picker. Returns false, with no dialog, for a missing
     * intent, missing data, or a Uri whose display path cannot be resolved.
     */
    public static boolean RestoringFile(final Activity activity, Intent intent) {
        if (null == intent)
            return false;
        if (null == intent.getData()) return false;

        final BackupResult backupResult = new BackupResult(activity, intent.getData());

        if (backupResult.pathUri == null) return false;

        // backupResult already holds the Uri, so clearing it from the intent leaves later readers
        // of this intent with no data.
        intent.setData(null);

        new AlertDialog.Builder(activity)
                .setIcon(ActivityHelper.getTintedIcon(activity, R.drawable.ic_action_warning))
                .setTitle(R.string.app_name)
                .setMessage(getMessageRestoring(activity, backupResult))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Goes straight to the copy, without the existence and read-permission
                        // checks of the three-argument overload, because the picked document came
                        // with a read grant.
                        confirmRestoringFile(activity, backupResult);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .show();

        return true;
    }

    public static void confirmRestoringFile(Activity mActivity, BackupResult backupResult) {
        RestoreBackupFile(mActivity, backupResult);
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private static String getMediaStoreFolderBackup() {
        // Relative path Documents/backups. It serves as the MediaStore RELATIVE_PATH and as the
        // folder part of the displayed path.
        return Environment.DIRECTORY_DOCUMENTS + File.separator + Backups;
    }

    // region Folder Back Up
    private static final String Backups = "backups";
    /**
     * Used for the picker filter, the MediaStore row, and as the share type when none can be
     * found.
     */
    private static final String defaultBackupMimeType = "application/octet-stream";

    /**
     * The empty default means no custom folder was chosen.
     */
    private static String getPrefBackupFolder(Context context) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        return shared.getString(KeyPrefDBLocalFolder, "");
    }

    /**
     * The backups folder on primary external storage. It is also the restore fallback when the
     * configured folder has no backup.
     */
    private static File GetBackupFolderDefaultExt() {
        return new File(Environment.getExternalStorageDirectory(), Backups);
    }

    /**
     * SECONDARY_STORAGE may list several roots joined by File.pathSeparator. Only the first one is
     * used, and null is returned when the variable is not set.
     */
    private static File GetBackupFolderDefaultSd() {
        String sAddress = System.getenv("SECONDARY_STORAGE");
        if (sAddress == null)
            return null;
        String[] sAddressList = sAddress.split(File.pathSeparator);

        if (sAddressList.length > 0) {
            return new File(sAddressList[0], Backups);
        }
        return null;
    }

    /**
     * From KitKat on, primary external storage is always used. Before that, secondary storage is
     * tried first and primary storage is the fallback.
     */
    private static File GetBackupFolderDefault() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            return GetBackupFolderDefaultExt();
        else {
            File folderBackup = GetBackupFolderDefaultSd();

            if (folderBackup == null) {
                folderBackup = GetBackupFolderDefaultExt();
            }
            return folderBackup;
        }
    }

    /**
     * A saved folder path takes precedence over the default. ensureDirectory runs on every call,
     * so even resolving the path for a summary may create the folder.
     */
    private static File GetBackupFolderFile(Context context) {
        File folderBackup;
        String backupFolder = getPrefBackupFolder(context);

        if (StringUtils.isNullOrEmpty(backupFolder)) {
            folderBackup = GetBackupFolderDefault();
        } else {
            folderBackup = new File(backupFolder);
        }
        AppUtils.ensureDirectory(folderBackup);
        return folderBackup;
    }

    /**
     * Shows the folder from GetBackupPath together with a tip string.
     */
    private void SetSummaryBackupFolder() {
        String pathBackup = GetBackupPath(mContext);

        prefBackupFolder.setSummary(getSummaryTip(pathBackup, mContext.getString(R.string.backup_folder_tip)));
    }

    public static final String KeyPrefDBLocalUriTree = "prefDBLocalUriTree";
    public static final String KeyPrefDBLocalFolder = "prefDBLocalFolder";

    private static String getPrefBackupTreeString(Context context) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);

        return shared.getString(KeyPrefDBLocalUriTree, "");
    }

    // region Android 11
    private static String GetBackupPath(Context context) {
        if (AppUtils.isLollipopOrLater()) {
            Uri uri = getPrefBackupTreeUri(context);
            if (uri != null) {
                return uri.getLastPathSegment();
            }
        }
        if (AppUtils.isAndroid11OrLater()) {
            return getMediaStoreFolderBackup();
        } else {
            return GetBackupFolderFile(context).getAbsolutePath();
        }
    }

    /**
     * Finds the backup target and, when nothing exists yet, creates one so the caller has
     * somewhere to write. It creates a new document in the saved tree, or else a new MediaStore
     * row on Android 11 and later. Any exception is reported and whatever was filled in so far is
     * returned.
     */
    public static BackupResult GetBackupUri(Context context) {
        BackupResult backupResult;
        backupResult = GetBackupUri(context, false);
        try {
            if (!backupResult.exists()) {
                String backupFileName = GetDefaultBackupFileName(context);
                if (AppUtils.isLollipopOrLater()) {
                    Uri treeUri = getPrefBackupTreeUri(context);
                    if (treeUri != null) {
                        // Builds the Uri of the tree's root document, which becomes the parent of
                        // the new file.
                        Uri outUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
                        // If creation fails this stays null, and pathUri keeps the folder segment
                        // that the lookup set.
                        backupResult.backupUri = PlatformCompat.createDocument(context.getContentResolver(), outUri, backupFileName);
                        if (backupResult.backupUri != null) {
                            backupResult.pathUri = backupResult.backupUri.getLastPathSegment();
                        }
                        // The date is set to the creation time so the summary shows a time even
                        // before anything is written.
                        backupResult.date = System.currentTimeMillis();
                        // Returns here even when creation failed, so a saved tree is never
                        // bypassed in favour of MediaStore.
                        return backupResult;
                    }
                }
                // Inserts a new Downloads-style file row under Documents/backups. SIZE is set
                // ahead of time from the current length of the database file.
                if (AppUtils.isAndroid11OrLater()) {
                    String rootFolder = context.getString(R.string.db_select_backup);
                    String title = StringUtils.buildTitle(context, context.getString(R.string.db_backup_file), rootFolder);
                    ContentValues values = AppUtils.createMediaValues(context, backupFileName, title, null);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, defaultBackupMimeType);
                    File databaseFile = context.getDatabasePath(BaseDatabase.getDatabaseFileName(context));
                    values.put(MediaStore.Files.FileColumns.SIZE, databaseFile.length());
                    values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, getMediaStoreFolderBackup());
                    backupResult.backupUri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external_primary"), values);
                    // For example "Documents/backups/" followed by the file name. This is a
                    // display path only and is not read back.
                    backupResult.pathUri = getMediaStoreFolderBackup() + File.separator + backupFileName;
                    backupResult.date = System.currentTimeMillis();
                    backupResult.fromMediaStore = true;
                }
            }
        } catch (Exception ex) {
            AppUtils.handleException(ex, context);
        }
        return backupResult;
    }

    /**
     * Lookup only; nothing is created. A saved tree is searched first, and a result is returned
     * from it whether or not a file matched. An exception there is reported and the lookup falls
     * through to MediaStore or the plain file below. isRestore only changes the plain-file
     * fallback.
     */
    private static BackupResult GetBackupUri(Context context, boolean isRestore) {
        BackupResult backupResult = new BackupResult();

        String backupFileName = GetDefaultBackupFileName(context);
        boolean isSAF = AppUtils.isLollipopOrLater();
        Cursor cursor = null;
        if (isSAF) {
            Uri treeUri = getPrefBackupTreeUri(context);

            if (treeUri != null) {
                try {
                    String[] columns = new String[]{
                            DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_LAST_MODIFIED
                    };
                    Uri docTreeUriFilter = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
                    // Document providers need not honour the selection, so the loop below compares
                    // each display name again itself.
                    String selectionArgs[] = new String[]{backupFileName};
                    String selection = DocumentsContract.Document.COLUMN_DISPLAY_NAME + " = ? ";
                    cursor = context.getContentResolver().query(docTreeUriFilter, columns, selection, selectionArgs, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int idColumn = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID);
                            int nameColumn = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
                            int lastModifiedColumn = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED);
                            do {
                                // Despite its name, docId holds the display name. The document id
                                // is read from idColumn only on a match.
                                String docId = cursor.getString(nameColumn);
                                if (backupFileName.equals(docId)) {
                                    Uri uri = DocumentsContract.buildDocumentUriUsingTree(treeUri, cursor.getString(idColumn));
                                    backupResult.backupUri = uri;
                                    backupResult.pathUri = uri == null ? null : uri.getLastPathSegment();
                                    backupResult.date = cursor.getLong(lastModifiedColumn);
                                    return backupResult;
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                    // no backup found in the tree: show the folder itself
                    backupResult.pathUri = treeUri.getLastPathSegment();
                    return backupResult;

                } catch (SecurityException sex) {
                    // Both catches only report the error. The code then continues to the
                    // MediaStore or file lookup.
                    AppUtils.handleException(sex, context);
                } catch (Exception e) {
                    AppUtils.handleException(e, context);
                } finally {
                    AppUtils.closeCursor(cursor);
                }
            }
        }
        if (AppUtils.isAndroid11OrLater()) {
            try {
                String[] columns = new String[]{
                        MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.RELATIVE_PATH, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.DISPLAY_NAME
                };
                // Turns each dot into "%." for a LIKE match, so "<name>.bss" becomes
                // "<name>%.bss". That also matches names with text added before the extension,
                // such as a copy numbered by MediaStore.
                String selection = MediaStore.Files.FileColumns.DISPLAY_NAME + " Like '" + backupFileName.replace(".", "%.") + "'";
                cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external_primary"), columns, selection, null, null);
                // Only the first row is used. No sort order is given, so which of several matches
                // wins is not fixed.
                if (cursor != null && cursor.moveToFirst()) {
                    // The indexes follow the columns array: 0 is the id, 1 the relative path, 2
                    // the modification date, 3 the display name.
                    backupResult.backupUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external_primary"), cursor.getInt(0));
                    backupResult.pathUri = cursor.getString(1) + cursor.getString(3);
                    // DATE_MODIFIED is in seconds. For example, 1,000 s becomes 1,000,000 ms, the
                    // unit Date expects.
                    backupResult.date = cursor.getLong(2) * 1000;
                    backupResult.fromMediaStore = true;
                }
            } catch (Exception ex) {
                AppUtils.handleException(ex, context);
            } finally {
                AppUtils.closeCursor(cursor);
            }
        } else {
            // On the plain-file path the result always has a File, even one that does not exist.
            // For a restore, a missing file in the configured folder falls back to primary
            // external storage.
            File fileBack = new File(GetBackupFolderFile(context), backupFileName);

            if (isRestore && !fileBack.exists()) {
                fileBack = new File(GetBackupFolderDefaultExt(), backupFileName);
            }
            backupResult.backupFile = fileBack;
        }

        return backupResult;
    }

    /**
     * Always the same name regardless of context, so every lookup and every created target uses
     * one file name.
     */
    private static String GetDefaultBackupFileName(Context context) {
        return "ServiceSecretary".concat(".").concat("bss");
    }

    // endregion
    private void saveUriBackup(Intent data) {
        // Stores the picked tree and folder under the two keys, then refreshes the summaries
        // because the backup location may have changed.
        saveSettingsFolderWrite(data, KeyPrefDBLocalUriTree, KeyPrefDBLocalFolder);
        SetSummaryBackupFolder();
        SetSummaryBackup();
    }

    /**
     * Treats the file as valid when it opens read-only as SQLite and a one-row query on the
     * attendance table succeeds. Any exception, including a null file, gives false. The finally
     * block closes both the cursor and the database on every path.
     */
    private static boolean verifyBackup(Context context, File file) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase.openDatabase(
                    file.toString(), null, SQLiteDatabase.OPEN_READONLY);
            String[] columns = new String[]{BaseColumns._ID};
            cursor = database.query("attendance",
                    columns, null, null, null, null, null, "1");

            return cursor != null;
        } catch (Exception err) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Resolves the saved tree string to an accessible Uri. Every caller treats null as no usable
     * tree.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static Uri getPrefBackupTreeUri(Context context) {
        return AppUtils.findPersistedUri(context, getPrefBackupTreeString(context));
    }

    /**
     * Gets a local File for the backup: backupFile directly, the path of a file Uri, or else a
     * copy of the content into a temp file. It checks that file and only then copies it over the
     * database file. Returns true only when the copy succeeded and migratePasswords ran.
     */
    private static boolean RestoreBackupFile(final Activity activity, final BackupResult backupResult) {
        File tempBack = null;
        try {
            boolean restored = false;
            File fileBack = backupResult.backupFile;

            if (fileBack == null) {
                Uri uri = backupResult.backupUri;
                if (uri == null) {
                    return false;
                } else {
                    if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                        fileBack = new File(uri.getPath());
                    } else {
                        try {
                            // A null directory puts the temp file in the default temp directory.
                            // deleteOnExit is backup cleanup; the finally block below deletes it
                            // as well.
                            fileBack = File.createTempFile("temp", ".bk", null);
                            tempBack = fileBack;
                            fileBack.deleteOnExit();

                            // A failed copy nulls fileBack, which makes verifyBackup fail and
                            // shows the corrupt-backup toast.
                            if (!AppUtils.copyUriToFile(uri, fileBack, activity)) {
                                fileBack = null;
                            }
                        } catch (Exception ex) {
                            AppUtils.handleException(ex, activity);
                            fileBack = null;
                        }
                    }
                }
            }

            // Checking before copying means a broken or unreadable backup never replaces the
            // current database.
            if (!verifyBackup(activity, fileBack)) {
                AppUtils.showLongToastRes(activity, R.string.db_backup_corrupt);
                return false;
            }

            Context context = activity;

            RestoreListener callback = null;

            // The activity gets the migration callback only when it implements RestoreListener.
            // Otherwise null is passed.
            if (activity instanceof RestoreListener) {
                callback = (RestoreListener) activity;
            }

            try {
                if (fileBack.exists()) {
                    File fileDatabase = context.getDatabasePath(BaseDatabase.getDatabaseFileName(context));

                    if (AppUtils.copyFile(fileBack, fileDatabase, context, true)) {
                        // Runs only after the database file was actually replaced.
                        BaseDatabase.migratePasswords(activity, callback);
                        restored = true;
                    }
                } else {
                    String textNoSD = StringUtils.concat(context.getString(R.string.db_backup_error), "\n", fileBack.getAbsolutePath());
                    AppUtils.showToast(context, textNoSD, Toast.LENGTH_LONG);
                }
            } catch (Exception ex) {
                AppUtils.showActivityError(ex, activity);
            }
            return restored;
        } catch (Exception ex) {
            AppUtils.showActivityError(ex, activity);
        } finally {
            // Runs on every return path, so the temp copy never outlives the restore.
            if (tempBack != null) {
                tempBack.delete();
            }
        }
        return false;
    }

    /**
     * The existence check shows its own toast. When read permission is still pending, the restore
     * is skipped and rerun from the permission callback.
     */
    private static void RestoreBackupFile(final Activity mActivity, int permissionRequest, BackupResult backupFile) {
        try {
            if (backupFile.existsBackup(mActivity)) {
                if (backupFile.CheckPermissionRead(mActivity, permissionRequest))
                    RestoreBackupFile(mActivity, backupFile);
            }
        } catch (Exception ex) {
            AppUtils.showActivityError(ex, mActivity);
        }
    }

    /**
     * Same as the parameterless backup, but with the caller's permission code and force flag. It
     * returns the outcome and leaves the summaries alone.
     */
    private boolean BackupFile(int requestPermission, boolean forceBackup) {
        Activity activity = this.mActivity;

        BackupResult backupFile = GetBackupUri(activity);
        boolean restored = false;

        if (backupFile.backupFile != null) {
            if (!ActivityHelper.requestWriteStorage(activity, requestPermission)) {
                return false;
            }
        }

        restored = BaseDatabase.backupDatabase(activity, false, forceBackup, backupFile);
        return restored;
    }

    /**
     * Public access to the saved tree string; it is empty when none was saved.
     */
    public static String getBackupTreeUriString(Context context) {
        return getPrefBackupTreeString(context);
    }
    //endregion

    public static final String KeyPrefDBLocalBackupAuto = "prefDBLocalBackupAuto";

    /**
     * The message is the continue prompt, the path indented by two spaces, then the check prompt.
     */
    private static String getMessageRestoring(Context context, BackupResult backupFile) {
        final String line = "  ";
        final String space = " ";

        String textBack = line.concat(backupFile.getPath());

        return StringUtils.concatParts(
                context.getString(R.string.AlertRestoreBackupContinue), textBack, space, context.getString(R.string.AlertRestoreBackupContinueCheck)
        );
    }

    /**
     * Makes a backup first, then looks up the file again through the restore path and offers it
     * through a share chooser.
     */
    private void SendBackup() {
        try {
            // A false result, including while write permission is pending, stops the share.
            // PERMISSION_SEND_REQUEST then reruns this method.
            if (!BackupFile(PERMISSION_SEND_REQUEST, false))
                return;

            BackupResult backupFile = GetRestoreUri(mContext);
            if (backupFile.existsBackup(mContext)) {
                Uri fileUri = backupFile.getUriFile(mContext);

                // The app label is used as the subject, the title and the chooser heading.
                String strTitle = mActivity.getText(mActivity.getApplicationInfo().labelRes).toString();

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Falls back to the default backup type when the provider reports none.
                String contentType = AppUtils.getDocumentMimeType(mContext, fileUri);

                if (contentType == null) {
                    contentType = defaultBackupMimeType;
                }

                sendIntent.setType(contentType);
                sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                // setFlags replaces all flags with the read grant, so the receiving app can open a
                // content Uri.
                sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, strTitle);
                sendIntent.putExtra(Intent.EXTRA_TITLE, strTitle);
                mContext.startActivity(Intent.createChooser(sendIntent, strTitle));
            }
        } catch (Exception ex) {
            AppUtils.handleException(ex, mContext);
        }
    }

    /**
     * Lookup without creating anything, with the plain-file fallback to primary external storage
     * enabled.
     */
    public static BackupResult GetRestoreUri(Context context) {
        return GetBackupUri(context, true);
    }

    /**
     * When a backup exists, the backup item shows its date, the restore item shows its path, and
     * restore is enabled. Otherwise both show the no-backup text and restore is disabled.
     */
    private void SetSummaryBackup() {
        final String line = " ";

        BackupResult backupFile = GetRestoreUri(mContext);

        String summary;
        String pathBack;

        if (backupFile.exists()) {
            summary = StringUtils.concat(mContext.getString(R.string.bkbd_summary), line, backupFile.GetDateTime());
            pathBack = backupFile.getPath();
            prefDBLocalRestore.setEnabled(true);
        } else {
            summary = mContext.getString(R.string.db_not_backup);
            pathBack = summary;
            prefDBLocalRestore.setEnabled(false);
        }

        prefDBLocalBackup.setSummary(summary);
        prefDBLocalRestore.setSummary(pathBack);
    }

    /**
     * Static bridges that let the anonymous click listeners reach the private backup and send
     * methods.
     */
    public static void triggerBackup(LocalBDPreference preference) {
        preference.BackupFile();
    }

    public static void triggerSendBackup(LocalBDPreference preference) {
        preference.SendBackup();
    }
}
