/*
 * Maps a fixed action code, chosen at construction, to one response when a button of a dialog
 * shown by MainActivity is pressed. onClick switches on that code and ignores which button was
 * pressed, so the listener does the same thing for any button it is attached to. Responses range
 * from storing preference flags or reminder delays through AppUtils, to opening a web page or the
 * Play Store listing, to changing the activity's appFileStatus and posting a progress
 * notification. Failures when launching another activity are reported through AppError instead of
 * propagating.
 */
package app.model;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import app.attendance.StringUtils;
import app.common.util.AppUtils;
import app.compat.SecretaryUtils;
import app.report.AppFileFragment;
import com.service.secretary.MainActivity;
import app.error.AppError;

/**
 * Used to take various actions when a dialog is presented.
 * 
 */
public final class ActionDialogClickListener implements
        DialogInterface.OnClickListener {

    /**
     * Identifier of the action to take.
     */
    public final int action;

    /**
     * The parent {@link MainActivity}.
     */
    public final MainActivity activity;

    /**
     * Constructor.
     * 
     * @param action
     *            Identifier of the action to take.
     * @param activity
     *            The parent {@link MainActivity}.
     */
    public ActionDialogClickListener(final MainActivity activity,
            final int action) {
        super();
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final MainActivity context = this.activity;
        // The which argument plays no part; only the action code decides, and every code outside 0
        // to 8 falls to the default branch.
        switch (this.action) {
        case 0:
            this.showRatings(context);
            break;
        case 1:
            // Codes 1 and 4 store a "don't ask" flag under different keys, while codes 2 and 5
            // postpone the same questions by passing 7 to scheduleReminder.
            AppUtils.markPreferenceSet(context, "DontAskToEnabled");
            break;
        case 2:
            AppUtils.scheduleReminder(context, "AskToEnabledLastTime3", 7);
            break;
        case 3:
            AppUtils.openPreferences(context, "PREFS_ONLINEBD");
            break;
        case 4:
            AppUtils.markPreferenceSet(context, "DontAskToShow");
            break;
        case 5:
            AppUtils.scheduleReminder(context, "AskToShowLastTime", 7);
            break;
        case 6:
            try {
                // The flag is stored before the viewer starts, so it is kept even when
                // startActivity throws and the catch below runs.
                AppUtils.markPreferenceSet(context, "DontAskToShow");
                final Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.youtube.com/playlist?list=PLexamplePlaylist"));
                // FLAG_ACTIVITY_NO_HISTORY keeps the launched viewer off the back stack once the
                // user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);
            } catch (Exception e) {
                AppError.showActivityError(e, context);
            }
            break;
        case 7:
            // Set the app status to paused state.
            context.appFileStatus = 0;
            // dialogShowing is a static field, so setting it here affects every AppFileFragment,
            // not one instance.
            AppFileFragment.dialogShowing = true;
            AppError.showToast(context,
                    context.getString(2131755573), 0);
            break;
        case 8:
            context.updateAdjustmentsState(true);
            break;
        default:
            AppError.showLongToastRes(context, 2131755570);
            // Status 2 goes with the progress notification built below for the stop action string,
            // whereas case 7 sets status 0 and posts nothing.
            context.appFileStatus = 2;
            context.notificationBuilder = SecretaryUtils.buildProgressNotification(context,
                    "com.service.stop.congregationfile");
            context.notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id -13 makes each post replace an earlier notification with the same id
            // instead of adding another.
            context.notificationManager.notify(
                    -13, context.notificationBuilder.build());
            break;
        }
    }

    /**
     * Shows the Play Store page to make ratings.
     * 
     * @param context
     *            The current {@link MainActivity} context.
     */
    private void showRatings(final MainActivity context) {
        try {
            // The timestamp is written with apply() before the store page opens, so it is recorded
            // even if no app can handle the link.
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putLong("RatedPrefIntent",
                            StringUtils.nowMillis()).apply();
            try {
                final String packageName = context.getPackageName();
                final Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + packageName));
                // Request code 207 identifies this launch when the result comes back to
                // MainActivity.
                context.startActivityForResult(intent,
                        207);
            } catch (Exception e) {
                AppError.showActivityError(e, context);
            }
        } catch (Exception e) {
            // The outer catch covers failures from the preference write itself, which the inner
            // try does not enclose.
            AppError.showActivityError(e, context);
        }
    }

}
