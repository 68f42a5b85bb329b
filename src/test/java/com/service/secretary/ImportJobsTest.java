/*
 * Robolectric tests drive the spreadsheet and PDF imports end to end by building .xlsx workbooks
 * and fillable PDFs in the cache directory. They feed those files to the settings import screen or
 * to PublisherListActivity, click through the dialogs that follow, and read the database file
 * directly with read-only SQL. Imports that finish off the main thread are polled with waitFor.
 * The others are advanced by idling the main looper between clicks, so the dialog the next step
 * needs has already been shown. Month values entered as 3 are expected back as Month = 2, and a
 * day code of 20240307 is expected back as year 2024, month 2, day 7.
 */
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

import spreadsheet.Cell;
import spreadsheet.Row;
import spreadsheet.Workbook;
import spreadsheet.Worksheet;

/** Job A28: import publishers, reports and attendance; S-21 and S-4 forms; review of temporary reports. */
@RunWith(RobolectricTestRunner.class)
public class ImportJobsTest {

    /**
     * Each call opens its own read-only handle on the app's database file and closes it again. The
     * result is the first column of the first row as text, or null when the query returns no rows.
     * Because the handle is read-only, the file must already exist.
     */
    static String query(Context context, String sql, String... args) {
        File file = context.getDatabasePath(BaseDatabase.getDatabaseFileName(context));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /**
     * Polls up to 100 times, sleeping 100 ms each time, for roughly ten seconds in all. Idling the
     * main looper on each pass lets results posted back from a worker thread run. The final assert
     * fails the test if the condition is still false after the last poll.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        org.junit.Assert.assertTrue(done.getAsBoolean());
    }

    /**
     * The position of each argument is its column index. A null leaves that cell blank, a String
     * becomes text, and any other value must be a Number or the cast throws.
     */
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
        // The PREFS_IMPORT action opens the settings screen on its import section, where pick()
        // can find the prefImportTables preference.
        PreferenceActivity activity = Robolectric.buildActivity(MainPreferencesBase.class, new Intent("PREFS_IMPORT")).setup().get();
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Creates the database file up front so that query() can open it read-only while the
        // import is still running.
        MyApplication.openDatabase(activity, true).close();
        Workbook book = new Workbook();
        // Column 0 is left empty, the first name goes in column 1, the last name in 3 and the
        // group name in 4; columns 5 to 12 are blank and "F" sits in column 13.
        row(book.addWorksheet("IMPORT_PUBLISHERS_CS"), null, "Anna", null, "Smith", "North",
                null, null, null, null, null, null, null, null, "F");
        row(book.addWorksheet("IMPORT_REPORTS_24_CS"), "Anna Smith", 2024, 3, 1, 2);
        row(book.addWorksheet("IMPORT_ATTENDANCE_CS"), 20240307, "North", 25);
        File xlsx = new File(activity.getCacheDir(), "import.xlsx");
        try (FileOutputStream out = new FileOutputStream(xlsx)) {
            book.write(out);
        }

        pick(activity, xlsx);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first entry in the chooser's list is expected to be "Publishers"; the positive
        // button then starts the import.
        assertEquals("Publishers", chooser.getListView().getAdapter().getItem(0).toString());
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The test waits until the attendance row exists and only then checks the publisher, the
        // group and the report.
        waitFor(() -> query(activity, "SELECT Count(*) FROM attendance").equals("1"));
        String id = query(activity, "SELECT _id FROM publishers WHERE FirstName = 'Anna' AND LastName = 'Smith'");
        // The group named "North" in the sheet must be the same row that the imported publisher's
        // idGroup points to.
        assertEquals(query(activity, "SELECT _id FROM publishers_groups WHERE Name = 'North'"),
                query(activity, "SELECT idGroup FROM publishers WHERE _id = ?", id));
        assertEquals("2", query(activity, "SELECT BibleStudies FROM reports WHERE idPublisher = ? AND Year = 2024 AND Month = 2", id));
        assertEquals("25", query(activity, "SELECT Attendance FROM attendance WHERE Year = 2024 AND Month = 2 AND Day = 7"));
    }

