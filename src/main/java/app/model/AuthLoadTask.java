/*
 * Runs database checks on a background thread, then restarts MainActivity's loaders and triggers
 * authentication validation. doInBackground opens a database and verifies it; on a failed check it
 * links contact thumbnails and may request the contacts permission, and in both cases it then
 * syncs baptized contacts and refreshes shortcuts before closing. The Boolean result is true only
 * when verification passed and no SQLException occurred. The activity and the listener are held
 * through weak references, so a screen that has been collected is skipped instead of kept alive.
 */
package app.model;

import android.Manifest;
import android.app.Activity;
import android.database.SQLException;
import android.os.AsyncTask;

import com.service.common.security.AuthenticationActivity;
import com.service.secretary.MainActivity;
import com.service.secretary.MyApplication;

import java.lang.ref.WeakReference;

import app.common.util.AppUtils;
import app.database.RestoreListener;
import app.error.AppError;
import app.report.AttendanceDatabase;
import app.database.BaseDatabase;

/**
 * Prepares the database in the background and then hands over to
 * {@link AuthenticationActivity}.
 * 
 */
public final class AuthLoadTask extends AsyncTask {

    /**
     * The {@link RestoreListener} to send callback events to.
     */
    public final WeakReference callbackRef;

    /**
     * The {@link Activity} context.
     */
    public final WeakReference activityRef;

    /**
     * Constructor.
     * 
     * @param application
     *            A reference to the {@link MyApplication}.
     * @param activity
     *            The {@link Activity} context provides
     *            access to application resources.
     * @param activityResults
     *            Reference to a {@link RestoreListener}.
     */
    public AuthLoadTask(final MyApplication application,
            final Activity activity, final RestoreListener activityResults) {
        // Every later use calls get() and checks for null, because the referent may be collected
        // while the task runs.
        this.activityRef = new WeakReference(
                activity);
        this.callbackRef = new WeakReference(
                activityResults);
    }

    @Override
    public Object doInBackground(final Object[] params) {
        // Stays false when the activity is gone or a SQLException is thrown, which makes
        // onPostExecute skip the loader restart.
        boolean status = false;
        final Activity activity = this.activityRef != null ? (Activity) this.activityRef
                .get() : null;
        if (activity != null) {
            AttendanceDatabase database = null;
            try {
                database = MyApplication.createDatabase(activity,
                        false);
                boolean ready = true;
                // A failed verify does not stop the sync and shortcut steps below; it only makes
                // the result false.
                if (!database.verify()) {
                    final boolean value = database.linkContactThumbnails();
                    // The contacts permission is requested with code 24219 only when
                    // linkContactThumbnails returns true.
                    if (value) {
                        AppUtils.requestPermissions(
                                24219, activity,
                                Manifest.permission.READ_CONTACTS);
                    }
                    ready = false;
                }
                status = ready;
                database.syncBaptizedContacts(false);
                database.refreshShortcuts();
            } catch (SQLException e) {
                AppError.showActivityError(e,
                        activity);
            } finally {
                // database is still null if createDatabase threw, so close is guarded.
                if (database != null) {
                    database.close();
                }
            }
        }
        return status;
    }

    @Override
    public void onPostExecute(final Object results) {
        // Unboxing is safe here because every path of doInBackground returns a boolean.
        final Boolean result = (Boolean) results;
        final RestoreListener callback = this.callbackRef != null ? (RestoreListener) this.callbackRef
                .get() : null;
        // The listener is cast to MainActivity to restart loaders, so the RestoreListener passed
        // in must be one.
        if (callback != null) {
            // Restart loaders and reload data.
            if (result) {
                ((MainActivity) callback).restartLoaders(
                        false, true);
            }
        }
        final Activity context = this.activityRef != null ? (Activity) this.activityRef
                .get() : null;
        if (context != null) {
            // Validation runs whether or not the database step succeeded, as long as the activity
            // still exists.
            AuthenticationActivity.needsValidation(context);
        }
    }

}
