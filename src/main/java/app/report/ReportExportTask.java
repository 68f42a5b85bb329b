/*
 * Runs one of three exports on a worker thread, chosen by the mode set in the constructor: 0 fills
 * the S-21 PDF form, 1 writes the ministry report spreadsheet, and any other value builds the
 * attendance workbook. The untyped fields data and source carry different objects per mode, and
 * run or exportAttendance casts them back. The attendance path opens AttendanceDatabase, queries
 * rows, sums them per meeting and date column into a Workbook, saves it through StorageFile, then
 * posts a notification and passes the URI to the listener. Each path returns early when a
 * permission, writable-file check or save result fails.
 */
package app.report;

import android.app.Activity;
import error.AppUtils;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import app.action.ExportType;
import app.action.StorageFile;
import app.attendance.StringUtils;
import com.service.secretary.R;
import com.service.secretary.preferences.ExportPreference;
import com.service.secretary.preferences.GeneralPreference;
import app.compat.SecretaryUtils;
import app.database.AttendanceFilter;
import app.model.DateValue;
import app.model.PublisherFilter;
import app.pdf.forms.PdfFormFiller;
import spreadsheet.CellFormat;
import spreadsheet.CellStyle;
import spreadsheet.Fill;
import spreadsheet.Row;
import spreadsheet.Workbook;
import spreadsheet.Worksheet;
import app.markup.MarkupWriter;
import notification.NotificationUtils;

/**
 * All parameters are final and set once in a constructor, so each instance performs exactly one
 * export when run.
 */
public final class ReportExportTask implements Runnable {
    /**
     * Holds the report name String for modes 0 and 1 and the AttendanceFilter for the attendance
     * export; the matching cast happens where it is read.
     */
    public final Object data;
    public final Activity activity;
    /**
     * Holds the PublisherFilter for modes 0 and 1 and the target StorageFile folder for the
     * attendance export.
     */
    public final Object source;
    public final DateValue reportParams;
    /**
     * Passed to the attendance query or report URI builder, and mixed into the notification id in
     * modes 0 and 1.
     */
    public final int selection;
    public final ExportType listener;
    public final int mode;

    /**
     * Ministry report export
     *
     * @param activity      - current activity
     * @param listener      - callback
     * @param name          - report name
     * @param filter        - publisher filter
     * @param params        - report parameters
     * @param selectionFlag - what exactly export
     * @param mode          - 0 for the S-21 form, 1 for the spreadsheet
     */
    public ReportExportTask(FragmentActivity activity, ExportType listener, String name, PublisherFilter filter, DateValue params, int selectionFlag, int mode) {
        // Only modes 0 and 1 are valid here, because any other value routes run to the attendance
        // export, which casts data to AttendanceFilter and source to StorageFile.
        this.mode = mode;
        this.activity = activity;
        this.listener = listener;
        this.data = name;
        this.source = filter;
        this.reportParams = params;
        this.selection = selectionFlag;
    }

    /**
     * Attendance export
     *
     * @param activity      - current activity
     * @param params        - report parameters
     * @param filter        - attendance filter
     * @param selectionFlag - what exactly export
     * @param folder        - target folder
     * @param listener      - callback
     */
    public ReportExportTask(Activity activity, DateValue params, AttendanceFilter filter, int selectionFlag, StorageFile folder, ExportType listener) {
        // Fixed to 2 so run takes its default branch.
        this.mode = 2;
        this.activity = activity;
        this.reportParams = params;
        this.data = filter;
        this.selection = selectionFlag;
        this.source = folder;
        this.listener = listener;
    }

