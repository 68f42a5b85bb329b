/*
 * Backs up the app database to the Drive app-data folder and lists or downloads those backups,
 * using one Google account name taken from preferences or from a sign-in result. Each Drive
 * operation first builds the Drive service through initDrive with one OAuth scope. The blocking
 * work then runs on a single-thread executor, and results come back through listener objects that
 * get this manager and an integer code. The progress dialog, the date formats and the autoSave
 * flag are shared fields, so loadBackupInfo or backup must set them before the callbacks and
 * uploadBackup read them.
 */
package app.backup;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Joiner;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.service.common.drive.UploadWorker;
import com.service.common.preferences.LocalBDPreference;
import com.service.secretary.MainActivity;
import com.service.secretary.MyApplication;
import com.service.secretary.R;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.actions.ActionRunnable;
import app.attendance.StringUtils;
import app.attendance.SwitchingDelegate;
import app.common.util.AppUtils;
import app.database.BaseDatabase;
import app.tasks.BackgroundTask;
import jobs.FileListTask;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import feedback.Messages;
import app.callback.AppDelegate;
import app.runner.ReportTableBuilder;

public final class DriveBackupManager {
    public final Context context;
    public final Activity activity;
    /**
     * Mutable: hasScope replaces it with the signed-in e-mail; getAccount and the offline backup
     * file name read it.
     */
    public String accountName;

