package com.service.secretary;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.work.Configuration;

import app.attendance.StringUtils;
import app.database.BaseDatabase;
import app.report.AttendanceDatabase;

import com.service.common.preferences.LanguagePreference;

/**
 * The application: on start it applies the theme chosen in the settings, notes the first start and
 * makes the notification channels; it opens the database for the screens and tasks, re-arms the
 * newly-baptized reminders after a reboot, and configures WorkManager on demand.
 */
public class MyApplication extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        LanguagePreference.setDefaultNightModeLegacy(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.contains("FirstInstall")) {
            prefs.edit().putLong("FirstInstall", StringUtils.nowMillis()).apply();
        }
        createNotificationChannels();
    }

    /** The channels the app's notifications are posted on. */
    public final void createNotificationChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String[] ids = {"secretary", "publishers", "S21", "Document", "Reminder"};
        int[] names = {R.string.channel_secretary, R.string.channel_publishers, R.string.channel_s21,
                R.string.channel_document, R.string.channel_reminder};
        for (int i = 0; i < ids.length; i++) {
            manager.createNotificationChannel(new NotificationChannel(ids[i], getString(names[i]),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /** Opens the database, creating or upgrading its tables first when needed. */
    public static AttendanceDatabase createDatabase(Activity activity, boolean viewOnly) {
        return openDatabase(activity, viewOnly);
    }

    /** Opens the database; viewOnly opens it for reading, with no automatic backup. */
    public static AttendanceDatabase openDatabase(Context context, boolean viewOnly) {
        AttendanceDatabase database = new AttendanceDatabase(context, viewOnly);
        database.openDatabase();
        return database;
    }

    /** Opens the database for the PIN screen's writes and its data reset. */
    public BaseDatabase getDbCreate(Context context, boolean viewOnly) {
        return openDatabase(context, viewOnly);
    }

    /**
     * Sets the newly-baptized reminders again, as after a reboot, which drops every alarm;
     * onlyMissing leaves the reminders that are still set.
     */
    public void scheduleAlarms(Context context, boolean onlyMissing) {
        AttendanceDatabase database = new AttendanceDatabase(context, true);
        try {
            database.openDatabase();
            database.syncBaptizedContacts(onlyMissing);
        } finally {
            database.close();
        }
    }

    /** Applies the theme and the language of the settings to the screen; recreate shows them at once. */
    public static void applyTheme(MainActivity activity, boolean recreate) {
        LanguagePreference.setDefaultNightModeLegacy(activity);
        util.AppUtils.applyLanguage(activity);
        if (recreate) {
            activity.recreate();
        }
    }

    /** The name of the app's folder in Downloads. */
    public String getAppName() {
        return getString(R.string.app_name);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