    /*
     * Builds the attendance spreadsheet, saves it and hands it over to the listener.
     */
    private void exportAttendance() {
        final Activity activity = this.activity;
        final DateValue reportParams = this.reportParams;
        final AttendanceFilter filter = (AttendanceFilter) this.data;
        // The database is closed in the finally block with flushAndClose even when an exception is
        // thrown before openDatabase is reached.
        final AttendanceDatabase database = new AttendanceDatabase(activity, true);
        Cursor cursor = null;
        try {
            // And get some resources
            AppUtils.showShortToast(activity, activity.getString(R.string.toast_preparing_export));
            String periodTitle = reportParams.getPeriodTitle(activity);
            String sheetTitle = activity.getString(R.string.text_attendance_title);
            // The report title stays the plain period title unless the filter names a
            // congregation, in which case buildFileTitle combines the congregation name with it.
            String reportTitle = periodTitle;
            String congregationName;
            // Create a new workbook
            Workbook wb = new Workbook();
            Worksheet wsThe = wb.createSheet();
            wsThe.addHeading(sheetTitle);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // A non-zero filter mode means the filter itself carries a congregation name;
            // otherwise the stored preference is used, falling back to an empty string.
            if (filter.getMode() != 0) { // Congregation from the filter
                congregationName = filter.congregation;
                reportTitle = StringUtils.buildFileTitle(congregationName, reportTitle);
            } else {
                // Congregation name from the settings
                congregationName = prefs.getString("prefExportS1ConfCongregationName", "");
            }
            wsThe.addSubHeading(7, periodTitle, congregationName);
            /* Some setup */
            boolean showSecondAttendance = GeneralPreference.getAttendance2Enabled(prefs);
            final String secondAttendanceTitle = GeneralPreference.getAttendance2Title(activity);
            // Each style below starts from a base via copyStyle or newStyle and is then adjusted;
            // gmStats, gmStartStats, gmCatDates and gmCatSum share the single grey Fill created on
            // the next lines.
            CellStyle gmTitle = wsThe.copyStyle(wsThe.getGreyStyle());
            gmTitle.format = new CellFormat(1, null);
            gmTitle.border = wsThe.workbook.newBorder();
            gmTitle.border.top.style = 4;
            gmTitle.border.bottom.style = 4;
            CellStyle gmValue = wsThe.copyStyle(wsThe.getGreyStyle());
            gmValue.format = new CellFormat(3, null);
            gmValue.format.wrapText = 1;
            gmValue.border.left.style = 3;
            CellStyle gmStats = wsThe.copyStyle(gmValue);
            gmStats.border = wsThe.workbook.newBorder();
            gmStats.border.left.style = 4;
            gmStats.border.bottom.style = 4;
            Fill fill = wsThe.createGreyFill();
            gmStats.fill = fill;
            CellStyle gmStartStats = wsThe.copyStyle(gmValue);
            gmStartStats.fill = fill;
            CellStyle gmCatNames = wsThe.workbook.newStyle();
            gmCatNames.format = new CellFormat();
            gmCatNames.format.wrapText = 1;
            gmCatNames.border = wsThe.workbook.newBorder();
            gmCatNames.border.top.style = 4;
            CellStyle gmCatRows = wsThe.workbook.newStyle();
            gmCatRows.format = new CellFormat(3, null);
            gmCatRows.border = wsThe.workbook.newBorder();
            gmCatRows.border.left.style = 3;
            gmCatRows.numFormat = wsThe.addSharedString("0");
            CellStyle gmCatDates = wsThe.copyStyle(gmCatRows);
            gmCatDates.font = wsThe.workbook.newFont();
            gmCatDates.fill = fill;
            CellStyle gmCatSum = wsThe.copyStyle(gmCatDates);
            gmCatSum.border = wsThe.workbook.newBorder();
            gmCatSum.border.left.style = 4;
            /* Actual table creation */
            Row gmTitleRow = wsThe.insertRow(5);
            gmTitleRow.setHeight(15);
            Row gm1stMeetingRow = wsThe.insertRow(gmTitleRow.index + 1);
            Row gm2ndMeetingRow = wsThe.insertRow(gm1stMeetingRow.index + 1);
            GroupReportFragment.addHeaderRows(activity, gm1stMeetingRow, gm2ndMeetingRow, gmCatNames);
            /* Create the rows of the 2nd attendance value */
            Row gm1stMeetingRow2 = null;
            Row gm2ndMeetingRow2 = null;
            Row gmStatsRow2 = null;
            if (showSecondAttendance) {
                gmStatsRow2 = wsThe.insertRow(gm2ndMeetingRow.index + 2);
                gmStatsRow2.setHeight(15);
                gm1stMeetingRow2 = wsThe.insertRow(gmStatsRow2.index + 1);
                gm2ndMeetingRow2 = wsThe.insertRow(gm1stMeetingRow2.index + 1);
                GroupReportFragment.addHeaderRows(activity, gm1stMeetingRow2, gm2ndMeetingRow2, gmCatNames);
            }
            /* Create the headers for table */
            wsThe.addDefaultColumn(16f);
            // The first block's title cell is left empty, while the second block shows the
            // configured second-attendance title in column 0.
            gmTitleRow.addTextCell(0, "").setStyle(gmTitle);
            if (showSecondAttendance) {
                gmStatsRow2.addTextCell(0, secondAttendanceTitle).setStyle(gmTitle);
            }
            // Five date columns, numbered 1 to 5, each header formatted with its column number.
            for (int i = 1; i <= 5; i++) {
                wsThe.addDefaultColumn(9.6f);
                gmTitleRow.addTextCell(i, activity.getString(R.string.text_date_header, i)).setStyle(gmValue);
                if (showSecondAttendance) {
                    gmStatsRow2.addTextCell(i, activity.getString(R.string.text_date_header, i)).setStyle(gmValue);
                }
            }
            /* Finally the last columns */
            wsThe.addDefaultColumn(9.6f);
            gmTitleRow.addTextCell(6, activity.getString(R.string.text_attendance_total)).setStyle(gmStats);
            if (showSecondAttendance) {
                gmStatsRow2.addTextCell(6, activity.getString(R.string.text_attendance_total)).setStyle(gmStats);
            }
            wsThe.addDefaultColumn(9.6f);
            gmTitleRow.addTextCell(7, activity.getString(R.string.text_attend_average)).setStyle(gmStartStats);
            if (showSecondAttendance) {
                gmStatsRow2.addTextCell(7, activity.getString(R.string.text_attend_average)).setStyle(gmStartStats);
            }
            // Query the attendance and sum it up per meeting and column
            database.openDatabase();
            cursor = database.queryAttendance(filter, reportParams, selection, true, false);
            // With no rows, the table keeps only its headers, no sum cells are added, and the
            // workbook is still saved.
            if (cursor != null && cursor.moveToFirst()) {
                int column1 = cursor.getColumnIndex("Meeting");
                int column2 = cursor.getColumnIndex("Attendance");
                int column3 = cursor.getColumnIndex("Attendance2");
                // Each MarkupWriter serves as a pair of Integer arrays: target collects Attendance
                // and state collects Attendance2, one writer per meeting kind.
                MarkupWriter gmObject1 = new MarkupWriter();
                MarkupWriter gmObject2 = new MarkupWriter();
                do {
                    // A Meeting value of 0 goes to the first writer and any other value to the
                    // second.
                    MarkupWriter bufferObj = (cursor.getInt(column1) == 0) ? gmObject1 : gmObject2;
                    Integer[] dataStat1 = (Integer[]) bufferObj.state;
                    Integer[] dataStat2 = (Integer[]) bufferObj.target;
                    int dow = GroupReportFragment.dateFromCursor(cursor);
                    // Entries stay null until a row hits that column, so an empty cell later means
                    // no meeting rather than zero; two rows in column 3 with 40 and 35 leave
                    // target[3] at 75.
                    if (dataStat2[dow] == null) {
                        dataStat2[dow] = 0;
                    }
                    dataStat2[dow] += cursor.getInt(column2);
                    // The second attendance is only accumulated when the preference enables it, so
                    // its arrays stay untouched otherwise.
                    if (showSecondAttendance) {
                        if (dataStat1[dow] == null) {
                            dataStat1[dow] = 0;
                        }
                        dataStat1[dow] += cursor.getInt(column3);
                    }
                } while (cursor.moveToNext());
                /* Create rows with data */
                for (int i = 1; i <= 5; i++) {
                    Integer len = ((Integer[]) gmObject2.target)[i];
                    if (len != null) {
                        gm2ndMeetingRow.addNumberCell(i, len)
                                .setStyle(gmCatRows);
                    } else {
                        gm2ndMeetingRow.addEmptyCell(i).setStyle(gmCatRows);
                    }
                    len = ((Integer[]) gmObject1.target)[i];
                    if (len != null) {
                        gm1stMeetingRow.addNumberCell(i, len).setStyle(gmCatRows);
                    } else {
                        gm1stMeetingRow.addEmptyCell(i).setStyle(gmCatRows);
                    }
                    if (showSecondAttendance) {
                        Integer val = ((Integer[]) gmObject2.state)[i];
                        if (val != null) {
                            gm2ndMeetingRow2.addNumberCell(i, val).setStyle(gmCatRows);
                        } else {
                            gm2ndMeetingRow2.addEmptyCell(i).setStyle(gmCatRows);
                        }
                        val = ((Integer[]) gmObject1.state)[i];
                        if (val != null) {
                            gm1stMeetingRow2.addNumberCell(i, val).setStyle(gmCatRows);
                        } else {
                            gm1stMeetingRow2.addEmptyCell(i).setStyle(gmCatRows);
                        }
                    }
                }
                /* Sums for lines */
                GroupReportFragment.addSumRows(gm1stMeetingRow, gm2ndMeetingRow, gmCatSum, gmCatDates);
                if (showSecondAttendance) {
                    GroupReportFragment.addSumRows(gm1stMeetingRow2, gm2ndMeetingRow2, gmCatSum, gmCatDates);
                }
            }
            // Save the workbook
            Uri uri = ((StorageFile) source).saveAsExcelNamed(activity, wb, sheetTitle, reportParams.getFileSuffix());
            // Notify and hand the file over to the listener
            if (uri != null) {
                int appId = R.drawable.ic_notification_grid;
                // Derived from the filter and period, and passed to exportXlsx alongside the
                // notification icon.
                int flag = SecretaryUtils.computePeriodKey(filter, reportParams);
                NotificationUtils.showNotification(activity, "attendance", R.string.notification_attendance, appId, -7);
                AppUtils.exportXlsx(listener, uri, activity, sheetTitle, reportTitle, flag, appId, null, "attendance");
            }
        } catch (Error ex) {
            AppUtils.showError(ex, activity);
        } catch (Exception ex) {
            AppUtils.showActivityError(ex, activity);
        } finally {
            // Closing here releases the cursor and database whichever way the try block ended.
            if (cursor != null) {
                cursor.close();
            }
            database.flushAndClose();
        }
    }