    /**
     * Set only by loadBackupInfo; formatModifiedDate reads both formats, so they are null before
     * that call.
     */
    public SimpleDateFormat dateFormat;
    public java.text.DateFormat timeFormat;
    /**
     * Assigned by each successful initDrive; uploadBackup, downloadFile and listAppDataFiles all
     * dereference it and need that call first.
     */
    public Drive driveService;
    /**
     * Replaced on each showProgress; downloadFile attaches a progress listener only while this is
     * non-null.
     */
    public ProgressDialog progressDialog;
    public ArrayList files;
    public MainActivity mainActivity;
    /**
     * Written by backup and read later by uploadBackup, so the time slot and the AutoSave property
     * follow the most recent backup call.
     */
    public boolean autoSave;
    /**
     * One worker thread, so listing, uploading and downloading tasks run one at a time in
     * submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public DriveBackupManager(Activity activity) {
        // The account name comes from preferences and is empty unless the default-account flag is
        // set.
        this(activity, loadAccountName(activity));
    }

    public DriveBackupManager(Activity activity, String accountName) {
        this.activity = activity;
        this.context = activity;
        this.accountName = accountName;
    }

    public DriveBackupManager(Context app, String accountName) {
        // With no activity, checkPlayServices cannot show the resolution dialog and falls back to
        // a toast.
        this.activity = null;
        this.context = app;
        this.accountName = accountName;
    }

    public final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing() && !Messages.isActivityDead(activity)) {
            progressDialog.dismiss();
        }
    }

    public final void showProgress() {
        // Any earlier dialog is dismissed first, so the field only ever holds one visible dialog.
        dismissProgress();
        Context context = this.context;
        progressDialog = new ProgressDialog(context);
        ProgressDialog progress = progressDialog;
        progress.setCancelable(false);
        progress.setIcon(AppUtils.getTintedIcon(context, R.drawable.ic_backup));
        progress.setTitle(R.string.backup_info);
        progress.setMessage(context.getString(R.string.search_database_online));
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setProgress(0);
        progress.setMax(100);
        // The positive button exists but has no listener and is hidden below; it must be hidden
        // after show() because getButton returns null until the dialog is created.
        progress.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
        progress.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogClickListener(this, 1));
        progress.show();
        progress.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
    }

    /**
     * Rebuilds the service on every call with a credential for the given account and scope; on any
     * failure it reports the error and returns false, leaving driveService unchanged.
     */
    public final boolean initDrive(Account account, String scope) {
        Context context = this.context;
        try {
            driveService = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), createCredential(account, scope))
                    .setRootUrl(context.getString(R.string.drive_root_url))
                    .setApplicationName(context.getString(context.getApplicationInfo().labelRes)).build();
            return true;
        } catch (ExceptionInInitializerError e) {
            Messages.showError(e, context);
        } catch (Exception e) {
            Messages.handleException(e, context);
        }
        return false;
    }

    public final boolean initReadonlyDrive() {
        return initDrive(getAccount(), DriveScopes.DRIVE_READONLY);
    }

    public final GoogleAccountCredential createCredential(Account account, String scope) {
        // A singleton set is never empty, so the argument check below always passes; the
        // credential scope becomes "oauth2: " followed by this one scope.
        Set<String> scopes = Collections.singleton(scope);
        StringUtils.checkArgument(scopes != null && scopes.iterator().hasNext());
        GoogleAccountCredential credential = new GoogleAccountCredential(context, "oauth2: " + Joiner.on(' ').join(scopes));
        credential.setSelectedAccount(account);
        return credential;
    }

    public final Account getAccount() {
        return new Account(accountName, "com.google");
    }

    public static String loadAccountName(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the saved account only when the default-account flag is on, otherwise an empty
        // name.
        if (prefs.getBoolean("prefDBOnlineAccountDefault", false)) {
            return prefs.getString("prefAccounDefault", "");
        }
        return "";
    }

    public static Intent createSignInIntent(Context context, String scopeUri) {
        // The requested scope is added on top of the default options, with the e-mail address.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestScopes(new Scope(scopeUri)).build();
        GoogleSignInClient client = GoogleSignIn.getClient(context, options);
        // The current account is signed out before the sign-in intent is built
        client.signOut();
        return client.getSignInIntent();
    }

    /**
     * The account that last signed in, or null.
     */
    public final GoogleSignInAccount getSignedInAccount() {
        return GoogleSignIn.getLastSignedInAccount(context);
    }

    /**
     * True when the account has granted the scope; the Drive service is then ready for that
     * account.
     */
    public final boolean hasScope(GoogleSignInAccount account, String scopeUri) {
        // A null account or a missing grant returns false without touching accountName or
        // driveService.
        if (account == null || !GoogleSignIn.hasPermissions(account, new Scope(scopeUri))) {
            return false;
        }
        accountName = account.getEmail();
        return initDrive(account.getAccount(), scopeUri);
    }

    public final void loadBackupInfo() {
        Context context = this.context;
        try {
            // The order matters: Play services and network are checked, the dialog is shown, then
            // Drive is built with the app-data scope. The formats are set before the task starts
            // so its callbacks can format dates.
            if (checkPlayServices(context, activity) && AppUtils.checkNetworkAvailable(context, true)) {
                showProgress();
                if (initDrive(getAccount(), DriveScopes.DRIVE_APPDATA)) {
                    dateFormat = StringUtils.getDateFormat(context);
                    timeFormat = android.text.format.DateFormat.getTimeFormat(context);
                    BackgroundTask loadAccountTask = StringUtils.runTask(executor, new LoadAccountTask(this));
                    loadAccountTask.addSuccessListener(new DriveListCallback(this, 2));
                    // Failures go to ExportCallback with code 1, successes to DriveListCallback
                    // with code 2.
                    loadAccountTask.addFailureListener(new ExportCallback(this, 1));
                }
            }
        } catch (Exception e) {
            Messages.handleException(e, context);
        }
    }

    public final void backup(boolean autosave) {
        if (checkPlayServices(context, activity)) {
            // Stored before any upload so uploadBackup, run later from the callback chain, sees
            // this call's mode.
            autoSave = autosave;
            Context context = this.context;
            if (AppUtils.checkNetworkAvailable(context, false)) {
                if (initDrive(getAccount(), DriveScopes.DRIVE_APPDATA)) {
                    // Online path: FileListTask runs on the executor, success goes to
                    // BackupUploadCallback and failure to DriveListCallback with code 0.
                    FileListTask fileListTask = new FileListTask(1, this);
                    BackgroundTask backupTask = StringUtils.runTask(executor, fileListTask);
                    backupTask.addSuccessListener(new BackupUploadCallback(this));
                    backupTask.addFailureListener(new DriveListCallback(this, 0));
                }
            } else {
                // No network: write a local backup and hand the upload to UploadWorker
                String backupName = "backup@" + this.accountName.split("@")[0];
                java.io.File backupFile = new java.io.File(context.getFilesDir(), backupName);
                LocalBDPreference.BackupResult result = new LocalBDPreference.BackupResult();
                result.backupFile = backupFile;
                BaseDatabase.backupDatabase(context, true, false, result);
                WorkManager workManager = WorkManager.getInstance(context);
                // Finished work records are pruned before a new upload request is queued.
                workManager.pruneWork();
                // The CONNECTED constraint makes WorkManager hold the upload until a network is
                // available.
                workManager.enqueue(new OneTimeWorkRequest.Builder(UploadWorker.class)
                        .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                        .addTag("Backup").build());
            }
        }
    }

    /**
     * Runs blocking Drive calls, so it must run on the executor, not the main thread. It either
     * overwrites the newest backup in the current time slot or creates a new file.
     */
    public final com.google.api.services.drive.model.File uploadBackup(java.io.File boss) throws IOException {
        MyApplication app = (MyApplication) context.getApplicationContext();
        String mimeType = "application/" + "bss";
        FileContent mediaContent = new FileContent(mimeType, boss);

        long interval;
        String minute;
        if (autoSave) {
            // Autosaves use a 3-hour slot (10,800,000 ms) and manual backups a 1-minute slot. The
            // autosave query also skips files marked AutoSave='false', so an autosave never
            // overwrites a manual backup.
            interval = 1000 * 60 * 180;
            minute = " And Not appProperties has { key='AutoSave' and value='false' }";
        } else {
            minute = "";
            interval = 1000 * 60;
        }

        // A backup made within the current time slot is overwritten instead of added
        long current = System.currentTimeMillis();
        // Rounds down to the slot start counted from the epoch. Example: for 3-hour slots and
        // current = 1,000,000,000,000, the result is 92,592 × 10,800,000 = 999,993,600,000.
        DateTime minSearchTime = new DateTime(current / interval * interval);
        // A page size of 1 with descending modifiedTime returns only the newest matching file.
        FileList result = driveService.files()
                .list()
                .setSpaces("appDataFolder")
                .setFields("files(id, description,size,modifiedTime)")
                .setPageSize(1)
                .setQ("modifiedTime >= '" + minSearchTime.toStringRfc3339() + "' " + minute)
                .setOrderBy("modifiedTime desc")
                .execute();

        com.google.api.services.drive.model.File driveFile;
        // No file in the slot means a new file is created; otherwise that file is updated in
        // place.
        if (result.getFiles().isEmpty()) {
            driveFile = null;
        } else {
            driveFile = result.getFiles().get(0);
        }

        String brand = Build.BRAND;

        if (driveFile == null) {
            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
            fileMetadata.setParents(Collections.singletonList("appDataFolder"));
            fileMetadata.setName(boss.getName());
            fileMetadata.setDescription(brand.concat(" - ").concat(Build.MODEL));
            // Only manual backups carry AutoSave=false; autosaves have no such property, which is
            // what the autosave query's exclusion relies on.
            if (!autoSave) {
                HashMap<String, String> props = new HashMap<>();
                props.put("AutoSave", String.valueOf(autoSave));
                fileMetadata.setAppProperties(props);
            }
            return driveService.files().create(fileMetadata, mediaContent).execute();
        } else {
            com.google.api.services.drive.model.File updateMeta = new com.google.api.services.drive.model.File();
            // A fresh modifiedTime keeps the updated file inside the current slot and first in the
            // next search. Name and description stay as they were, while the content is replaced.
            updateMeta.setModifiedTime(new DateTime(System.currentTimeMillis()));
            if (!autoSave) {
                HashMap<String, String> props = new HashMap<>();
                props.put("AutoSave", String.valueOf(autoSave));
                updateMeta.setAppProperties(props);
            }
            return driveService.files().update(driveFile.getId(), updateMeta, mediaContent).execute();
        }
    }

    public static void downloadFile(DriveBackupManager manager, com.google.api.services.drive.model.File file) {
        Context context = manager.context;
        SwitchingDelegate progressListener = null;
        // Progress is reported only when a dialog exists, for example when loadBackupInfo showed
        // one.
        if (manager.progressDialog != null) {
            progressListener = new SwitchingDelegate(manager, file, 21, false);
        }

        try {
            if (AppUtils.checkNetworkAvailable(context, true)) {
                Drive.Files.Get get = manager.driveService.files().get(file.getId());
                MediaHttpDownloader mediaDownloader = get.getMediaHttpDownloader();
                long size = file.getSize();
                double chunkSize = (double) size;
                int newChunkSize;

                // Download chunk size chosen from the file size
                if (chunkSize <= 104857.6) {
                    newChunkSize = 33554432;
                } else if (chunkSize <= 256.0 * 1024.0) {
                    // The +1 keeps the parts from leaving a remainder. Example: 300,001 bytes
                    // falls in the next band, giving 100,000 + 1 = 100,001 per chunk, so three
                    // requests cover it.
                    newChunkSize = (int) (size / 2) + 1;
                } else if (chunkSize <= 512.0 * 1024.0) {
                    newChunkSize = (int) (size / 3) + 1;
                } else if (size <= 1024 * 1024) {
                    newChunkSize = (int) (size / 4) + 1;
                } else if (size > 2 * 1024 * 1024) {
                    newChunkSize = 419430;
                } else {
                    newChunkSize = (int) (size / 6) + 1;
                }

                // Keeps the size within 1 to 33,554,432 bytes, the range this code allows for a
                // chunk.
                StringUtils.checkArgument(newChunkSize > 0 && newChunkSize <= 33554432);
                mediaDownloader.setChunkSize(newChunkSize);
                mediaDownloader.setProgressListener(progressListener);

                // FileGetTask runs the request on the executor; success goes to ExportCallback
                // with code 2 and failure to BackupUploadCallback.
                BackgroundTask task = StringUtils.runTask(manager.executor, new FileGetTask(get));
                task.addSuccessListener(new ExportCallback(manager, 2));
                task.addFailureListener(new BackupUploadCallback(manager));
            }
        } catch (Exception e) {
            // The dialog is closed before the error is reported so it does not stay on screen.
            manager.dismissProgress();
            Messages.handleException(e, context);
        }
    }

    /**
     * Returns only file ids, oldest first. No page token is followed, so only the first page of
     * results is returned.
     */
    public static FileList listAppDataFiles(DriveBackupManager manager) throws IOException {
        return manager.driveService.files()
                .list()
                .setSpaces("appDataFolder")
                .setFields("files(id)")
                .setOrderBy("modifiedTime")
                .execute();
    }

    public static boolean checkPlayServices(Context context, Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(context, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        boolean shown = false;

        // A status of 0 means Play services are usable and is the only case that returns true.
        if (status != 0) {
            try {
                // The resolution dialog needs an activity and a user-resolvable status; every
                // other case, including an exception, shows a toast.
                boolean userRecoverable = activity != null && availability.isUserResolvableError(status);
                if (userRecoverable) {
                    Dialog dialog = availability.getErrorDialog(activity, status, 1010, null);
                    dialog.show();
                } else {
                    Messages.showToast(context, "Latest version of Google Play Service not found!", 1);
                }
            } catch (Exception e) {
                Messages.showToast(context, "Latest version of Google Play Service not found!", 1);
            }
        } else {
            shown = true;
        }

        return shown;
    }

    public static String parseSignInResult(Context context, Intent data) {
        BackgroundTask resultTask;
        GoogleSignInResult signInResult = null;

        if (data != null) {
            // A result is built only when the intent carries a sign-in status or account extra;
            // otherwise signInResult stays null and an internal error is used.
            boolean isIntentSignIn = data.hasExtra("googleSignInStatus") || data.hasExtra("googleSignInAccount");
            if (isIntentSignIn) {
                GoogleSignInAccount account = (GoogleSignInAccount) data.getParcelableExtra("googleSignInAccount");
                Status status = (Status) data.getParcelableExtra("googleSignInStatus");
                // A present account counts as success whatever status was stored.
                if (account != null) {
                    status = Status.RESULT_SUCCESS;
                }
                signInResult = new GoogleSignInResult(account, status);
            }
        }

        if (signInResult == null) {
            Status failedStatus = Status.RESULT_INTERNAL_ERROR;
            ApiException error = new ApiException(failedStatus);
            resultTask = new BackgroundTask();
            resultTask.setException(error);
        } else {
            Status resultStatus = signInResult.getStatus();
            // A status code of 0 or below with an account yields that account. Any other result
            // becomes an ApiException, made resolvable when the status has a resolution.
            if (resultStatus.getStatusCode() <= 0 && signInResult.getSignInAccount() != null) {
                resultTask = new BackgroundTask();
                resultTask.setResult(signInResult.getSignInAccount());
            } else {
                ApiException apiException = resultStatus.hasResolution() ? new ResolvableApiException(resultStatus) : new ApiException(resultStatus);
                resultTask = new BackgroundTask();
                resultTask.setException(apiException);
            }
        }

        ActionRunnable app = new ActionRunnable(10, context);
        // Failures are passed to ActionRunnable with code 10 before the result is awaited.
        resultTask.addFailureListener(app);
        GoogleSignInAccount result = (GoogleSignInAccount) resultTask.await();

        // Null from await gives a null name; otherwise the account's e-mail is returned.
        if (result == null) {
            return null;
        } else {
            return result.getEmail();
        }
    }

    /**
     * Uses the formats set by loadBackupInfo. With description true, date and time are joined by a
     * bullet between two spaces on each side; otherwise they are joined by a comma and two spaces.
     */
    public static String formatModifiedDate(DriveBackupManager manager, DateTime modifiedate, boolean description) {
        Date date = new Date(modifiedate.getValue());

        return description
                ? manager.dateFormat.format(date).concat("  \u2022  ").concat(manager.timeFormat.format(date))
                : manager.dateFormat.format(date).concat(",  ").concat(manager.timeFormat.format(date));
    }
}
