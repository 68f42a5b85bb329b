package app.model;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.service.secretary.MyApplication;
import com.service.secretary.PublisherListActivity;

import java.lang.ref.WeakReference;

import app.error.AppError;
import app.report.AttendanceDatabase;
import app.report.PersonListFragment;
import app.report.ReportPagerAdapter;

/**
 * Used to reload the publisher lists.
 * 
 */
public final class PublisherListLoadTask extends AsyncTask {

    /**
     * Reference to the parent {@link PublisherListActivity}.
     */
    public final WeakReference activityRef;

    /**
     * Constructor
     * 
     * @param activity
     *            {@link PublisherListActivity}.
     */
    public PublisherListLoadTask(final PublisherListActivity activity) {
        // The reference is weak so the background work does not keep a finished activity alive.
        this.activityRef = new WeakReference(
                activity);
    }

    @Override
    public Object doInBackground(final Object[] params) {
        // The result is false when the activity is gone or verify throws. Otherwise it is verify's
        // value, and the database is closed either way.
        final Boolean status = Boolean.FALSE;
        final Activity context = this.activityRef != null ? (Activity) this.activityRef
                .get() : null;
        if (context != null) {
            final MyApplication application = (MyApplication) context
                    .getApplicationContext();
            final AttendanceDatabase database = application.createDatabase(
                    context, false);
            try {
                return database.relinkContacts();
            } catch (Exception e) {
                AppError.showActivityError(
                        e, context);
            } finally {
                database.close();
            }
        }
        return status;
    }

    @Override
    public void onPostExecute(final Object result) {
        final Boolean status = (Boolean) result;
        final Activity context = this.activityRef != null ? (Activity) this.activityRef
                .get() : null;
        if (context != null) {
            if (context instanceof PublisherListActivity) {
                final PublisherListActivity listActivity = (PublisherListActivity) context;
                final ReportPagerAdapter adapter = listActivity.pagerAdapter;
                if (adapter != null) {
                    final PersonListFragment fragment = adapter.listFragment;
                    // Check whether the fragment has been initialized.
                    if (fragment != null) {
                        // Reload the contents of the list.
                        fragment.clearCache();
                    }
                    // Set the flag to reload once the fragment exists.
                    else {
                        // With no fragment yet, only a flag is set, and the reload waits until the
                        // fragment exists.
                        adapter.needsRefresh = true;
                    }
                    final ReportPagerAdapter pagerAdapter = listActivity.pagerAdapter;
                    final PersonListFragment listFragment = pagerAdapter.listFragment;
                    if (listFragment != null) {
                        listFragment.setSearch(pagerAdapter.filterName, pagerAdapter.filterValue, pagerAdapter.groupId,
                                pagerAdapter.filterMode, pagerAdapter.sortAscending, pagerAdapter.reportConfig, pagerAdapter.sortMode);
                    } else
                        pagerAdapter.needsLoad = true;
                    AppError.showToast(context,
                            context.getString(2131755177),
                            0);
                    // Returns early so the toast is not shown a second time below.
                    return;
                }
            }
            // isDestroyed exists only from API 17, so older versions never show the toast on this
            // path.
            if (Build.VERSION.SDK_INT < 17 || context.isDestroyed()) {
                return;
            }
            AppError.showToast(context,
                    context.getString(2131755177),
                    0);
        }
    }

}
