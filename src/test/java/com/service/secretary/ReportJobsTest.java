/*
 * Drives the app's report, adjustment and month-lock screens under Robolectric against the
 * AttendanceDatabase they write to. Fixture rows are inserted straight through db.sqlDatabase, and
 * results are read back with raw queries. setUp adds one publisher whose id every intent and query
 * uses, and tearDown flushes and closes the handle after each test. Screens start from intents
 * with extras, and menu items are clicked through the activity shadow. The main looper is idled so
 * that posted work and dialogs run before each assertion. Helpers confirm dialogs, find drawer
 * entries, collect visible texts and wait for loaders that read on background threads.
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
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import app.model.DateValue;
import app.report.AttendanceDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** A13-A15, A22: service reports, adjustments and month lock, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    private AttendanceDatabase db;
    private long publisherId;

    @Before
    public void setUp() {
        // Rows the activities save are read back through this handle, so it must reach the same
        // store the screens write to.
        db = MyApplication.openDatabase(RuntimeEnvironment.getApplication(), false);
        ContentValues values = new ContentValues();
        values.put("FirstName", "Anna");
        values.put("LastName", "Berg");
        values.put("Pioneer", 0);
        values.put("Disabled", 0);
        // The new row id is kept because every report intent passes it as idPublisher and
        // reports() filters on it.
        publisherId = db.sqlDatabase.insert("publishers", null, values);
    }

    @After
    public void tearDown() {
        db.flushAndClose();
    }

    private ServiceDetailSave openReport(Intent intent) {
        // setup() runs the activity through create, start and resume. Idling afterwards lets work
        // it posted finish before the test reads its fields.
        ServiceDetailSave activity = Robolectric.buildActivity(ServiceDetailSave.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * There is no _id extra here, and saving from such a screen creates a fresh row, as
     * enterReportSavesRow shows. savedReportIntent adds an _id to edit an existing row.
     */
    private Intent newReportIntent(int year, int month) {
        return new Intent(RuntimeEnvironment.getApplication(), ServiceDetailSave.class)
                .putExtra("idPublisher", publisherId).putExtra("Year", year).putExtra("Month", month);
    }

    /**
     * The tests read these columns by position: 0 Year, 1 Month, 2 BibleStudies, 3 PioneerReport,
     * 4 Notes, 5 _id. Reordering the select list breaks their assertions. Callers close the cursor
     * with try-with-resources.
     */
    private Cursor reports() {
        return db.sqlDatabase.rawQuery("select Year, Month, BibleStudies, PioneerReport, Notes, _id from reports where idPublisher=?",
                new String[]{String.valueOf(publisherId)});
    }

    @Test
    public void enterReportSavesRow() {
        ServiceDetailSave activity = openReport(newReportIntent(2024, 2));
        // With no participation chosen, the form stays and tells what to check.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.save_menu));
        // getError returns a CharSequence, so String.valueOf makes it comparable. A missing error
        // becomes the text "null" and fails the comparison.
        assertEquals("Check this entry", String.valueOf(activity.captionView.titleView.getError()));
        // Choosing auxiliary participation is what lets the second save pass where the first was
        // refused.
        activity.auxiliaryRadio.performClick();
        activity.bibleStudiesInput.editText.setText("2");
        activity.notesEdit.setText("ok");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.save_menu));
        // Idling lets the save and the finish it posts complete before the row and result are
        // checked.
        ShadowLooper.idleMainLooper();

        try (Cursor c = reports()) {
            assertTrue(c.moveToFirst());
            assertEquals(2024, c.getInt(0));
            assertEquals(2, c.getInt(1));
            assertEquals(2, c.getInt(2));
            assertEquals("ok", c.getString(4));
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            // The result intent must carry the new row's _id. The default of -1 makes a missing
            // extra fail instead of matching.
            assertEquals(c.getLong(5), shadowOf(activity).getResultIntent().getLongExtra("_id", -1));
        }
        assertTrue(activity.isFinishing());
    }

    /**
     * The insert runs as soon as this is called, adding a 2024/2 row with 3 Bible studies. The
     * returned intent's extras repeat those values so the screen opens on that row for editing.
     */
    private Intent savedReportIntent() {
        ContentValues values = new ContentValues();
        values.put("idPublisher", publisherId);
        values.put("Year", 2024);
        values.put("Month", 2);
        values.put("Hours", 0);
        values.put("Minutes", 0);
        values.put("BibleStudies", 3);
        values.put("PioneerReport", 0);
        values.put("OtherCongregation", 0);
        long id = db.sqlDatabase.insert("reports", null, values);
        return newReportIntent(2024, 2).putExtra("_id", id).putExtra("Day", 1)
                .putExtra("Hours", 0).putExtra("BibleStudies", 3).putExtra("PioneerReport", 0);
    }

    private static void clickPositive() {
        // Idling first makes sure the dialog raised by the previous click exists, since
        // getLatestDialog returns the most recent one.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the click lets the work posted by the positive button, such as a delete or
        // a lock, run before assertions.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editReportUpdatesRow() {
        ServiceDetailSave activity = openReport(savedReportIntent());
        // The plus button raises the saved 3 to 4, which the update must store.
        activity.bibleStudiesInput.getButtonPlus().performClick();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.save_menu));
        ShadowLooper.idleMainLooper();

        try (Cursor c = reports()) {
            // A count of 1 proves the save updated the existing row rather than adding a second
            // one.
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals(4, c.getInt(2));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** Discarding an edit of only the pioneer choice, or only the distance, asks first instead of dropping it. */
    @Test
    public void discardAfterEditingPioneerChoiceOrDistanceAsks() {
        // The preference is written with commit, so it is stored synchronously before the activity
        // below is built.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("prefDistance", com.service.secretary.preferences.GeneralPreference.USE_KM_ID).commit();
        ServiceDetailSave activity = openReport(savedReportIntent());
        // Only the pioneer choice differs from the saved row, which has PioneerReport 0.
        activity.pioneerOneRadio.performClick();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.discard_menu));
        // A discard that needs confirmation leaves the activity open and shows a dialog instead of
        // finishing.
        assertFalse("the edit was dropped without asking", activity.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());

        // back to the saved choice, then only the distance changes
        ShadowAlertDialog.getLatestDialog().dismiss();
        activity.auxiliaryRadio.performClick();
        // With the choice restored, the distance is now the only changed field.
        activity.milesInput.getButtonPlus().performClick();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.discard_menu));
        assertFalse("the edit was dropped without asking", activity.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void secondReportForMonthIsRefused() {
        // Called only for its insert, so a report for 2024/2 already exists; the returned intent
        // is ignored.
        savedReportIntent();
        ServiceDetailSave activity = openReport(newReportIntent(2024, 2));
        activity.auxiliaryRadio.performClick();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.save_menu));
        ShadowLooper.idleMainLooper();

        // The refusal shows a dialog, keeps the row count at 1, and leaves the screen open.
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        try (Cursor c = reports()) {
            assertEquals(1, c.getCount());
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deleteReportRemovesRow() {
        ServiceDetailSave activity = openReport(savedReportIntent());
        // Confirms the form loaded the saved value 3 before the delete is tried.
        assertEquals(3, activity.bibleStudiesInput.getValue());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.remove_menu));
        // The remove item asks first, and clickPositive confirms it.
        clickPositive();

        try (Cursor c = reports()) {
            assertEquals(0, c.getCount());
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteReportFromPublisherCard() {
        // Only the inserted row's id is kept from the intent, to find that row in the publisher
        // card's list.
        long reportId = savedReportIntent().getLongExtra("_id", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublisherDetailActivity.class)
                .putExtra("_id", publisherId).putExtra("FullName", "Anna Berg").putExtra("Favorite", 0)
                .putExtra("Year", 2024).putExtra("Month", 2).putExtra("LastTab", true);
        PublisherDetailActivity detail = Robolectric.buildActivity(PublisherDetailActivity.class, intent).setup().get();
        android.widget.ListView rows = null;
        // Polls up to 100 rounds of idleLoaders, each about half a second, until the report
        // fragment exists with a filled list view.
        for (int i = 0; i < 100 && (rows == null || rows.getChildCount() == 0); i++) {
            idleLoaders();
            if (detail.tabsAdapter.reportFragment != null && detail.tabsAdapter.reportFragment.getView() != null) {
                rows = detail.tabsAdapter.reportFragment.getListView();
            }
        }
        boolean shown = false;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // getChildAt counts from the first visible row, while getItemIdAtPosition takes an
            // adapter position, hence the offset.
            if (rows.getItemIdAtPosition(rows.getFirstVisiblePosition() + i) == reportId) {
                shown = rows.showContextMenuForChild(rows.getChildAt(i));
            }
        }
        assertTrue(shown);
        ShadowLooper.idleMainLooper();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            // Clicks the context menu entry whose item id is 12; its confirmation dialog is
            // accepted next.
            if (((android.view.MenuItem) menu.getListView().getItemAtPosition(i)).getItemId() == 12) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        clickPositive();
        try (Cursor c = reports()) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void shareReportSendsText() {
        ServiceDetailSave activity = openReport(savedReportIntent());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.share_menu));

        // Robolectric records the started intent instead of launching it, so the shared text can
        // be read from its extras.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Anna"));
        // The caption and ": 3" must match the 3 Bible studies set by savedReportIntent.
        assertTrue(text, text.contains(activity.bibleStudiesInput.getCaption() + ": 3"));
    }

    @Test
    public void lockedMonthReportGoesToAdjustments() {
        // Year 2024 and month 2 are the same values newReportIntent passes, so the new report
        // falls in the locked month.
        DateValue march = new DateValue(2024, 2, 1);
        db.lockMonth(march);
        ServiceDetailSave activity = openReport(newReportIntent(2024, 2));
        activity.auxiliaryRadio.performClick();
        activity.bibleStudiesInput.editText.setText("2");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.save_menu));
        // Saving into a locked month asks first; accepting starts the adjustments screen instead
        // of writing the report.
        clickPositive();

        // The locked month asks first, then opens the adjustments with this report's values.
        Intent adjust = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdjustmentsDetailSave.class.getName(), adjust.getComponent().getClassName());
        // The recorded intent was not launched, so the adjustments screen is built here from it by
        // hand.
        AdjustmentsDetailSave adjustments = Robolectric.buildActivity(AdjustmentsDetailSave.class, adjust).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(adjustments).clickMenuItem(R.id.menuSave));
        assertEquals(Activity.RESULT_OK, shadowOf(adjustments).getResultCode());
        try (Cursor c = db.sqlDatabase.rawQuery("select ReportCount, BibleStudies, HasData from adjustments where Year=2024 and Month=2", null)) {
            assertTrue(c.moveToFirst());
            // ReportCount is 1 for this one report, and BibleStudies is the 2 typed at the report
            // screen.
            assertEquals(1, c.getInt(0));
            assertEquals(2, c.getInt(1));
            assertEquals(1, c.getInt(2));
        }

        // Request 4 comes back OK: the report itself is saved.
        shadowOf(activity).receiveResult(adjust, Activity.RESULT_OK, shadowOf(adjustments).getResultIntent());
        try (Cursor c = reports()) {
            assertEquals(1, c.getCount());
        }
        assertTrue(activity.isFinishing());
    }

    /** The loaders read the database on background threads and post their results. */
    private static void idleLoaders() {
        // Ten rounds of 50 ms give the background loaders about half a second of real time. Idling
        // after each sleep delivers results they posted.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The helper declares no checked exceptions, so an interrupt becomes a failed
                // test.
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Linear search over the drawer's AttendanceFilter items by id. A missing entry fails with
     * that id in the message.
     */
    private static int drawerPosition(MainActivity main, long id) {
        android.widget.ListView list = main.drawerFragment.listView;
        for (int i = 0; i < list.getCount(); i++) {
            if (((app.database.AttendanceFilter) list.getItemAtPosition(i)).id == id) {
                return i;
            }
        }
        throw new AssertionError("no drawer entry " + id);
    }

    private static app.database.AttendanceFilter drawerItem(MainActivity main, long id) {
        return (app.database.AttendanceFilter) main.drawerFragment.listView.getItemAtPosition(drawerPosition(main, id));
    }

    private static void clickDrawer(MainActivity main, long id) {
        // A null view is passed, but the position and id reach the list's click listener as a tap
        // would.
        main.drawerFragment.listView.performItemClick(null, drawerPosition(main, id), id);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Walks the tree depth-first and collects the text of every visible TextView. A view that is
     * not VISIBLE is skipped with all of its children.
     */
    private static void texts(android.view.View view, java.util.List<String> out) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void monthTotalsLockAndAdjustments() {
        // Both rows use the current month, which is the month this test expects the main screen's
        // totals and drawer to show.
        DateValue month = app.compat.SecretaryUtils.getCurrentDate();
        ContentValues report = new ContentValues();
        report.put("idPublisher", publisherId);
        report.put("Year", month.year);
        report.put("Month", month.month);
        report.put("Hours", 0);
        report.put("Minutes", 0);
        report.put("BibleStudies", 3);
        report.put("PioneerReport", 0);
        report.put("OtherCongregation", 0);
        db.sqlDatabase.insert("reports", null, report);
        ContentValues adjust = new ContentValues();
        adjust.put("Year", month.year);
        adjust.put("Month", month.month);
        adjust.put("HasData", 1);
        adjust.put("ReportCount", 2);
        adjust.put("BibleStudies", 4);
        db.sqlDatabase.insert("adjustments", null, adjust);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The expected text comes from the one report (1 publisher, 3 studies). The adjustments
        // row's ReportCount 2 and BibleStudies 4 do not appear in it.
        String totals = "Publishers: 1\nIrregular: 0\nBible studies: 3";
        java.util.List<String> shown = new java.util.ArrayList<>();
        // Polls up to 100 rounds until the drawer has entries and the totals text is on screen;
        // the texts are collected afresh each round.
        for (int i = 0; i < 100 && (main.drawerFragment.listView.getCount() == 0 || !shown.contains(totals)); i++) {
            idleLoaders();
            shown.clear();
            texts(main.getWindow().getDecorView(), shown);
        }
        // The month's totals count the report; the drawer tells that the month has adjustments.
        assertTrue(shown.toString(), shown.contains(totals));
        // The drawer entry with id -8 carries the adjustments and lock state in its subtitle and
        // is the one clicked below.
        assertEquals(main.getString(R.string.drawer_has_adjustments), drawerItem(main, -8).subtitle);

        // Drawer "Adjustments" on an open month offers to lock it; locked, it opens the adjustments.
        clickDrawer(main, -8);
        // On an open month the click offers to lock it, and clickPositive accepts.
        clickPositive();
        assertTrue(db.isMonthLocked(month));
        String locked = main.getString(R.string.drawer_month_locked);
        // The subtitle changes only after the loaders reload, so it is polled rather than read
        // once.
        for (int i = 0; i < 100 && !locked.equals(drawerItem(main, -8).subtitle); i++) {
            idleLoaders();
        }
        assertEquals(locked, drawerItem(main, -8).subtitle);
        clickDrawer(main, -8);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(520, started.requestCode);
        assertEquals(AdjustmentsDetailSave.class.getName(), started.intent.getComponent().getClassName());
        // A DateValue rebuilt from the started intent's extras must match the month that was
        // locked.
        assertTrue(new DateValue(started.intent.getExtras()).matches(month));

        // A15: the total card's actions share the month's report as text.
        main.pagerController.summaryFragment.totalCard.findViewById(R.id.buttonAction).performClick();
        ShadowLooper.idleMainLooper();
        // The action button opens a list dialog, and its first item shares the month's report.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // month.format takes the activity as its context for the formatted month text.
        assertTrue(text, text.startsWith("Congregation report " + month.format(main)));
        assertTrue(text, text.contains("Publishers: 1"));
    }
}
