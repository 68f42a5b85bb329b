package com.service.secretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import app.report.AttendanceDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A13-A15, A22: service reports, adjustments and month lock, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    private AttendanceDatabase db;
    private long publisherId;

    @Before
    public void setUp() {
        db = MyApplication.openDatabase(RuntimeEnvironment.getApplication(), false);
        ContentValues values = new ContentValues();
        values.put("FirstName", "Anna");
        values.put("LastName", "Berg");
        values.put("Pioneer", 0);
        publisherId = db.sqlDatabase.insert("publishers", null, values);
    }

    @After
    public void tearDown() {
        db.flushAndClose();
    }

    private ServiceDetailSave openReport(Intent intent) {
        ServiceDetailSave activity = Robolectric.buildActivity(ServiceDetailSave.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private Intent newReportIntent(int year, int month) {
        return new Intent(RuntimeEnvironment.getApplication(), ServiceDetailSave.class)
                .putExtra("idPublisher", publisherId).putExtra("Year", year).putExtra("Month", month);
    }

    private Cursor reports() {
        return db.sqlDatabase.rawQuery("select Year, Month, BibleStudies, PioneerReport, Notes, _id from reports where idPublisher=?",
                new String[]{String.valueOf(publisherId)});
    }

    @Test
    public void enterReportSavesRow() {
        ServiceDetailSave activity = openReport(newReportIntent(2024, 2));
        activity.auxiliaryRadio.performClick();
        activity.bibleStudiesInput.editText.setText("2");
        activity.notesEdit.setText("ok");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.save_menu));
        ShadowLooper.idleMainLooper();

        try (Cursor c = reports()) {
            assertTrue(c.moveToFirst());
            assertEquals(2024, c.getInt(0));
            assertEquals(2, c.getInt(1));
            assertEquals(2, c.getInt(2));
            assertEquals("ok", c.getString(4));
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(c.getLong(5), shadowOf(activity).getResultIntent().getLongExtra("_id", -1));
        }
        assertTrue(activity.isFinishing());
    }
}
