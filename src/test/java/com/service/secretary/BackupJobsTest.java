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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Jobs A29-A31: local backup and restore, Drive backup and restore, copy to or from a sibling app. */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {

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
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        addPublisher(activity, "Anna");
        AttendanceDatabase db = MyApplication.openDatabase(activity, true);
        ContentValues pin = new ContentValues();
        pin.put("Password", "hash");
        pin.put("Salt", "salt");
        db.database.insert("security", null, pin);
        db.close();

        ImportPreferenceBase.callImport(activity, activity.getPackageName());
        ShadowLooper.idleMainLooper();

        File copy = new File(activity.getCacheDir(), "ImportData.imp");
        assertEquals(1, countPublishers(copy, "Anna"));
        File database = activity.getDatabasePath(BaseDatabase.getDatabaseFileName(activity));
        assertEquals(1, countPublishers(database, "Anna"));
        // the imported database's PIN reaches the preferences
        assertEquals("hash", activity.getSharedPreferences("PREF_SECURITY", 0).getString("password", null));
    }
}
