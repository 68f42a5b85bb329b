/*
 * Runs the app's export jobs under Robolectric and checks their output by reading the written
 * files back. PDF forms are read with PDFBox, spreadsheets with the app's own Workbook reader,
 * archives with java.util.zip, and KML as text. A MediaStore provider maps each inserted display
 * name to a file in a per-test temp folder, so what the app writes through the resolver lands
 * where the test can list it. Before each test, setUp points the provider at a fresh folder and
 * settles notifications. Helpers insert publishers and reports straight into the database, build
 * blank AcroForms set as the export settings' files, and poll for the finished file and for the
 * activity each export starts at its end.
 */
package com.service.secretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.action.ExportType;
import app.attendance.StringUtils;
import app.compat.SecretaryUtils;
import app.database.AttendanceFilter;
import app.model.DateValue;
import app.model.PublisherFilter;
import app.report.AttendanceDatabase;
import app.report.ExportS1Task;
import app.report.PublisherNotifyTask;
import app.report.S21ExportTask;
import spreadsheet.Cell;
import spreadsheet.Row;
import spreadsheet.Workbook;
import spreadsheet.Worksheet;

/** The export jobs A16-A21: each runs the app's own task and reads back the file it wrote. */
@RunWith(RobolectricTestRunner.class)
public class ExportJobsTest {

    /**
     * JUnit gives each test a new folder and deletes it afterwards, so each test starts with an
     * empty media folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** MediaStore as the device has it: files inserted by name, written and read through the resolver. */
    public static class MediaStoreFiles extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; setUp assigns this
         * before registering the provider.
         */
        static File dir;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Creates no file. The row's uri is the request uri plus the display name, so "Ann
            // Lee.pdf" comes out as .../file/Ann%20Lee.pdf. The file appears only when openFile is
            // called with a write mode.
            return uri.buildUpon().appendPath(values.getAsString(OpenableColumns.DISPLAY_NAME)).build();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // The last path segment is the display name, so any uri made by insert finds its file.
            File file = new File(dir, uri.getLastPathSegment());
            // With no projection, the cursor offers DISPLAY_NAME alone.
            String[] columns = projection != null ? projection : new String[] {OpenableColumns.DISPLAY_NAME};
            MatrixCursor cursor = new MatrixCursor(columns);
            // A missing file gives an empty cursor, meaning there is no such entry.
            if (file.isFile()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // SIZE gets the file's length, and every other requested column gets the file
                    // name.
                    row[i] = columns[i].equals(OpenableColumns.SIZE) ? (Object) file.length() : file.getName();
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the named file in dir with the caller's mode; a write mode such as "w" can
            // create it.
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The folder is set before the provider is registered, so even the first call sees a fresh
        // directory.
        MediaStoreFiles.dir = tmp.newFolder("media");
        Robolectric.setupContentProvider(MediaStoreFiles.class, "media");
        // The exports then find notifications allowed and the first-time notification flag already
        // false.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FirstTimeNotification", false).apply();
    }

    /**
     * Inserts an active publisher with a fixed address and a bounding box. The box's south-west
     * corner is (lat, lon) and its north-east corner is 0.01 further in each direction. Returns
     * the new row id, or -1 if SQLite refuses the insert.
     */
    private long addPublisher(AttendanceDatabase db, String first, String last, double lat, double lon) {
        ContentValues values = new ContentValues();
        values.put("FirstName", first);
        values.put("LastName", last);
        values.put("Disabled", 0);
        values.put("disfellowshipped", 0);
        values.put("Pioneer", 0);
        values.put("Street", "Main St 1");
        values.put("City", "Springfield");
        values.put("dbl_NE_Latitude", lat + 0.01);
        values.put("dbl_NE_Longitude", lon + 0.01);
        values.put("dbl_SW_Latitude", lat);
        values.put("dbl_SW_Longitude", lon);
        return db.database.insert("publishers", null, values);
    }

