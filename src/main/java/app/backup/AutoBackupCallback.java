package app.backup;

import android.content.Intent;
import android.preference.CheckBoxPreference;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import app.error.AppUtils;
import app.runner.ResultCallback;
import app.runner.TaskCallback;

/**
 * Ends the connection of automatic backup: on success the check box is ticked; a sign-in that the
 * user can grant starts its screen with request 1009, which ticks the box on return. The box is
 * enabled again in every case.
 */
@SuppressWarnings("deprecation")
public final class AutoBackupCallback implements ResultCallback, TaskCallback {

    public final DriveBackupManager manager;
    public final CheckBoxPreference preference;

    public AutoBackupCallback(DriveBackupManager manager, CheckBoxPreference preference) {
        this.manager = manager;
        this.preference = preference;
    }

    @Override
    public final void onSuccess(Object result) {
        preference.setEnabled(true);
        preference.setSummaryOff(2131755383);
        preference.setChecked(true);
    }

    @Override
    public final void onError(Exception exc) {
        preference.setEnabled(true);
        preference.setSummaryOff(2131755383);
        if (exc instanceof UserRecoverableAuthIOException && manager.activity != null) {
            Intent intent = ((UserRecoverableAuthIOException) exc).getIntent();
            manager.activity.startActivityForResult(intent, 1009);
            return;
        }
        AppUtils.handleException(exc, manager.context);
    }
}
