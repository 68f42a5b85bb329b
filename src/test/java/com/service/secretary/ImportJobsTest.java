package com.service.secretary;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import app.database.BaseDatabase;

import com.service.common.preferences.MainPreferencesBase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import spreadsheet.Row;
import spreadsheet.Workbook;
import spreadsheet.Worksheet;

/** Job A28: import publishers, reports and attendance; S-21 and S-4 forms; review of temporary reports. */
@RunWith(RobolectricTestRunner.class)
public class ImportJobsTest {

    static String query(Context context, String sql, String... args) {
        File file = context.getDatabasePath(BaseDatabase.getDatabaseFileName(context));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        org.junit.Assert.assertTrue(done.getAsBoolean());
    }

    static Row row(Worksheet sheet, Object... cells) {
        Row row = sheet.addRow();
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] instanceof String) row.setText(i, (String) cells[i]);
            else if (cells[i] != null) row.setNumber(i, ((Number) cells[i]).doubleValue());
        }
        return row;
    }

    /** A28: settings → Import → a picked .xlsx with a publishers, a reports and an attendance sheet. */
    @Test
    public void importPublishersReportsAndAttendanceFromXlsx() throws Exception {
        PreferenceActivity activity = Robolectric.buildActivity(MainPreferencesBase.class, new Intent("PREFS_IMPORT")).setup().get();
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MyApplication.openDatabase(activity, true).close();
        Workbook book = new Workbook();
        row(book.addWorksheet("IMPORT_PUBLISHERS_CS"), null, "Anna", null, "Smith", "North",
                null, null, null, null, null, null, null, null, "F");
        row(book.addWorksheet("IMPORT_REPORTS_24_CS"), "Anna Smith", 2024, 3, 1, 2);
        row(book.addWorksheet("IMPORT_ATTENDANCE_CS"), 20240307, "North", 25);
        File xlsx = new File(activity.getCacheDir(), "import.xlsx");
        try (FileOutputStream out = new FileOutputStream(xlsx)) {
            book.write(out);
        }

        Preference pick = activity.findPreference("prefImportTables");
        pick.getOnPreferenceClickListener().onPreferenceClick(pick);
        Intent request = Shadows.shadowOf(activity).getNextStartedActivity();
        Shadows.shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(xlsx)));
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> query(activity, "SELECT Count(*) FROM attendance").equals("1"));
        String id = query(activity, "SELECT _id FROM publishers WHERE FirstName = 'Anna' AND LastName = 'Smith'");
        assertEquals(query(activity, "SELECT _id FROM publishers_groups WHERE Name = 'North'"),
                query(activity, "SELECT idGroup FROM publishers WHERE _id = ?", id));
        assertEquals("2", query(activity, "SELECT BibleStudies FROM reports WHERE idPublisher = ? AND Year = 2024 AND Month = 2", id));
        assertEquals("25", query(activity, "SELECT Attendance FROM attendance WHERE Year = 2024 AND Month = 2 AND Day = 7"));
    }
}