    /** Waits for the export thread the app started to finish its file (its length holds still). */
    private File awaitFile(String suffix) throws Exception {
        long length = 0;
        // At most 100 rounds of about 150 ms each, roughly 15 seconds or more.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            // The blank forms S1, S21 and S88 are excluded by name, so a form that the test set up
            // is never taken for output.
            File[] files = MediaStoreFiles.dir.listFiles((d, n) -> n.endsWith(suffix) && !n.matches("S(1|21|88)\\.pdf"));
            // A file counts as done when it is not empty and its length equals the one seen in the
            // previous round. For example, lengths 0, 4096, 4096 return the file on the third
            // round.
            if (files.length > 0 && files[0].length() > 0 && files[0].length() == length) {
                return files[0];
            }
            length = files.length > 0 ? files[0].length() : 0;
            Thread.sleep(150);
        }
        throw new AssertionError("no " + suffix + " written");
    }

    /** The intent the export thread started at its end (view or share of the file). */
    private static Intent awaitStarted(android.app.Activity activity) throws Exception {
        // Up to 300 rounds of 50 ms, about 15 seconds. Each round idles the looper so that the
        // start the export posted can run.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        // The latest toast goes into the failure message to show why nothing started.
        throw new AssertionError("nothing started; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The publisher list that a quick button of the dashboard opens. */
    private static PublisherListActivity quickList(MainActivity main, int button) {
        ((android.view.ViewGroup) main.findViewById(R.id.quick_buttons)).getChildAt(button).performClick();
        // Builds the activity from the intent the button started.
        return PublisherExtrasTest.start(PublisherListActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** All cell texts of a workbook, read back with the app's own spreadsheet reader. */
    private static String cells(File file) throws Exception {
        // Appends every cell of every sheet in order, each followed by '|'. A formula cell
        // contributes its formula text, and an empty value prints as null, which later tests match
        // as "null".
        Workbook book = new Workbook();
        assertTrue(book.readFile(file.getPath()));
        StringBuilder text = new StringBuilder();
        for (Worksheet sheet : book.sheets) {
            for (Row row : sheet.rows) {
                for (Cell cell : row.cells) {
                    text.append(cell.formula != null ? cell.formula.text : cell.value).append('|');
                }
            }
        }
        return text.toString();
    }

    @Test
    public void a20_kmlOfPublisherLocations() throws Exception {
        PublisherListActivity activity = Robolectric.buildActivity(PublisherListActivity.class).setup().get();
        AttendanceDatabase db = new AttendanceDatabase(activity, false);
        db.openDatabase();
        addPublisher(db, "Ann", "Lee", 40.0, -3.0);
        db.flushAndClose();

        // The menu item is picked by its raw resource id.
        shadowOf(activity).clickMenuItem(2131296512);
        Intent view = awaitStarted(activity);
        // The view intent is taken first; awaitFile then waits until the .kml stops growing.
        String kml = new String(Files.readAllBytes(awaitFile(".kml").toPath()), StandardCharsets.UTF_8);

        assertTrue(kml, kml.contains("<name>Ann Lee</name>"));
        // The point is the box's centre: longitude -3.0 + 0.005 = -2.995 and latitude 40.0 + 0.005
        // = 40.005. KML writes longitude first, so the text starts -2.995,40.00.
        assertTrue(kml, kml.contains("<coordinates>-2.995,40.00"));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.google-earth.kml+xml", view.getType());
    }

    /** A blank form of the user's, with one text field per name, set as the export setting's file. */
    private void blankForm(String name, String uriKey, String enabledKey, String... fields) throws Exception {
        // One page with an AcroForm whose default resources and appearance name Helvetica 10, so
        // that filled fields have a font to draw with.
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            PDAcroForm form = new PDAcroForm(doc);
            doc.getDocumentCatalog().setAcroForm(form);
            PDResources resources = new PDResources();
            resources.put(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
            form.setDefaultResources(resources);
            form.setDefaultAppearance("/Helv 10 Tf 0 g");
            float y = 760;
            for (String field : fields) {
                PDTextField text = new PDTextField(form);
                text.setPartialName(field);
                PDAnnotationWidget widget = text.getWidgets().get(0);
                // Fields stack downward in 16-point steps: y -= 16 runs first, so the first widget
                // sits at y 744 and the next at 728, each 300 by 14.
                widget.setRectangle(new PDRectangle(40, y -= 16, 300, 14));
                widget.setPage(page);
                // Each widget goes into the page's annotations and each field into the form's
                // list. The test without a field list later removes that list.
                page.getAnnotations().add(widget);
                form.getFields().add(text);
            }
            // Saved under the display name in the media folder, so the provider serves it at the
            // uri built below.
            doc.save(new File(MediaStoreFiles.dir, name));
        }
        Uri uri = Uri.parse("content://media/external_primary/file/" + name);
        // A persisted read grant plus the uri and enabled settings are what the export reads to
        // find the user's form.
        app.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(uriKey, uri.toString()).putBoolean(enabledKey, true).apply();
    }

    private static String field(PDDocument doc, String name) {
        // A name missing from the form makes getField return null, and this call then throws.
        return doc.getDocumentCatalog().getAcroForm().getField(name).getValueAsString();
    }

    /**
     * Inserts a monthly report with whole hours (Minutes 0) and with OtherCongregation and
     * PioneerReport set to 0. Returns the row id.
     */
    private long addReport(AttendanceDatabase db, long publisher, int year, int month, int hours, int studies) {
        ContentValues values = new ContentValues();
        values.put("idPublisher", publisher);
        values.put("Year", year);
        values.put("Month", month);
        values.put("Hours", hours);
        values.put("Minutes", 0);
        values.put("BibleStudies", studies);
        values.put("OtherCongregation", 0);
        values.put("PioneerReport", 0);
        return db.database.insert("reports", null, values);
    }

    @Test
    public void a21_s1FormFilled() throws Exception {
        blankForm("S1.pdf", "prefExportS1FileUri", "prefExportS1", "S1_congregation", "S1_month", "S1_count", "S1_studies", "S1_total");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefExportS1ConfCongregationName", "North").apply();
        MainActivity activity = exportS1OfMay2024();

        try (PDDocument doc = Loader.loadPDF(new File(MediaStoreFiles.dir, "2024-06-S1.pdf"))) {
            assertEquals("North", field(doc, "S1_congregation"));
            // One publisher reported, so the count is 1; the studies field holds the report's 2
            // studies.
            assertEquals("1", field(doc, "S1_count"));
            assertEquals("2", field(doc, "S1_studies"));
        }
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** One publisher's May 2024 report (10 hours, 2 studies) exported on the blank S-1 set up before. */
    private MainActivity exportS1OfMay2024() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        AttendanceDatabase db = new AttendanceDatabase(activity, false);
        db.openDatabase();
        addReport(db, addPublisher(db, "Ann", "Lee", 40.0, -3.0), 2024, 5, 10, 2);
        db.flushAndClose();

        // run executes on the test thread, so the PDF exists when it returns; only the view intent
        // needs the looper.
        new ExportS1Task(activity, new DateValue(2024, 5, 1), 1).run();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A blank S-1 whose AcroForm lists no /Fields: the widgets on its page are filled as the fields. */
    @Test
    public void a21_s1FormWithoutFieldListFilled() throws Exception {
        blankForm("S1.pdf", "prefExportS1FileUri", "prefExportS1", "S1_congregation", "S1_count");
        File blank = new File(MediaStoreFiles.dir, "S1.pdf");
        try (PDDocument doc = Loader.loadPDF(Files.readAllBytes(blank.toPath()))) {
            // Removing /Fields leaves the widgets reachable only through the page's annotations;
            // the form is saved over the blank before the export reads it.
            doc.getDocumentCatalog().getAcroForm().getCOSObject().removeItem(COSName.FIELDS);
            doc.save(blank);
        }
        exportS1OfMay2024();

        try (PDDocument doc = Loader.loadPDF(new File(MediaStoreFiles.dir, "2024-06-S1.pdf"))) {
            assertEquals("1", field(doc, "S1_count"));
        }
    }

    @Test
    public void a16_s21PdfOfOnePublisher() throws Exception {
        blankForm("S21.pdf", "prefExportS21FileUri", "prefExportS21", "name", "male", "female", "y1_service_year",
                "y1_m5_hours", "y1_m5_studies", "y1_total_hours");
        FragmentActivity activity = Robolectric.buildActivity(PublisherListActivity.class).setup().get();
        AttendanceDatabase db = new AttendanceDatabase(activity, false);
        db.openDatabase();
        long id = addPublisher(db, "Ann", "Lee", 40.0, -3.0);
        addReport(db, id, 2024, 5, 12, 3);
        db.flushAndClose();

        // The May 2024 report falls in the first year's month-5 fields, with its 12 hours and 3
        // studies.
        new S21ExportTask(activity, ExportType.Export, id, "Ann Lee", new DateValue(2023, 8, 1), 10, new String[] {""}).run();
        ShadowLooper.idleMainLooper();

        try (PDDocument doc = Loader.loadPDF(new File(MediaStoreFiles.dir, "Ann Lee.pdf"))) {
            assertEquals("Ann Lee", field(doc, "name"));
            assertEquals("12", field(doc, "y1_m5_hours"));
            assertEquals("3", field(doc, "y1_m5_studies"));
        }
        Intent view = shadowOf(activity).getNextStartedActivity();
        // The view intent points at the MediaStore uri, with the space in the name encoded as %20.
        assertEquals(Uri.parse("content://media/external_primary/file/Ann%20Lee.pdf"), view.getData());
    }

    @Test
    public void a19_publisherListAsXlsx() throws Exception {
        // The overseer's name is set so that the shared selection's file can be checked for it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("CircuitOverseerName", "Tom Hill").apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AttendanceDatabase db = new AttendanceDatabase(main, false);
        db.openDatabase();
        addPublisher(db, "Ann", "Lee", 40.0, -3.0);
        long bob = addPublisher(db, "Bob", "Ray", 41.0, -3.0);
        db.flushAndClose();

        // The dashboard's "Publishers" list, its export menu.
        PublisherListActivity activity = quickList(main, 1);
        // The export menu item is picked by its raw resource id.
        shadowOf(activity).clickMenuItem(2131296513);
        assertEquals(Intent.ACTION_VIEW, awaitStarted(activity).getAction());

        File list = awaitFile(".xlsx");
        String cells = cells(list);
        // Names are listed surname first.
        assertTrue(cells, cells.contains("|Lee Ann|"));
        // The first spreadsheet is deleted so that the next awaitFile finds only the selection's
        // file.
        assertTrue(list.delete());

        // Its menu "share selection": the checked publisher's list, saved as a file, under the circuit overseer's name.
        shadowOf(activity).clickMenuItem(R.id.menu_share_selection);
        PublisherListActivity selection = PublisherExtrasTest.start(PublisherListActivity.class, shadowOf(activity).getNextStartedActivity());
        PublisherExtrasTest.pick(selection, 3, bob);
        // The dialog entry at index 4 saves the list as a file. The result must hold only the
        // checked publisher and the overseer's name.
        shadowOf(PublisherExtrasTest.dialog()).clickOnItem(4);
        assertEquals(Intent.ACTION_VIEW, awaitStarted(selection).getAction());
        cells = cells(awaitFile(".xlsx"));
        assertTrue(cells, cells.contains("Bob") && !cells.contains("Ann") && cells.contains("Tom Hill"));
    }

    @Test
    public void a19_contactListLeavesMissingEmergencyPartsOut() throws Exception {
        PublisherListActivity activity = Robolectric.buildActivity(PublisherListActivity.class).setup().get();
        AttendanceDatabase db = new AttendanceDatabase(activity, false);
        db.openDatabase();
        addPublisher(db, "Ann", "Lee", 40.0, -3.0);
        long bob = addPublisher(db, "Bob", "Ray", 41.0, -3.0);
        // Only the emergency contact's name is set for the second publisher; the other emergency
        // parts stay null.
        db.database.execSQL("update publishers set EmergencyName='Eve Ray' where _id=?", new Object[] {bob});
        db.flushAndClose();

        shadowOf(activity).clickMenuItem(2131296509);
        awaitStarted(activity);

        String cells = cells(awaitFile(".xlsx"));
        assertTrue(cells, cells.contains("|Eve Ray|"));
        // Neither ": null" nor "null:" may appear, so missing parts are dropped instead of
        // printed.
        assertTrue(cells, !cells.contains(": null") && !cells.contains("null:"));
    }

    @Test
    public void a23_attendanceOfTheMonthAsXlsx() throws Exception {
        AttendanceDatabase db = new AttendanceDatabase(app, false);
        db.openDatabase();
        // Each entry is {day, meeting, attendance}: meeting 0 on days 5 and 12 with 37 and 41, and
        // meeting 1 on day 10 with 60.
        for (int[] meeting : new int[][] {{5, 0, 37}, {12, 0, 41}, {10, 1, 60}}) {
            ContentValues values = new ContentValues();
            values.put("idGroup", 0);
            values.put("Year", 2024);
            values.put("Month", 2);
            values.put("Day", meeting[0]);
            values.put("Meeting", meeting[1]);
            values.put("Attendance", meeting[2]);
            db.database.insert("attendance", null, values);
        }
        db.flushAndClose();
        AttendanceListActivity activity = Robolectric.buildActivity(AttendanceListActivity.class,
                new Intent(app, AttendanceListActivity.class).putExtra("Year", 2024).putExtra("Month", 2).putExtra("Day", 1)).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_report_exp_excel);
        assertEquals(Intent.ACTION_VIEW, awaitStarted(activity).getAction());

        // Each meeting in the column of its week: 5 and 12 March mid-week, 10 March at the weekend.
        String cells = cells(awaitFile(".xlsx"));
        // Meeting 0's row has 37 and 41 in the first two week columns and nothing in the other
        // three.
        assertTrue(cells, cells.contains("|37|41|null|null|null|"));
        // Meeting 1's row has 60 in the second week column only.
        assertTrue(cells, cells.contains("|null|60|null|null|null|"));
        // the rows are named by their meeting; the average divides by the weeks that hold a number
        assertTrue(cells, cells.contains("|Midweek meeting|") && cells.contains("|Weekend meeting|"));
        // The backreference requires the same B..F range in SUM and in both COUNTs. For 37 and 41
        // this gives 78 / 2 = 39, and a row with no numbers divides by 1 instead of 0.
        assertTrue(cells, cells.matches("(?s).*\\|SUM\\((B\\d+:F\\d+)\\)/IF\\(COUNT\\(\\1\\)=0,1,COUNT\\(\\1\\)\\)\\|.*"));
    }

    /**
     * A19: the month's totals card → Export. Each value stays in its header's column when a cell
     * before it is left empty: the publishers' hours, and a zero first extra time.
     */
    @Test
    public void a19_congregationTotalsKeepTheirColumns() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("prefDistance", com.service.secretary.preferences.GeneralPreference.USE_KM_ID).apply();
        DateValue month = SecretaryUtils.getCurrentDate();
        DateValue older = new DateValue(2023, 1, 1);
        older.setType(1);
        AttendanceDatabase db = new AttendanceDatabase(app, false);
        db.openDatabase();
        long publisher = addPublisher(db, "Ann", "Lee", 40.0, -3.0);
        ContentValues values = new ContentValues();
        // Miles and TSHours are set by update after addReport, because addReport fills only the
        // standard columns.
        values.put("Miles", 7);
        values.put("TSHours", 3);
        // The same report goes into the current month and into the older month.
        for (DateValue date : new DateValue[] {month, older}) {
            db.database.update("reports", values, "_id=?", new String[] {String.valueOf(
                    addReport(db, publisher, date.year, date.month, 0, 2))});
        }
        db.flushAndClose();

        // name, count, studies, hours (empty for publishers), distance, extra time 1 (zero), extra time 2
        assertEquals("0=Publishers|1=1|2=2|4=7|6=3|", exportedPublishersRow(null));
        // before September 2023: ..., distance in column 7, extra time 1 (zero) in 8, extra time 2 in 9
        Bundle state = new Bundle();
        // The older date saved into a Bundle becomes the activity's saved state, so the card shows
        // that month.
        older.saveTo(state);
        String row = exportedPublishersRow(state);
        // The match |7=7|9= shows that column 8 holds no cell, yet the next value still sits in
        // column 9.
        assertTrue(row, row.contains("|7=7|9="));
    }

    /** The publishers' row of the month's totals exported from the card (the month the state names). */
    private String exportedPublishersRow(Bundle state) throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Restores from the given state when there is one; otherwise the activity starts fresh.
        MainActivity main = (state == null ? controller.setup() : controller.setup(state)).get();
        CardReportCongregationTotal card = main.pagerController.summaryFragment.totalCard;
        // Settles up to 100 times until the totals card has its report state.
        for (int i = 0; i < 100 && card.reportState == null; i++) {
            PublisherJobsTest.settle();
        }
        card.findViewById(R.id.buttonAction).performClick();
        // Item 1 of the list that the card's button opens starts the spreadsheet export.
        shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        File file = awaitFile(".xlsx");
        Workbook book = new Workbook();
        assertTrue(book.readFile(file.getPath()));
        // Deleted once read, so the second call finds only its own export.
        assertTrue(file.delete());
        StringBuilder publishers = new StringBuilder();
        for (Row row : book.sheets.get(0).rows) {
            // Keeps only the first row whose first cell equals the string resource. Its cells are
            // written as column=value|, so skipped columns leave gaps, as in 2=2|4=7.
            if (publishers.length() == 0 && !row.cells.isEmpty() && app.getString(2131755713).equals(String.valueOf(row.cells.get(0).value))) {
                for (Cell cell : row.cells) {
                    publishers.append(cell.column).append('=').append(cell.value).append('|');
                }
            }
        }
        return publishers.toString();
    }

    @Test
    public void a18_congregationFileZip() throws Exception {
        blankForm("S21.pdf", "prefExportS21FileUri", "prefExportS21", "name", "y1_service_year", "y1_total_hours");
        // Blank S-21 and S-88 forms are both set, so the archive can contain both kinds of PDF.
        blankForm("S88.pdf", "prefExportS88FileUri", "prefExportS88", "year_1", "year_2");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        AttendanceDatabase db = new AttendanceDatabase(activity, false);
        db.openDatabase();
        DateValue month = StringUtils.today();
        // The reports go into the month before today.
        month.addMonths(-1);
        addReport(db, addPublisher(db, "Ann", "Lee", 40.0, -3.0), month.year, month.month, 7, 1);
        db.flushAndClose();

        // The drawer item is chosen by its filter id as it stands; its options dialog is then
        // confirmed with the positive button.
        activity.onNavigationItemSelected(new AttendanceFilter(-11, ""));
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog options = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        options.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Intent.ACTION_SEND, awaitStarted(activity).getAction());
        File zip = awaitFile(".zip");

        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.add(entry.getName());
            }
        }
        assertTrue(entries.toString(), entries.stream().anyMatch(n -> n.endsWith("/Ann Lee.pdf")));
        // Groups become folders, and a publisher without a group goes under "(No group)".
        assertTrue(entries.toString(), entries.contains("Publishers/Groups/(No group)/"));
        // The S-88 sits at the archive's root.
        assertTrue(entries.toString(), entries.contains("S88.pdf"));
        assertTrue(entries.toString(), entries.stream().anyMatch(n -> n.endsWith(".xlsx")));
    }

    @Test
    public void a17_s21OfManyPublishersShared() throws Exception {
        blankForm("S21.pdf", "prefExportS21FileUri", "prefExportS21", "name", "y1_service_year", "y1_total_hours");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AttendanceDatabase db = new AttendanceDatabase(main, false);
        db.openDatabase();
        DateValue month = StringUtils.today();
        month.addMonths(-1);
        long ann = addPublisher(db, "Ann", "Lee", 40.0, -3.0);
        addReport(db, ann, month.year, month.month, 7, 1);
        long bob = addPublisher(db, "Bob", "Ray", 41.0, -3.0);
        addReport(db, bob, month.year, month.month, 5, 0);
        // A third publisher is added with no report and is left unchecked.
        addPublisher(db, "Cid", "Fox", 42.0, -3.0);
        db.flushAndClose();

        // The dashboard's S-21 button opens the selection; the add button sends the checked publishers' S-21.
        PublisherListActivity activity = quickList(main, 2);
        // Checks two of the three publishers; adding them starts the S-21 share.
        PublisherExtrasTest.pick(activity, 4, ann, bob);
        Intent sent = awaitStarted(activity);
        // The share may come wrapped in a chooser, so the inner intent is unwrapped first.
        if (Intent.ACTION_CHOOSER.equals(sent.getAction())) {
            sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        }

        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        // The checked publishers' S-21, with the summaries of an id list.
        String files = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).toString();
        // The stream uris end in the encoded display names, and the unchecked publisher has no
        // file.
        assertTrue(files, files.contains("/Ann%20Lee.pdf") && files.contains("/Bob%20Ray.pdf") && !files.contains("Cid"));
        try (PDDocument doc = Loader.loadPDF(new File(MediaStoreFiles.dir, "Bob Ray.pdf"))) {
            assertEquals("Bob Ray", field(doc, "name"));
        }
    }

    @Test
    public void a16_withoutS21FormTheRecordIsASpreadsheet() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(PublisherListActivity.class).setup().get();
        AttendanceDatabase db = new AttendanceDatabase(activity, false);
        db.openDatabase();
        long id = addPublisher(db, "Ann", "Lee", 40.0, -3.0);
        addReport(db, id, 2024, 5, 12, 3);
        db.flushAndClose();

        // With no blank S-21 set, the task writes a spreadsheet instead. This overload takes the
        // date before the name.
        new S21ExportTask(activity, ExportType.Export, id, new DateValue(2023, 8, 1), 10, "Ann Lee", new String[] {""}).run();

        String cells = cells(awaitFile(".xlsx"));
        assertTrue(cells, cells.contains("Ann Lee"));
        // "|12" matches the May hours at the start of a cell.
        assertTrue(cells, cells.contains("|12"));
        assertEquals(Intent.ACTION_VIEW, awaitStarted(activity).getAction());
    }

    @Test
    public void a17_cancelStopsAfterTheCurrentPublisher() throws Exception {
        blankForm("S21.pdf", "prefExportS21FileUri", "prefExportS21", "name", "y1_service_year", "y1_total_hours");
        PublisherListActivity activity = Robolectric.buildActivity(PublisherListActivity.class).setup().get();
        AttendanceDatabase db = new AttendanceDatabase(activity, false);
        db.openDatabase();
        String ids = addPublisher(db, "Ann", "Lee", 40.0, -3.0) + "," + addPublisher(db, "Bob", "Ray", 41.0, -3.0);
        db.flushAndClose();

        // The flag is static, so it keeps its value across tests in the same process and is reset
        // first.
        SecretaryUtils.s21Cancelled = false;
        // The stop action arrives through AlarmReceiver before the task runs.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).setAction("com.service.stop.s21"));
        // Runs on the test thread with the ids joined by a comma, so the files exist when it
        // returns.
        new PublisherNotifyTask(0, activity, ids, "FullName", new DateValue(2023, 8, 1), new PublisherFilter(-2L), true).run();

        assertTrue(new File(MediaStoreFiles.dir, "Ann Lee.pdf").isFile());
        assertTrue(!new File(MediaStoreFiles.dir, "Bob Ray.pdf").exists());
    }

    @Test
    public void a21_s1AsTextFromTheDrawer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        AttendanceDatabase db = new AttendanceDatabase(activity, false);
        db.openDatabase();
        // The report goes into the activity's current report month so that the summary counts it.
        DateValue month = activity.currentReportDate;
        addReport(db, addPublisher(db, "Ann", "Lee", 40.0, -3.0), month.year, month.month, 10, 4);
        db.flushAndClose();

        activity.onNavigationItemSelected(new AttendanceFilter(-10, ""));
        // The summary dialog appears after background work, so the loop polls up to 200 times at
        // 50 ms.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = String.valueOf(shadowOf(dialog).getMessage());
        assertTrue(text, text.contains("Publishers reporting: 1"));
        // ": 4" is the report's four studies.
        assertTrue(text, text.contains(": 4"));
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Intent sent = awaitStarted(activity);
        // The share may come wrapped in a chooser, so the inner intent is unwrapped first.
        if (Intent.ACTION_CHOOSER.equals(sent.getAction())) {
            sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertTrue(String.valueOf(sent.getStringExtra(Intent.EXTRA_TEXT)).contains("Publishers reporting: 1"));
    }

    @Test
    public void a19_pioneerHoursAgainstTheYearlyGoal() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        AttendanceDatabase db = new AttendanceDatabase(activity, false);
        db.openDatabase();
        DateValue month = activity.currentReportDate;
        long id = addPublisher(db, "Ann", "Lee", 40.0, -3.0);
        // Setting Pioneer to 2 puts the publisher on the pioneer hours list, where a yearly goal
        // of 600 is expected.
        db.database.execSQL("update publishers set Pioneer=2 where _id=" + id);
        addReport(db, id, month.year, month.month, 7, 1);
        db.flushAndClose();

        shadowOf(activity).clickMenuItem(R.id.menu_pioneer_hours);
        assertEquals(Intent.ACTION_VIEW, awaitStarted(activity).getAction());

        String cells = cells(awaitFile(".xlsx"));
        assertTrue(cells, cells.contains("|Name|Hours|Yearly goal|"));
        assertTrue(cells, cells.contains("|Ann Lee|7|600|"));
    }

    @Test
    public void a18_stopBeforeTheSecondPublisherStillSharesTheZip() throws Exception {
        blankForm("S21.pdf", "prefExportS21FileUri", "prefExportS21", "name", "y1_service_year", "y1_total_hours");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        AttendanceDatabase db = new AttendanceDatabase(activity, false);
        db.openDatabase();
        DateValue month = StringUtils.today();
        month.addMonths(-1);
        addReport(db, addPublisher(db, "Ann", "Lee", 40.0, -3.0), month.year, month.month, 7, 1);
        addReport(db, addPublisher(db, "Bob", "Ray", 41.0, -3.0), month.year, month.month, 5, 0);
        db.flushAndClose();

        activity.onNavigationItemSelected(new AttendanceFilter(-11, ""));
        ShadowLooper.idleMainLooper();
        // The stop arrives after the options dialog opens but before it is confirmed. The job
        // still writes its first publisher and shares the archive.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).setAction("com.service.stop.congregationfile"));
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Intent.ACTION_SEND, awaitStarted(activity).getAction());

        List<String> pdfs = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(awaitFile(".zip")))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Directories are skipped so that only file entries are compared.
                if (!entry.isDirectory()) {
                    pdfs.add(entry.getName());
                }
            }
        }
        // The archive holds only the first publisher's PDF, with no other file beside it.
        assertEquals("[Publishers/Groups/(No group)/Ann Lee.pdf]", pdfs.toString());
    }
}