    /** A28 rules: year and month carry over to the rows below; an unknown name fails and is named in the summary. */
    @Test
    public void importReportsCarriesMonthOverAndReportsFailedRows() throws Exception {
        PreferenceActivity activity = Robolectric.buildActivity(MainPreferencesBase.class, new Intent("PREFS_IMPORT")).setup().get();
        long id = addAnnaSmith(activity);
        Workbook book = new Workbook();
        Worksheet sheet = book.addWorksheet("IMPORT_REPORTS_24_CS");
        // The first row sets year 2024 and month 3. The second row leaves both blank, so it
        // inherits them, but its name matches no publisher and it must fail.
        row(sheet, "Anna Smith", 2024, 3, 1, 2);
        row(sheet, "Ben Unknown", null, null, 1, 1);
        // the studies as a shared string, the way Excel and LibreOffice store text
        Cell studies = row(sheet, "Anna Smith", null, 4, 1).cell(4);
        studies.type = Cell.TYPE_SHARED;
        studies.value = sheet.addSharedString("3").index;
        File xlsx = new File(activity.getCacheDir(), "reports.xlsx");
        try (FileOutputStream out = new FileOutputStream(xlsx)) {
            book.write(out);
        }
        pick(activity, xlsx);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The import is finished once the showing dialog's message contains the rows-failed text.
        // Each getLatestDialog call is rechecked on every poll because a new dialog can replace
        // the old one.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog())
                .getMessage() != null && Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()
                .contains(activity.getString(R.string.message_rows_failed)));
        String i = String.valueOf(id);
        assertEquals("2", query(activity, "SELECT BibleStudies FROM reports WHERE idPublisher = ? AND Year = 2024 AND Month = 2", i));
        assertEquals("3", query(activity, "SELECT BibleStudies FROM reports WHERE idPublisher = ? AND Year = 2024 AND Month = 3", i));
        // The failed row adds nothing, so only Anna's two months are stored.
        assertEquals("2", query(activity, "SELECT Count(*) FROM reports"));
    }

    /**
     * Inserts a bare publisher with Disabled and disfellowshipped set to 0 and returns the new row
     * id. SQLiteDatabase.insert returns -1 if the insert fails.
     */
    static long addAnnaSmith(Context context) {
        app.report.AttendanceDatabase db = MyApplication.openDatabase(context, true);
        android.content.ContentValues anna = new android.content.ContentValues();
        anna.put("FirstName", "Anna");
        anna.put("LastName", "Smith");
        anna.put("Disabled", 0);
        anna.put("disfellowshipped", 0);
        long id = db.database.insert("publishers", null, anna);
        db.close();
        return id;
    }

    /** A filled form as a PDF: one text field for each name and value given. */
    static File pdfForm(File file, String... namesAndValues) throws Exception {
        // Arguments are read in name/value pairs. An odd count makes the last namesAndValues[i +
        // 1] throw ArrayIndexOutOfBoundsException.
        try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
            org.apache.pdfbox.pdmodel.PDPage page = new org.apache.pdfbox.pdmodel.PDPage();
            doc.addPage(page);
            org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm form = new org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm(doc);
            doc.getDocumentCatalog().setAcroForm(form);
            for (int i = 0; i < namesAndValues.length; i += 2) {
                org.apache.pdfbox.pdmodel.interactive.form.PDTextField field = new org.apache.pdfbox.pdmodel.interactive.form.PDTextField(form);
                field.setPartialName(namesAndValues[i]);
                // The value is written straight into the field's V entry instead of going through
                // setValue.
                field.getCOSObject().setString(org.apache.pdfbox.cos.COSName.V, namesAndValues[i + 1]);
                // Since i steps by 2, each field's widget sits 40 units above the one before it,
                // so the widgets do not overlap.
                field.getWidgets().get(0).setRectangle(new org.apache.pdfbox.pdmodel.common.PDRectangle(10, 10 + 20 * i, 100, 15));
                page.getAnnotations().add(field.getWidgets().get(0));
                form.getFields().add(field);
            }
            doc.save(file);
        }
        return file;
    }

    /** A28: an opened S-21 PDF: its months go to the temporary reports, are reviewed, and saved for the chosen publisher. */
    @Test
    public void importS21PdfAndReviewTemporaryReports() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        long id = addAnnaSmith(context);
        // The fields hold service year 2024 with hours and studies for m8 and remarks for m9. The
        // assertions below expect m8 to be stored as year 2023, month 8, and m9 as year 2023,
        // month 9.
        File pdf = pdfForm(new File(context.getCacheDir(), "s21.pdf"), "name", "Anna Smith", "y1_service_year", "2024",
                "y1_m8_hours", "12", "y1_m8_studies", "2", "y1_m9_remarks", "ill");
        Intent intent = new Intent(context, PublisherListActivity.class).setData(Uri.fromFile(pdf));

        PublisherListActivity list = Robolectric.buildActivity(PublisherListActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Clicks the first entry of the dialog the PDF brings up.
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        // the reports are this congregation's: "No" to another congregation
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The m8 and m9 entries give two temporary rows for Anna before the review is confirmed.
        assertEquals("2", query(context, "SELECT Count(*) FROM reports_temp WHERE idPublisher = ?", String.valueOf(id)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        String i = String.valueOf(id);
        assertEquals("12", query(context, "SELECT Hours FROM reports WHERE idPublisher = ? AND Year = 2023 AND Month = 8", i));
        assertEquals("2", query(context, "SELECT BibleStudies FROM reports WHERE idPublisher = ? AND Year = 2023 AND Month = 8", i));
        assertEquals("ill", query(context, "SELECT Notes FROM reports WHERE idPublisher = ? AND Year = 2023 AND Month = 9", i));
        // Confirming the review moves every temporary row into reports and leaves reports_temp
        // empty.
        assertEquals("0", query(context, "SELECT Count(*) FROM reports_temp"));
    }

    /**
     * The preference's click listener starts the file picker. The test takes that request and
     * answers it with RESULT_OK and the file's Uri. Idling the looper then lets the result handler
     * run and show the next dialog.
     */
    static void pick(PreferenceActivity activity, File file) {
        Preference pick = activity.findPreference("prefImportTables");
        pick.getOnPreferenceClickListener().onPreferenceClick(pick);
        Intent request = Shadows.shadowOf(activity).getNextStartedActivity();
        Shadows.shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
    }

    /** A28: an opened S-4 PDF, and an S-4 .xlsx picked in settings → Import: each becomes the pending report. */
    @Test
    public void importS4FromPdfAndXlsx() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        addAnnaSmith(context);
        // Joins the fields into one string such as "2024/2 10 2 5", so a single query() call
        // checks the whole pending row.
        String temp = "SELECT Year || '/' || Month || ' ' || Hours || ' ' || BibleStudies || ' ' || Placements FROM reports_temp";
        File pdf = pdfForm(new File(context.getCacheDir(), "s4.pdf"), "S4_Name", "Anna Smith", "S4_Month", "March 2024",
                "S4_Hours", "10", "S4_Studies", "2", "S4_Placements", "5");
        Robolectric.buildActivity(PublisherListActivity.class, new Intent(context, PublisherListActivity.class).setData(Uri.fromFile(pdf))).setup();
        ShadowLooper.idleMainLooper();
        // "March 2024" in the PDF is expected to be stored as year 2024, month 2.
        assertEquals("2024/2 10 2 5", query(context, temp));
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // After the pending row is stored, the first name offered in the chooser is the matching
        // publisher.
        assertEquals("Anna Smith", chooser.getListView().getItemAtPosition(0).toString());

        PreferenceActivity activity = Robolectric.buildActivity(MainPreferencesBase.class, new Intent("PREFS_IMPORT")).setup().get();
        Workbook book = new Workbook();
        Worksheet sheet = book.addWorksheet("IMPORT_S4XLSX_CS");
        // The cells are placed by row and column index: the name in row 3, column 1 and the month
        // in row 4, column 1.
        sheet.getOrCreateRow(3).setText(1, "Anna Smith");
        sheet.getOrCreateRow(4).setText(1, "April 2024");
        sheet.getOrCreateRow(6).setText(0, "x");
        // The number 3 in row 7 is expected to end up as the studies value and the text "7" in row
        // 8 as the hours, with placements 0. "April 2024" is expected to give month 3.
        sheet.getOrCreateRow(7).setNumber(2, 3);
        sheet.getOrCreateRow(8).setText(2, "7");
        sheet.getOrCreateRow(14).setText(0, "S-4 11/23");
        File xlsx = new File(activity.getCacheDir(), "s4.xlsx");
        try (FileOutputStream out = new FileOutputStream(xlsx)) {
            book.write(out);
        }
        pick(activity, xlsx);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pending row is expected to read "2024/3 7 3 0".
        waitFor(() -> "2024/3 7 3 0".equals(query(activity, temp)));
    }

    /** A28: a sibling app hands an S-4 report to PublisherListActivity; it is matched to a publisher and replaces her report of that month. */
    @Test
    public void importS4HandedInBySiblingApp() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        long id = addAnnaSmith(context);
        app.report.AttendanceDatabase db = MyApplication.openDatabase(context, true);
        // An existing report for Anna in year 2024, month 2, which the handed-in report must
        // replace rather than duplicate.
        db.database.execSQL("INSERT INTO reports (idPublisher, Year, Month, Hours, Minutes, BibleStudies, OtherCongregation, PioneerReport)"
                + " VALUES (?, 2024, 2, 3, 0, 0, 0, 1)", new Object[] {id});
        db.close();
        android.os.Bundle args = new android.os.Bundle();
        // This id is the one the sending app uses; it is not Anna's local row id.
        args.putLong("idPublisher", 7);
        args.putString("Name", "Anna Smith");
        args.putInt("Year", 2024);
        args.putInt("Month", 2);
        args.putInt("Hours", 10);
        args.putInt("BibleStudies", 1);
        args.putInt("PioneerReport", 1);
        Intent intent = new Intent(context, PublisherListActivity.class).putExtra("Report", true).putExtra("ReportArgs", args);

        PublisherListActivity list = Robolectric.buildActivity(PublisherListActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent detail = Shadows.shadowOf(list).getNextStartedActivity();
        // Picking the publisher stores the mapping from the sender's id 7 to Anna's local id under
        // key P7 in the "temp" preferences.
        assertEquals(id, context.getSharedPreferences("temp", 0).getLong("P7", 0));
        // Opening the detail screen with the Intent the list started, then pressing save, writes
        // the handed-in values.
        ServiceDetailSave save = Robolectric.buildActivity(ServiceDetailSave.class, detail).setup().get();
        Shadows.shadowOf(save).clickMenuItem(R.id.save_menu);
        ShadowLooper.idleMainLooper();
        assertEquals("10", query(context, "SELECT Hours FROM reports WHERE idPublisher = ? AND Year = 2024", String.valueOf(id)));
        assertEquals("1", query(context, "SELECT BibleStudies FROM reports WHERE idPublisher = ?", String.valueOf(id)));
        // A count of 1 shows the existing February row was overwritten, not joined by a second
        // row.
        assertEquals("1", query(context, "SELECT Count(*) FROM reports WHERE idPublisher = ? AND Year = 2024 AND Month = 2", String.valueOf(id)));
    }
}
