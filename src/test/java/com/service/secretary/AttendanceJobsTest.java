/*
 * Tests the attendance list AttendanceListActivity and the entry screen AttendanceDetailSave
 * against the app database, opened before each test and flushed and closed after it. Rows are
 * written straight into the attendance table, the screens are built with Robolectric, and
 * background loads are awaited by sleeping and idling the main looper. Checks compare the visible
 * texts, the started intents and the rows left in the table.
 */
package com.service.secretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.DateValue;
import app.report.AttendanceDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** A23-A24: the meeting attendance list and the attendance entry screen. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {

    /**
     * Opened fresh for each test and used both to seed rows and to read what the screens saved.
     */
    private AttendanceDatabase db;

    @Before
    public void setUp() {
        db = MyApplication.openDatabase(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void tearDown() {
        db.flushAndClose();
    }

    /**
     * Meeting is derived with isWeekend, as the screens derive it, so seeded rows match saved
     * ones; returns the new row id from SQLiteDatabase.insert.
     */
    private long insertAttendance(DateValue date, int count) {
        ContentValues values = new ContentValues();
        values.put("idGroup", 0);
        values.put("Year", date.year);
        values.put("Month", date.month);
        values.put("Day", date.day);
        values.put("Meeting", AttendanceDatabase.isWeekend(date));
        values.put("Attendance", count);
        return db.sqlDatabase.insert("attendance", null, values);
    }

    /**
     * Collects the text of every visible TextView in tree order; an invisible view is skipped
     * together with all its children, even visible ones.
     */
    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private AttendanceListActivity openList(Intent intent) {
        AttendanceListActivity list = Robolectric.buildActivity(AttendanceListActivity.class, intent).setup().get();
        // The loaders read the database on a background thread and post their results.
        for (int i = 0; i < 200 && (i < 20 || list.pagerAdapter.cardFragment.attendanceView.attendance == null
                || list.pagerAdapter.reportFragment.getListAdapter().getCount() == 0 && i < 60); i++) {
            idle();
        }
        return list;
    }

    /** Lets a background load finish and delivers its result on the main looper. */
    private static void idle() {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
    }

    @Test
    public void listShowsAttendance() {
        // Two mid-week meetings of 37 and 41 give a total of 78 and an average of 39.
        insertAttendance(new DateValue(2024, 2, 5), 37);
        insertAttendance(new DateValue(2024, 2, 12), 41);
        AttendanceListActivity list = openList(new Intent(RuntimeEnvironment.getApplication(), AttendanceListActivity.class)
                .putExtra("Year", 2024).putExtra("Month", 2).putExtra("Day", 1));
        List<String> shown = new ArrayList<>();
        texts(list.getWindow().getDecorView(), shown);
        // The card of the month (two mid-week meetings) and the rows of the report table.
        assertTrue(shown.toString(), shown.contains("Meetings: 2"));
        assertTrue(shown.toString(), shown.contains("Total: 78"));
        assertTrue(shown.toString(), shown.contains("Average: 39"));
        assertTrue(shown.toString(), shown.contains("37"));
        assertTrue(shown.toString(), shown.contains("41"));
        // Each meeting's row names its week of the month (5 and 12 March).
        assertTrue(shown.toString(), shown.contains("Week 1"));
        assertTrue(shown.toString(), shown.contains("Week 2"));

        // The chart: one bar group per month, March's mid-week bar at the average.
        CardAttendanceGraph graph = list.findViewById(R.id.card_attendance_graph);
        assertEquals(View.VISIBLE, graph.getVisibility());
        // The chart data holds two data sets and its highest value is the 39 average.
        assertEquals(2, graph.chart.getData().getDataSetCount());
        assertEquals(39f, graph.chart.getData().getYMax(), 0f);

        // A meeting's row opens it for editing (request 5).
        android.widget.ListView rows = list.pagerAdapter.reportFragment.getListView();
        for (int i = 0; i < rows.getCount(); i++) {
            Cursor row = (Cursor) rows.getItemAtPosition(i);
            // Only the row with Header 1 and 41 attendance is clicked; other rows in the list are
            // passed over.
            if (row != null && row.getInt(row.getColumnIndexOrThrow("Header")) == 1 && row.getInt(row.getColumnIndexOrThrow("Attendance")) == 41) {
                rows.performItemClick(null, i, rows.getItemIdAtPosition(i));
            }
        }
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(5, edit.requestCode);
        // The edit intent carries the clicked meeting's day, count and row id.
        assertEquals(12, edit.intent.getIntExtra("Day", 0));
        assertEquals(41, edit.intent.getIntExtra("Attendance", 0));
        assertTrue(edit.intent.getLongExtra("_id", 0) > 0);

        // Its context menu removes it after a confirmation.
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Child indexes count from the first visible row, so the first visible position is
            // added to find the row whose id matches.
            if (rows.getItemIdAtPosition(rows.getFirstVisiblePosition() + i) == edit.intent.getLongExtra("_id", 0)) {
                assertTrue(rows.showContextMenuForChild(rows.getChildAt(i)));
            }
        }
        ShadowLooper.idleMainLooper();
        // Item 1 of the context menu followed by the confirmation's positive button deletes the
        // row, leaving only the 37 record.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        try (Cursor c = db.sqlDatabase.rawQuery("select Attendance from attendance", null)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals(37, c.getInt(0));
        }
        // The card reloads with what is left.
        for (int i = 0; i < 40; i++) {
            idle();
        }
        shown.clear();
        texts(list.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("Meetings: 1"));
        assertTrue(shown.toString(), shown.contains("Total: 37"));
    }

    @Test
    public void enterAttendanceFromList() {
        // A null intent opens the list with no date extras.
        AttendanceListActivity list = openList(null);
        list.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(AttendanceDetailSave.class.getName(), intent.getComponent().getClassName());

        AttendanceDetailSave detail = Robolectric.buildActivity(AttendanceDetailSave.class, intent).setup().get();
        detail.attendanceEdit.setText("58");
        detail.notesEdit.setText("rain");
        // clickMenuItem reports whether the menu item was handled; the save must be handled.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.menuSave));
        ShadowLooper.idleMainLooper();

        // The date is read back from the screen, since the test does not set one.
        DateValue date = detail.dateInput.getDate();
        try (Cursor c = db.sqlDatabase.rawQuery("select Attendance, Notes, Meeting, _id from attendance where Year=? and Month=? and Day=?",
                new String[]{String.valueOf(date.year), String.valueOf(date.month), String.valueOf(date.day)})) {
            assertTrue(c.moveToFirst());
            assertEquals(58, c.getInt(0));
            assertEquals("rain", c.getString(1));
            assertEquals(AttendanceDatabase.isWeekend(date), c.getInt(2));
            assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
            // The result intent returns the id of the row that was inserted.
            assertEquals(c.getLong(3), shadowOf(detail).getResultIntent().getLongExtra("_id", -1));
        }
    }

    private AttendanceDetailSave openSaved() {
        // Seeds a 30-attendance row and opens it for editing with extras that mirror the row, with
        // Meeting 0.
        long id = insertAttendance(new DateValue(2024, 2, 5), 30);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendanceDetailSave.class)
                .putExtra("_id", id).putExtra("Year", 2024).putExtra("Month", 2).putExtra("Day", 5)
                .putExtra("Attendance", 30).putExtra("Meeting", 0);
        return Robolectric.buildActivity(AttendanceDetailSave.class, intent).setup().get();
    }

    @Test
    public void dateChangeSetsMeetingAndSameDayIsRefused() {
        // This row holds the day the edited record is moved to below, so that save collides with
        // it.
        insertAttendance(new DateValue(2024, 2, 12), 41);
        AttendanceDetailSave detail = openSaved();
        // A new date picks the meeting type of its weekday (10 March 2024 is a Sunday), typed
        // and confirmed as well as set.
        detail.dateInput.editText.setText(new DateValue(2024, 2, 10).toDisplayString(detail));
        // Typing alone is not enough; the done action commits the typed date, which sets the
        // meeting type.
        detail.dateInput.editText.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals(R.id.radioWeekend, detail.meetingTypeGroup.getCheckedRadioButtonId());
        detail.dateInput.setDate(new DateValue(2024, 2, 5));
        assertEquals(R.id.radioMidweek, detail.meetingTypeGroup.getCheckedRadioButtonId());
        detail.dateInput.setDate(new DateValue(2024, 2, 10));
        assertEquals(R.id.radioWeekend, detail.meetingTypeGroup.getCheckedRadioButtonId());
        detail.dateInput.setDate(new DateValue(2024, 2, 12));
        assertTrue(shadowOf(detail).clickMenuItem(R.id.menuSave));
        // The save is refused: both rows remain, the edited one still on day 5, and the screen
        // stays open.
        try (Cursor c = db.sqlDatabase.rawQuery("select Day from attendance order by Day", null)) {
            assertEquals(2, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals(5, c.getInt(0));
        }
        assertFalse(detail.isFinishing());
    }

    // A24: a record without a second count: a 0 typed into the empty second field is an edit,
    // so cancel asks before discarding it.
    @Test
    public void zeroTypedAsSecondCountAsksBeforeCancel() {
        AttendanceDetailSave detail = openSaved();
        // The record was opened without a second count, so this 0 counts as a change.
        detail.attendance2Edit.setText("0");
        assertTrue(shadowOf(detail).clickMenuItem(R.id.menuCancel));
        ShadowLooper.idleMainLooper();
        assertFalse(detail.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareAttendance() {
        AttendanceDetailSave detail = openSaved();
        assertTrue(shadowOf(detail).clickMenuItem(R.id.menuShare));
        Intent sent = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text includes the record's count of 30.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains("30"));
    }

    @Test
    public void deleteAttendance() {
        AttendanceDetailSave detail = openSaved();
        assertEquals("30", detail.attendanceEdit.getText().toString());
        // Delete asks for confirmation; its positive button removes the row and closes the screen.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.menuDelete));
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        try (Cursor c = db.sqlDatabase.rawQuery("select * from attendance", null)) {
            assertEquals(0, c.getCount());
        }
        assertTrue(detail.isFinishing());
    }
}