    @Override
    public void run() {
        // Each case reads the fields that its constructor filled; the default branch serves mode 2
        // and any other value.
        switch (mode) {
            case 0:  // Exports the report to the S-21 PDF form
                FragmentActivity activity = (FragmentActivity) this.activity;
                // Obtain target folder
                StorageFile folder = ExportPreference.GetExportS21Folder(activity);
                // Check storage permission and act accordingly
                if (!folder.requestStoragePermission(activity)) {
                    return;
                }
                AppUtils.showShortToastRes(activity, R.string.toast_preparing_export);
                PublisherFilter source = (PublisherFilter) this.source;
                StorageFile fileS21 = ExportPreference.GetS21File(activity);
                // The S-21 template file must be writable, otherwise the export stops after the
                // toast.
                if (!PdfFormFiller.ensureWritable(activity, fileS21)) {
                    return;
                }
                // Retrieve proper URI for provided parameters
                DateValue dateValue = this.reportParams;
                int checkbox = selection;
                String name = (String) this.data;
                // Produces the filled PDF in the target folder; a null result skips notification
                // and handover.
                Uri uri = SecretaryUtils.getReportUri(activity, name, source,
                        dateValue, checkbox, fileS21, folder, false);
                if (uri != null) {
                    // Period key 5 gives 5 * 100 + 200010 = 200510, which combineHash then mixes
                    // with the selection flag, so each period and selection gets its own id.
                    int notificationId = NotificationUtils.combineHash(
                            dateValue.getKey() * 100 + 200010, checkbox);
                    int bgResource = R.drawable.ic_notification_ministry;
                    NotificationUtils.showNotification(activity, "S21", R.string.notification_s21, bgResource, -5);
                    String reference = activity.getString(R.string.text_ministry_report);
                    // The description is the ministry report label, a newline, then the formatted
                    // period.
                    String description = StringUtils.joinWith(reference, "\n", StringUtils.formatPeriod(activity, dateValue, 10));
                    AppUtils.exportFile(listener, uri, activity, name,
                            description, notificationId, bgResource, null, "pdf",
                            "S21");
                }
                break;
            case 1:  // Exports the report to the spreadsheet export folder
                // The locals declared in case 0 share the switch scope, so this case reassigns
                // them instead of redeclaring.
                activity = (FragmentActivity) this.activity;
                // Obtain target folder
                folder = AppUtils.getXlsExportTarget(activity);
                // Check storage permission and act accordingly
                if (!folder.requestStoragePermission(activity)) {
                    return;
                }
                source = (PublisherFilter) this.source;
                dateValue = this.reportParams;
                checkbox = selection;
                name = (String) this.data;
                Uri reportUri = PersonListFragment.createReportUri(activity, name, source,
                        dateValue, checkbox, folder, false);
                // Same id formula as the PDF case, so a given period and selection produce the
                // same id in both modes.
                int id = NotificationUtils.combineHash(dateValue.getKey() * 100 + 200010, checkbox);
                int appIcon = R.drawable.ic_notification_excel;
                String reportName = activity.getString(R.string.text_ministry_report);
                // The secretary notice is shown before the file is handed to the listener.
                SecretaryUtils.showSecretaryNotice(activity);
                String displayDate = StringUtils.joinWith(reportName, "\n", StringUtils.formatPeriod(activity, dateValue, 10));
                AppUtils.exportXlsx(listener, reportUri, activity, name, displayDate, id,
                        appIcon, null, "secretary");
                break;
            default:     // Exports the attendance to a spreadsheet
                exportAttendance();
                break;
        }
    }
}
