package app.model;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import app.common.util.AppUtils;
import app.database.AttendanceFilter;
import app.loader.AsyncLoader;
import app.loader.LoaderCallbacks;
import app.report.MainMenuLoader;
import app.report.ReportIndex;
import com.service.common.NavigationDrawerFragment;
import com.service.secretary.MainActivity;
import app.error.AppError;

/**
 * Loader callbacks of {@link MainActivity} that fill the
 * {@link NavigationDrawerFragment}, and the listener of the
 * in-app update result.
 * 
 */
public final class DrawerLoaderCallback implements
        OnSuccessListener<AppUpdateInfo>, LoaderCallbacks {

    /**
     * Parent {@link MainActivity}.
     */
    public final MainActivity activity;

    /**
     * Constructor for the callback.
     * 
     * @param activity
     *            Parent {@link MainActivity}.
     */
    public DrawerLoaderCallback(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Every loader id gets a MainMenuLoader for the current report date, but onLoadFinished handles only id
     * 1.
     */
    @Override
    public AsyncLoader onCreateLoader(final int id, final Bundle args) {
        return new MainMenuLoader(this.activity,
                this.activity.currentReportDate);
    }

    @Override
    public void onLoadFinished(final AsyncLoader loader,
            final Object data) {
        final ReportIndex result = (ReportIndex) data;
        switch (loader.id) {
        case 1:
            MainActivity context = this.activity;
            context.groupList = result;
            // An empty list skips this step because get(selected) would fail on it. The selected
            // item's enabled flag is copied from restartRequested.
            if ((result.items.size() > 0))
                ((AttendanceFilter) context.groupList.items
                        .get(context.groupList.selected)).enabled = context.restartRequested;
            final DrawerLayout layout = ((DrawerLayout) context
                    .findViewById(2131296448));
            final NavigationDrawerFragment drawer = context.drawerFragment;
            // Reset the selected position.
            drawer.listView.clearChoices();
            drawer.listView.setSelection(-1);
            drawer.selectedPosition = -1;
            final NavigationDrawerFragment navigation = context.drawerFragment;
            navigation.setup(layout, result.items,
                    navigation.selectedPosition,
                    -1L);
            break;
        default:
            // Unrecognized loader.
            break;
        }
    }

    @Override
    public void onLoaderReset() {
        MainActivity context = this.activity;
        ReportIndex groupList = context.groupList;
        if (groupList != null) {
            groupList.items.clear();
            context.groupList = null;
        }
    }

    @Override
    public void onSuccess(final AppUpdateInfo info) {
        // An available update starts the immediate update flow. Any other status opens the store
        // page instead.
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            // Start the update flow.
            final MainActivity context = this.activity;
            util.AppUtils.launchIntentSender(context, info, AppUpdateType.IMMEDIATE);
        } else {
            // Open the Play Store page of the app.
            final MainActivity context = this.activity;
            final String packageName = context.getPackageName();
            // A failure to open the page is shown as an error, not thrown.
            try {
                context.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + packageName)));
            } catch (Exception e) {
                AppError.showError(e, context);
            }
        }
    }

}
