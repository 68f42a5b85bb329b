/*
 * Drives the app's backup paths end to end under Robolectric. Local backups go through a
 * MediaStore provider whose rows live in an in-memory SQLite table and whose bytes live in files.
 * Drive backups go to a Python server started as a child process, and one test imports from a
 * sibling package. Helpers add a publisher through the app's database and count matching rows
 * straight from any SQLite file, so each test judges a backup or a restored database by its
 * content. The server process and its temp directory sit in instance fields that startDrive sets
 * and stopDrive clears after each test. Work the app runs on other threads is awaited by polling
 * while the main looper is idled.
 */
package com.service.secretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import app.database.BaseDatabase;
import app.report.AttendanceDatabase;

import com.service.common.preferences.ImportPreferenceBase;

import java.io.File;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.service.common.preferences.MainPreferencesBase;

import java.io.FileNotFoundException;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs A29-A31: local backup and restore, Drive backup and restore, copy to or from a sibling app. */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {

    /**
     * Opens the app database with true as the second argument and inserts a publisher with only
     * FirstName set. The finally block closes the handle even if the insert throws, so no open
     * handle is left for the backup or copy step that follows.
     */
    static void addPublisher(Context context, String firstName) {
        AttendanceDatabase db = MyApplication.openDatabase(context, true);
        try {
            ContentValues values = new ContentValues();
            values.put("FirstName", firstName);
            db.database.insert("publishers", null, values);
        } finally {
            db.close();
        }
    }

    /**
     * Reads any SQLite file read-only, outside the app's helpers, and returns Count(*) of the
     * publishers with that first name. A count query always yields exactly one row, so moveToFirst
     * needs no check.
     */
    static int countPublishers(File file, String firstName) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT Count(*) FROM publishers WHERE FirstName = ?", new String[]{firstName})) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    /** A31: callImport asks the sibling's AlarmReceiver for its database and copies it over ours. */
    @Test
    public void copyDatabaseFromSiblingApp() {
        // A plain Activity is enough here, because callImport takes only a context and a package
        // name.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        addPublisher(activity, "Anna");
        AttendanceDatabase db = MyApplication.openDatabase(activity, true);
        // A PIN row goes into the security table so that the last assertion can check that the
        // import carries it into the PREF_SECURITY preferences.
        ContentValues pin = new ContentValues();
        pin.put("Password", "hash");
        pin.put("Salt", "salt");
        db.database.insert("security", null, pin);
        db.close();

        // Passing this app's own package name makes the app its own sibling, so the copy comes
        // from the database that was just written.
        ImportPreferenceBase.callImport(activity, activity.getPackageName());
        // Runs the tasks the import posted to the main looper before any file is read.
        ShadowLooper.idleMainLooper();

        // The cached copy is checked as well as the live database, which proves both the transfer
        // and the replace step.
        File copy = new File(activity.getCacheDir(), "ImportData.imp");
        assertEquals(1, countPublishers(copy, "Anna"));
        File database = activity.getDatabasePath(BaseDatabase.getDatabaseFileName(activity));
        assertEquals(1, countPublishers(database, "Anna"));
        // the imported database's PIN reaches the preferences
        assertEquals("hash", activity.getSharedPreferences("PREF_SECURITY", 0).getString("password", null));
    }

    /** The device's MediaStore for the test: the rows in SQLite, each file's bytes in a file. */
    public static class MediaStoreFiles extends ContentProvider {
        /**
         * In-memory database made by create(null); it holds the MediaStore rows for as long as
         * this provider instance lives.
         */
        SQLiteDatabase rows;

        @Override public boolean onCreate() {
            rows = SQLiteDatabase.create(null);
            // The columns carry no declared types, so SQLite stores whatever values the app
            // inserts into them.
            rows.execSQL("CREATE TABLE files(_id INTEGER PRIMARY KEY, _display_name, relative_path, title, mime_type,"
                    + " date_added, date_modified, owner_package_name, _size, is_favorite)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri and answers every query from the single files table, using the
            // caller's projection, selection, arguments and order.
            return rows.query("files", projection, selection, args, null, null, order);
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the request uri. The first insert into the empty table
            // gets id 1, which is why the tests look for the backup's bytes under id 1.
            return ContentUris.withAppendedId(uri, rows.insert("files", null, values));
        }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Ignores the caller's selection and updates only the row whose id is the uri's last
            // segment.
            return rows.update("files", values, "_id = ?", new String[]{uri.getLastPathSegment()});
        }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return null; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The bytes live outside the table: each id maps to its own file, opened with the
            // caller's mode string, for example "r" or "w".
            return ParcelFileDescriptor.open(file(getContext(), uri), ParcelFileDescriptor.parseMode(mode));
        }
        static File file(Context context, Uri uri) {
            return new File(context.getFilesDir(), "media-" + uri.getLastPathSegment());
        }
    }

    static Preference click(PreferenceActivity activity, String key) {
        Preference preference = activity.findPreference(key);
        // Fires the listener directly instead of going through a view. A key that is not on the
        // screen makes findPreference return null and this call throw.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        // Lets the work the click posted run before the caller checks its effect.
        ShadowLooper.idleMainLooper();
        return preference;
    }

    /** A29: back up to Downloads, restore it over a changed database, send it; a write backs up by itself. */
    @Test
    public void localBackupRestoreSendAndAutoBackup() {
        // Registers the provider under the authority media so that the app's resolver calls reach
        // it.
        Robolectric.setupContentProvider(MediaStoreFiles.class, "media");
        Intent intent = new Intent("PREFS_LOCALBD");
        // The intent's action string picks which preference screen the activity builds; every key
        // clicked below must be on that screen.
        PreferenceActivity activity = Robolectric.buildActivity(MainPreferencesBase.class, intent).setup().get();
        addPublisher(activity, "Anna");

        click(activity, "prefDBLocalBackup");
        // The backup is the first row inserted, so its bytes are in media-1.
        File backup = MediaStoreFiles.file(activity, Uri.parse("content://media/1"));
        assertEquals(1, countPublishers(backup, "Anna"));

        File database = activity.getDatabasePath(BaseDatabase.getDatabaseFileName(activity));
        // Deleting the rows directly in SQLite empties the live database. The later count of one
        // therefore proves that the restore brought the row back.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.delete("publishers", null, null);
        db.close();
        // Restore asks for confirmation. The newest dialog's positive button confirms it, and
        // idling the looper lets the copy run.
        click(activity, "prefDBLocalRestore");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, countPublishers(database, "Anna"));

        click(activity, "prefDBLocalSend");
        // The send comes wrapped in a chooser. The inner ACTION_SEND's stream must point at the
        // backup's MediaStore row, id 1 under external_primary.
        Intent chooser = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://media/external_primary/file/1", String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));

        // The automatic backup is switched on before the write, so that the write can set it off.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("prefDBLocalBackupAuto", true).commit();
        // The write uses the app's own handle, opened with false, and its insertRow rather than a
        // raw insert.
        AttendanceDatabase writable = MyApplication.openDatabase(activity, false);
        ContentValues values = new ContentValues();
        values.put("FirstName", "Ben");
        writable.insertRow(values, "publishers");
        // Advancing the main looper by three seconds also runs tasks delayed up to that point, so
        // a deferred backup finishes before the count.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        writable.close();
        // The new row shows up in media-1, so the automatic backup wrote into the existing backup
        // file.
        assertEquals(1, countPublishers(backup, "Ben"));
    }

    /** A29 rules: an empty database is not backed up; a damaged backup is refused and the database kept. */
    @Test
    public void localBackupRefusesEmptyDatabaseAndDamagedBackup() throws Exception {
        Robolectric.setupContentProvider(MediaStoreFiles.class, "media");
        PreferenceActivity activity = Robolectric.buildActivity(MainPreferencesBase.class, new Intent("PREFS_LOCALBD")).setup().get();
        // Opening and closing with true creates the database with no publishers, which is the
        // empty case that backup must refuse.
        MyApplication.openDatabase(activity, true).close();
        click(activity, "prefDBLocalBackup");
        assertEquals(activity.getString(R.string.msg_no_data_to_backup), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The refusal leaves no media-1 file behind.
        assertTrue(!MediaStoreFiles.file(activity, Uri.parse("content://media/1")).exists());

        // A publisher is added so that a refused restore can be told apart from a database that
        // was emptied.
        addPublisher(activity, "Anna");
        ContentValues row = new ContentValues();
        // The damaged file gets the display name and folder under which the restore is expected to
        // find a backup.
        row.put("_display_name", "ServiceSecretary.bss");
        row.put("relative_path", "Download/");
        Uri damaged = activity.getContentResolver().insert(android.provider.MediaStore.Files.getContentUri("external_primary"), row);
        // Plain text written into the row's file makes it unreadable as SQLite.
        java.nio.file.Files.write(MediaStoreFiles.file(activity, damaged).toPath(), "not a database".getBytes());
        click(activity, "prefDBLocalRestore");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.db_backup_corrupt), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The count of one shows that the live database was kept after the refusal.
        assertEquals(1, countPublishers(activity.getDatabasePath(BaseDatabase.getDatabaseFileName(activity)), "Anna"));
    }

    /** A spreadsheet export to Downloads leaves alone an older file whose name only starts like the export's. */
    @Test
    public void exportKeepsOtherFileWhoseNameStartsTheSame() throws Exception {
        Robolectric.setupContentProvider(MediaStoreFiles.class, "media");
        // Month 2 is March here, as the older file's name 2024-03 shows.
        AttendanceListActivity activity = Robolectric.buildActivity(AttendanceListActivity.class, new Intent()
                .putExtra("Year", 2024).putExtra("Month", 2).putExtra("Day", 1)).setup().get();
        ContentValues row = new ContentValues();
        // The older file's name begins with the export's name followed by a copy suffix, which is
        // the case where a match on the name prefix could pick the wrong file.
        row.put("_display_name", "Meeting attendance_2024-03 (1).xlsx");
        row.put("relative_path", "Download/Secretary/");
        Uri older = activity.getContentResolver().insert(android.provider.MediaStore.Files.getContentUri("external_primary"), row);
        java.nio.file.Files.write(MediaStoreFiles.file(activity, older).toPath(), "older sheet".getBytes());

        // The export runs off the main thread. Waiting for the activity it starts at its end marks
        // the file as written.
        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(R.id.action_report_exp_excel);
        waitFor(() -> org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        // The older file's bytes are unchanged, so the export neither overwrote nor replaced it.
        assertEquals("older sheet", new String(java.nio.file.Files.readAllBytes(MediaStoreFiles.file(activity, older).toPath())));
    }

    /**
     * The server child process. It stays null until startDrive runs, and stopDrive kills it after
     * each test.
     */
    Process driveServer;
    /**
     * Temp directory where the server stores uploads; the tests list its .bin files to see the
     * backups.
     */
    File driveDir;

    /**
     * Starts the Drive stand-in server at the port of drive_root_url, on this machine only; while another
     * run holds that port, it waits and tries again.
     */
    File startDrive(Context context) throws Exception {
        // The port comes from the drive_root_url resource, so the app and the server agree on it.
        int port = Uri.parse(context.getString(R.string.drive_root_url)).getPort();
        driveDir = java.nio.file.Files.createTempDirectory("drive").toFile();
        // At most 1200 rounds, each of which sleeps at least 100 ms, so the method gives up after
        // roughly two minutes or more.
        for (int i = 0; i < 1200; i++) {
            // Our process is not running. If the port already answers, another run holds it, so
            // the loop waits; otherwise it launches our server.
            if (driveServer == null || !driveServer.isAlive()) {
                if (isListening(port)) {
                    Thread.sleep(100);
                    continue;
                }
                // The script path is relative, so the working directory must be the project root.
                // inheritIO sends the server's output to the test log.
                driveServer = new ProcessBuilder("python3", "stubs/drive-server/drive_server.py", "--port",
                        String.valueOf(port), "--dir", driveDir.getPath()).inheritIO().start();
            } else if (isListening(port)) {
                // The port answers and our process is up. The pause followed by isAlive rules out
                // a server of ours that died because another process held the port.
                Thread.sleep(200);
                if (driveServer.isAlive()) return driveDir;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("drive server did not start");
    }

    static boolean isListening(int port) {
        // Any IOException, such as a refused connection, counts as not listening. The socket
        // closes at once through try-with-resources.
        try (Socket socket = new Socket("localhost", port)) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * Runs after every test. JUnit makes a fresh instance for each test, so a test that never
     * started the server has driveServer null and skips the cleanup.
     */
    @After
    public void stopDrive() throws InterruptedException {
        if (driveServer != null) {
            // Waits for the killed process to exit before deleting the files it was writing.
            driveServer.destroyForcibly().waitFor();
            // Deletes the files one level deep, then the directory itself.
            for (File file : driveDir.listFiles()) file.delete();
            driveDir.delete();
        }
    }

    static File[] driveFiles(File dir) {
        // Backups are the files that end in .bin. listFiles returns null when dir is not a
        // directory.
        return dir.listFiles((d, name) -> name.endsWith(".bin"));
    }

    /** Idles the main looper until the Drive tasks running on their own thread are done. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 100 ms, about 30 seconds. Each round idles the main looper so that
        // callbacks posted by the background tasks can run.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // Fails the test if the condition never held within the rounds.
        assertTrue(done.getAsBoolean());
    }

    /** Answers the sign-in the preference screen started, through the stand-in sign-in screen. */
    static void signIn(PreferenceActivity activity) {
        // The sign-in request is the next activity that the preference screen started.
        Intent request = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        SignInHubActivity screen = Robolectric.buildActivity(SignInHubActivity.class, request).setup().get();
        screen.signIn("anna@example.org");
        // Hands RESULT_OK and the sign-in screen's result intent back to the preference screen, as
        // the system would when the screen returns.
        org.robolectric.Shadows.shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                org.robolectric.Shadows.shadowOf(screen).getResultIntent());
    }

    /** A30: back up to Drive after signing in, restore from Drive, clear the backups. */
    @Test
    public void driveBackupRestoreAndClear() throws Exception {
        PreferenceActivity activity = Robolectric.buildActivity(MainPreferencesBase.class, new Intent("PREFS_ONLINEBD")).setup().get();
        // Started after the activity exists, because the port is read from its resources.
        File drive = startDrive(activity);
        addPublisher(activity, "Anna");

        click(activity, "prefDBOnlineBackup");
        // The upload runs only after sign-in, and it is done once exactly one .bin file exists.
        signIn(activity);
        waitFor(() -> driveFiles(drive).length == 1);
        assertEquals(1, countPublishers(driveFiles(drive)[0], "Anna"));

        File database = activity.getDatabasePath(BaseDatabase.getDatabaseFileName(activity));
        // Emptying the live database first means that the later count of one can only come from
        // the restore.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.delete("publishers", null, null);
        db.close();
        click(activity, "prefDBOnlineRestore");
        signIn(activity);
        // The progress dialog's positive button stays hidden until the download is done; clicking
        // it completes the restore.
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> progress.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == android.view.View.VISIBLE);
        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, countPublishers(database, "Anna"));

        // With the default account set, the clear step is not followed by another sign-in.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("prefDBOnlineAccountDefault", true).commit();
        click(activity, "prefDBOnlineBackupClear");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing is done once the server's directory holds no .bin files.
        waitFor(() -> driveFiles(drive).length == 0);
    }

    /** A30: automatic Drive backup: switched on in settings, made offline after a write, uploaded by UploadWorker. */
    @Test
    public void driveAutoBackupThroughUploadWorker() throws Exception {
        PreferenceActivity activity = Robolectric.buildActivity(MainPreferencesBase.class, new Intent("PREFS_ONLINEBD")).setup().get();
        File drive = startDrive(activity);
        addPublisher(activity, "Anna");
        android.preference.CheckBoxPreference auto = (android.preference.CheckBoxPreference) activity.findPreference("prefDBOnlineBackupAuto");
        // Calls the change listener directly with true, as a tap would. The box is checked only
        // after the sign-in it starts has been answered.
        auto.getOnPreferenceChangeListener().onPreferenceChange(auto, true);
        signIn(activity);
        waitFor(auto::isChecked);
        // A manual backup is made first, so one Drive file already exists before the automatic
        // backup.
        click(activity, "prefDBOnlineBackup");
        // done once the upload's callback has removed the local copy
        waitFor(() -> driveFiles(drive).length == 1 && !new File(activity.getFilesDir(), "backup@anna").exists());

        // The permission lets the app read the connectivity state. The active network is saved for
        // later and then cleared, so the device looks offline.
        org.robolectric.Shadows.shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = network.getActiveNetworkInfo();
        org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(null);
        AttendanceDatabase db = MyApplication.openDatabase(activity, false);
        ContentValues values = new ContentValues();
        values.put("FirstName", "Ben");
        // A write while offline. Three seconds of looper time later, the Drive still holds only
        // the manual backup.
        db.insertRow(values, "publishers");
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        db.close();
        assertEquals(1, driveFiles(drive).length);

        // Waits until some network callback is registered, so that there is a listener to notify
        // below.
        waitFor(() -> !org.robolectric.Shadows.shadowOf(network).getNetworkCallbacks().isEmpty());
        org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(connected);
        // A capability set marked VALIDATED describes the restored network, and each registered
        // callback is told about it directly.
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        org.robolectric.Shadows.shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        org.robolectric.Shadows.shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), capabilities);
        for (android.net.ConnectivityManager.NetworkCallback callback : org.robolectric.Shadows.shadowOf(network).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(network.getActiveNetwork(), capabilities);
        }
        // the automatic backup never replaces a manual one
        waitFor(() -> driveFiles(drive).length == 2);
        // Across both files only one holds the new row. The upload therefore added a second file
        // and left the manual backup as it was.
        int withBen = 0;
        for (File file : driveFiles(drive)) withBen += countPublishers(file, "Ben");
        assertEquals(1, withBen);
    }
}
