/*
 * Builds a people list screen and spreadsheet exports from the attendance database. Each static
 * export opens an AttendanceDatabase, runs a query, lists the sheet columns on a
 * ReportTableBuilder, and passes cursor and builder to AppUtils to fill a worksheet or write an
 * xlsx file. The database is closed in a finally block, and caught failures are reported to the
 * user and turned into false or null. The fragment keeps list state (grouping, report item,
 * filter, date, list mode) in fields, saves and restores it through a Bundle, and picks adapter
 * columns, layout and row binder from that state. applyFilter and setSearch change the state and
 * reload; the adapter is rebuilt and the thumbnail cache cleared only when the change alters the
 * list's shape.
 */
package app.report;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.service.secretary.PublisherListActivity;
import com.service.secretary.R;
import com.service.secretary.preferences.GeneralPreference;

import app.action.StorageFile;
import app.attendance.StringUtils;
import app.compat.SecretaryUtils;
import app.database.BitmapMemoryCache;
import app.database.SearchListener;
import app.error.AppUtils;
import shared.ModeReportSection;
import app.format.ExportValueFormatter;
import app.listener.IntegerValueFormatter;
import app.model.DateValue;
import app.model.PublisherFilter;
import app.attendance.StringUtils;
import app.ui.CursorRowBinder;
import spreadsheet.Border;
import spreadsheet.CellStyle;
import spreadsheet.Color;
import spreadsheet.Row;
import spreadsheet.RowStyle;
import spreadsheet.Workbook;
import spreadsheet.Worksheet;

import java.util.ArrayList;
import app.tasks.ListModeMapper;

/**
 * Cursor-backed list fragment whose public fields hold the current list state; readExtras and
 * writeExtras carry them across recreation, and createAdapter reads them to decide what each row
 * shows.
 */
public class PersonListFragment extends app.model.CursorListFragment {
    /**
     * Adapter now set on the list; replaced by onDataReady and clearCache, and told of a new index
     * key by setSearch.
     */
    public app.database.ListAdapterBase listAdapter;
    /**
     * Thumbnail loader created in onCreate; clearCache and onDestroy empty its badge keys and
     * memory cache, so it must exist before either runs.
     */
    public app.database.ThumbnailLoader cache;
    /**
     * When true the list is grouped, which makes createAdapter add GroupDesc and use
     * ReportAdapter.
     */
    public boolean groupBy;
    /**
     * Set by setSearch and saved under the Filter key.
     */
    public int filter;
    /**
     * Report kind; isCurrentPeriod and isGroupedMode branch on its value.
     */
    public int item;
    /**
     * Period shown; applyFilter stores date.copy() here rather than the caller's object.
     */
    public DateValue date;
    /**
     * Display mode mapped through ListModeMapper on restore; modes 3 and 4 show contact rows, and
     * mode 4 also forces grouping.
     */
    public int listMode;

    // Shows the age computed from the Year/Month/Day columns with the given suffix; hidden when there is no date
    public static void bindAge(PersonListFragment fragment, View view, Cursor cursor, int formatResId, String suffix) {
        TextView textView = (TextView) view;
        Context context = fragment.errorContext;
        // Columns are found by name plus suffix, so one method serves several date sets: suffix
        // "X" reads YearX, MonthX and DayX.
        int yearCol = cursor.getColumnIndex("Year".concat(suffix));
        int monthCol = cursor.getColumnIndex("Month".concat(suffix));
        int dayCol = cursor.getColumnIndex("Day".concat(suffix));
        int year = cursor.getInt(yearCol);
        int month = cursor.getInt(monthCol);
        int day = cursor.getInt(dayCol);
        // A day of 0 with a year after 1870 is treated as the first of the month, so the age can
        // still be worked out.
        if (day == 0 && year > 1870) {
            day = 1;
        }
        String text;
        // A year of 1870 or earlier marks an absent date; text stays null and the view is hidden
        // below.
        if (day == 1 && month == 0 && year == 1870 || year <= 1870) {
            text = null;
        } else {
            DateValue today = StringUtils.today();
            // Worked example: today is month 3 day 10 of year Y, stored date is month 5 day 15 of
            // year Y-24. Years start at 24 and months at -2; month 3 is before month 5, so years
            // become 23 and months 10; day 10 is before 15, so months become 9.
            int years = today.year - year;
            int currentMonth = today.month;
            int months = currentMonth - month;
            // The same-month case with an earlier day also takes a year off; months go from 0 to
            // 12 here and down to 11 on the next check.
            if (currentMonth < month || currentMonth == month && today.day < day) {
                years--;
                months += 12;
            }
            if (today.day < day) {
                months--;
            }
            // Under one year the first plural resource gets months as both quantity and argument.
            // Otherwise the second gets whole years as quantity and years plus months/12 as a
            // fractional argument, so 23 years 9 months passes 23.75.
            text = StringUtils.formatResource(formatResId,
                years == 0 ? context.getResources().getQuantityString(2131689472, months, months)
                    : context.getResources().getQuantityString(2131689473, years, months / 12.0F + years), context);
        }
        // Blank or null text hides the view and clears its text, so a view that is used again
        // keeps no earlier age.
        if (StringUtils.isBlankText(text)) {
            textView.setVisibility(View.GONE);
            textView.setText(null);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Adds a reports worksheet to the given workbook from the cursor built by buildQuery; returns
     * true only when fillSheet finished without an exception or error.
     */
    public static boolean exportReports(
        Workbook workbook, FragmentActivity activity, String queryString, PublisherFilter filter, int item, DateValue date, boolean groupBy) {
        boolean result = false;
        // The database is closed in finally on every path, including the early return when the
        // cursor is null.
        AttendanceDatabase attendance = new AttendanceDatabase(activity, true);
        try {
            attendance.openDatabase();
            Cursor cursor = attendance.buildQuery(queryString, "", filter, item, date, groupBy, true,
                attendance.buildDateFilter("", filter, item), AttendanceDatabase.buildStatusArgs(filter, item));
            if (cursor == null) return false;

            // The second bible study flag goes only to the value formatter; the BibleStudies2
            // column is added below in any case.
            boolean bibleStudies2 = GeneralPreference.getBibleStudy2Enabled(activity);
            IntegerValueFormatter valueFormatter = new IntegerValueFormatter(date, bibleStudies2);

            app.runner.ReportTableBuilder tableBuilder = new app.runner.ReportTableBuilder(activity, cursor);
            tableBuilder.showHeader = true;
            // Column order here sets the sheet's column order; addColumn takes a float size, a
            // cursor column and a header string resource, while addTextColumn takes the header as
            // a plain string.
            tableBuilder.addTextColumn("FullName", "", 2.7F);
            tableBuilder.addColumn(1.2F, "Year", 2131755403);
            tableBuilder.addColumn(1.2F, "Month", 2131755308);
            tableBuilder.addColumn(1.2F, "idService", 2131755769);
            tableBuilder.addColumn(1.2F, "BibleStudies", 2131755453);
            String bibleStudyTitle = GeneralPreference.getBibleStudy2Title(activity);
            tableBuilder.addTextColumn("BibleStudies2", bibleStudyTitle, 1.2F);
            tableBuilder.addColumn(0.8F, "PioneerReport", 2131755720);
            tableBuilder.addColumn(1.1F, "Hours", 2131755805);
            tableBuilder.addColumn(1.1F, "HoursLDC", 2131755718);
            tableBuilder.addColumn(1.1F, "TSHours", 2131755748);
            tableBuilder.addColumn(5.0F, "Notes", 2131755329);
            tableBuilder.addColumn(0.8F, "OtherCongregation", 2131755545);

            Worksheet sheet = workbook.addWorksheet("IMPORT_REPORTS_24_CS");
            // Steps the new sheet's current row back by one before fillSheet writes into it;
            // exportPublishers does the same.
            sheet.currentRow--;
            AppUtils.fillSheet(activity, sheet, cursor, tableBuilder, valueFormatter);
            result = true;
        } catch (Error error) {
            AppUtils.showError(error, activity);
        } catch (Exception error) {
            AppUtils.showActivityError(error, activity);
        } finally {
            attendance.flushAndClose();
        }
        return result;
    }

    /**
     * Same flow as exportReports but for publisher details, queried through queryPublishersByGroup
     * with filterColumn as its first argument and formatted by ExportValueFormatter.
     */
    public static boolean exportPublishers(Workbook workbook, FragmentActivity activity, String filterColumn, PublisherFilter filter, int item, DateValue date) {
        boolean result = false;
        AttendanceDatabase attendance = new AttendanceDatabase(activity, true);
        try {
            attendance.openDatabase();
            // Unlike exportReports, buildDateFilter is given null rather than an empty string as
            // its first argument.
            Cursor cursor = attendance.queryPublishersByGroup(filterColumn, item, date, false, true,
                attendance.buildDateFilter(null, filter, item), AttendanceDatabase.buildStatusArgs(filter, item));
            if (cursor == null) return false;

            ExportValueFormatter valueFormatter = new ExportValueFormatter(22);
            app.runner.ReportTableBuilder tableBuilder = new app.runner.ReportTableBuilder(activity, cursor);
            tableBuilder.showHeader = true;
            tableBuilder.addColumn(1.2F, "Number", 2131755330);
            tableBuilder.addTextColumn("FirstName", "", 3.0F);
            tableBuilder.addColumn(3.0F, "MiddleName", 2131755315);
            tableBuilder.addColumn(3.0F, "LastName", 2131755312);
            tableBuilder.addColumn(3.0F, "GroupDesc", 2131755714);
            tableBuilder.addColumn(1.2F, "Pioneer", 2131755720);
            tableBuilder.addColumn(1.2F, "Servant", 2131755509);
            tableBuilder.addColumn(1.2F, "Elder", 2131755465);
            tableBuilder.addColumn(1.2F, "Anointed", 2131755448);
            tableBuilder.addColumn(1.2F, "disfellowshipped", 2131755634);
            tableBuilder.addColumn(1.2F, "Disabled", 2131755234);
            tableBuilder.addColumn(1.7F, AttendanceDatabase.YearBirth, 2131755459);
            tableBuilder.addColumn(1.7F, AttendanceDatabase.YearBapt, 2131755452);
            tableBuilder.addColumn(1.2F, "SexMF", 2131755269);
            tableBuilder.addColumn(2.0F, "PhoneMobile", 2131755612);
            tableBuilder.addColumn(2.0F, "PhoneHome", 2131755611);
            tableBuilder.addColumn(2.0F, "PhoneWork", 2131755614);
            tableBuilder.addColumn(2.5F, "Email", 2131755758);
            tableBuilder.addColumn(4.0F, "EmergencyName", 2131755547);
            tableBuilder.addColumn(4.0F, "EmergencyContact", 2131755211);
            tableBuilder.addColumn(5.0F, "Street", 2131755382);
            tableBuilder.addColumn(2.5F, "City", 2131755209);
            tableBuilder.addColumn(4.0F, "Notes", 2131755329);

            Worksheet sheet = workbook.addWorksheet("IMPORT_PUBLISHERS_CS");
            sheet.currentRow--;
            AppUtils.fillSheet(activity, sheet, cursor, tableBuilder, valueFormatter);
            result = true;
        } catch (Error error) {
            AppUtils.showError(error, activity);
        } catch (Exception error) {
            AppUtils.showActivityError(error, activity);
        } finally {
            attendance.flushAndClose();
        }
        return result;
    }

    /**
     * Writes a monthly summary to an xlsx file and returns its Uri, or null when an exception is
     * caught.
     */
    public static Uri createReportUri(
        FragmentActivity activity, String queryString, PublisherFilter filter, DateValue date, int item, StorageFile folder, boolean groupBy) {
        AttendanceDatabase attendance = new AttendanceDatabase(activity, true);
        try {
            attendance.openDatabase();
            ArrayList params;
            // params starts empty and is handed to the query builder; whatever it holds afterwards
            // becomes the rawQuery argument array.
            String query = AttendanceDatabase.buildReportSummaryQuery(date, 10, item, filter, params = new ArrayList<>(), false);
            String[] args = app.database.BaseDatabase.toStringArray(params);
            Cursor cursor = app.database.BaseDatabase.rawQuery(attendance.database, query, args);

            app.runner.ReportTableBuilder tableBuilder = new app.runner.ReportTableBuilder(activity, cursor);
            tableBuilder.addColumn(1.9F, "Month", 2131755308);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            int distancePref = GeneralPreference.getPrefDistance(preferences);
            tableBuilder.addColumn(1.4F, "Minutes", 2131755769);
            tableBuilder.addColumn(1.4F, "BibleStudies", 2131755453);
            // Optional columns follow preferences: the second bible study column only when
            // enabled, and a distance column only when the distance preference is nonzero, with
            // its header resource chosen from that value.
            if (GeneralPreference.getBibleStudy2Enabled(preferences)) {
                String title = GeneralPreference.getBibleStudy2Title(activity);
                tableBuilder.addTextColumn("BibleStudies2", title, 1.4F);
            }
            tableBuilder.addColumn(0.8F, "PioneerReport", 2131755722);
            tableBuilder.addColumn(1.4F, "Hours", 2131755805);
            if (distancePref != 0) {
                int distance = GeneralPreference.getPrefDistanceTitle(distancePref);
                tableBuilder.addColumn(1.4F, "Miles", distance);
            }
            // Items 5 and 2 also get the two extra hours columns.
            if (item == 5 || item == 2) {
                tableBuilder.addColumn(1.4F, "HoursLDC", 2131755718);
                tableBuilder.addColumn(1.4F, "TSHours", 2131755748);
            }
            tableBuilder.addColumn(1.4F, "ReportCount", 2131755646);
            tableBuilder.addColumn(4.0F, "Notes", 2131755329);

            ModeReportSection cursorHelper = new ModeReportSection(activity, 22);
            // tag carries the formatted period text to the xlsx writer.
            tableBuilder.tag = StringUtils.formatPeriod(activity, date, 10);
            // Without grouping, a fixed resource string and queryString are joined with an
            // underscore; with grouping, queryString is used on its own.
            String uniquePart = groupBy ? queryString : StringUtils.joinParts(activity.getString(2131755750), "_", queryString);
            return AppUtils.writeCursorToXlsx(
                activity,
                queryString,
                activity.getString(2131755504),
                cursor,
                tableBuilder,
                cursorHelper,
                uniquePart,
                folder);
        } catch (Exception error) {
            AppUtils.showActivityError(error, activity);
        } finally {
            attendance.flushAndClose();
        }
        return null;
    }

    /**
     * Builds a one-sheet workbook that lists publishers in side-by-side group blocks and saves it
     * through folder; returns null when the query has no rows or a failure is caught.
     */
    public static Uri createGroupSheetUri(StorageFile folder, FragmentActivity activity, String filterColumn) {
        Cursor cursor = null;
        AttendanceDatabase attendance = new AttendanceDatabase(activity, true);
        try {
            // GroupDesc comes before filterColumn in the query's first argument. The loop starts a
            // new block whenever the group text changes, so each group's rows must arrive
            // together.
            String queryString = "GroupDesc," + filterColumn;
            attendance.openDatabase();
            // Group id -2 with item 0 are the same values createPublisherListUri passes for the
            // full list.
            PublisherFilter filter = new PublisherFilter(-2L);
            cursor = attendance.queryPublishersByGroup(queryString, 0, new DateValue(), false, false,
                attendance.buildDateFilter(null, filter, 0), AttendanceDatabase.buildStatusArgs(filter, 0));
            // An empty cursor skips all sheet building, and the method returns null after cleanup.
            if (null != cursor && cursor.moveToFirst()) {
                int gCol = cursor.getColumnIndex("GroupDesc");
                int gidCol = cursor.getColumnIndex("idGroup");
                int fullNameCol = cursor.getColumnIndex("FullName");
                int elderCol = cursor.getColumnIndex("Elder");
                int servantCol = cursor.getColumnIndex("Servant");
                int pioneerCol = cursor.getColumnIndex("Pioneer");
                String title = activity.getString(2131755715);

                // Title row: bold text at font size 14 on a filled, bordered cell, with the row
                // height fixed at 30 through customHeight.
                Workbook workbook = new Workbook();
                Worksheet sheet = workbook.addSheet();
                Workbook owner = sheet.workbook;
                CellStyle titleStyle = owner.newCellStyle();
                RowStyle titleStyleRow = owner.newRowStyle();
                titleStyle.rowStyle = titleStyleRow;
                titleStyleRow.bold = true;
                titleStyleRow.fontSize = 14;
                titleStyle.border = new Border(null);
                titleStyle.fillColor = owner.newColor("#A4C2F4");
                Row row = sheet.addRow();
                row.height = 30.0F;
                row.customHeight = 1;
                row.addCell(0, title).style = titleStyle;

                // insertRow with index 3 makes a row fixed at height 48 and index 4 the group
                // header row; the date row goes in at index 2 after the loop.
                row = sheet.insertRow(3);
                row.height = 48.0F;
                row.customHeight = 1;
                CellStyle groupStyle = owner.newCellStyle();
                RowStyle groupStyleRow = owner.newRowStyle();
                groupStyle.rowStyle = groupStyleRow;
                groupStyleRow.bold = true;
                groupStyleRow.fontSize = 12;
                groupStyle.border = new Border(null);
                groupStyle.fillColor = owner.newColor("#C9DAF8");

                // Style for the role-mark column: grey italic text on a light fill with a border.
                CellStyle nameStyle = owner.newCellStyle();
                RowStyle nameStyleRow = owner.newRowStyle();
                nameStyle.rowStyle = nameStyleRow;
                nameStyleRow.italic = true;
                nameStyleRow.color = new Color("#999999");
                nameStyle.border = new Border(3, null);
                nameStyle.fillColor = owner.newColor("#F3F3F3");

                // Each one-letter mark is the first character of a role string resource.
                String elderAbbr = activity.getString(2131755465).substring(0, 1);
                String servantAbbr = activity.getString(2131755509).substring(0, 1);
                String pioneerAbbr = activity.getString(2131755727).substring(0, 1);
                Row headerRow = sheet.insertRow(4);
                headerRow.height = 20.0F;
                headerRow.customHeight = 1;
                int rowIndex = headerRow.index;
                String prevGroup = null;
                // rowCol starts at -3 so the first group lands at column 0. Each new group starts
                // three columns to the right of the last, so its block has a mark column, a name
                // column and a narrow spacer, sized 2.96, 21.92 and 2.22.
                int rowCol = -3;
                // Each group gets its own block of columns, with its names listed below the group header
                do {
                    String group;
                    // Rows with no group id get a fixed resource label; a group id with a null
                    // description gets empty text.
                    if (cursor.isNull(gidCol)) {
                        group = activity.getString(2131755104);
                    } else {
                        group = cursor.getString(gCol);
                        if (group == null) {
                            group = "";
                        }
                    }
                    int groupCol;
                    // A new group writes its header across two merged cells, sets its three column
                    // sizes and resets the row counter to the header row.
                    if (!StringUtils.equalsNullable(prevGroup, group)) {
                        groupCol = rowCol + 3;
                        headerRow.addCell(groupCol, group).style = groupStyle;
                        int headerIndex = headerRow.index;
                        int CEnd = rowCol + 4;
                        sheet.addMergeRange(groupCol, headerIndex, CEnd, headerIndex);
                        sheet.addColumn(2.96F, groupCol);
                        sheet.addColumn(21.92F, CEnd);
                        sheet.addColumn(2.22F, rowCol + 5);
                        rowIndex = headerRow.index;
                    } else {
                        // Same group as the last row: stay in the current block's column.
                        group = prevGroup;
                        groupCol = rowCol;
                    }
                    // Each person goes one row lower in the block. getOrCreateRow is used because
                    // an earlier block may already have made a row at that index.
                    rowIndex++;
                    row = sheet.getOrCreateRow(rowIndex);
                    String flag;
                    // Elder takes precedence over servant, and a pioneer value of 2 or more
                    // appends the pioneer letter; for example an elder with pioneer 2 gets the
                    // elder letter followed by the pioneer letter.
                    if (cursor.getInt(elderCol) == 1) {
                        flag = elderAbbr;
                    } else if (cursor.getInt(servantCol) == 1) {
                        flag = servantAbbr;
                    } else {
                        flag = "";
                    }
                    if (cursor.getInt(pioneerCol) >= 2) {
                        flag = flag + pioneerAbbr;
                    }
                    row.addCell(groupCol, flag).style = nameStyle;
                    String name = cursor.getString(fullNameCol);
                    row.addCell(groupCol + 1, name);
                    prevGroup = group;
                    rowCol = groupCol;
                } while (cursor.moveToNext());

                // After the loop rowCol is the last block's first column, so the title merge on
                // row 1 runs from column 0 to that block's name column; with three groups rowCol
                // is 6 and the merge covers columns 0 to 7.
                sheet.addMergeRange(0, 1, rowCol + 1, 1);
                CellStyle dateStyle = owner.newCellStyle();
                RowStyle dateStyleRow = owner.newRowStyle();
                dateStyle.rowStyle = dateStyleRow;
                dateStyleRow.italic = true;
                dateStyle.border = new Border(5, null);
                // The date goes in the last block's name column of the row inserted at index 2,
                // followed by a blank cell.
                row = sheet.insertRow(2);
                String today = StringUtils.today().toDisplayString(activity);
                row.addCell(rowCol + 1, today).style = dateStyle;
                row.addBlankCell(rowCol + 2);

                return folder.saveAsExcel(activity, workbook, title);
            }
        } catch (Error error) {
            AppUtils.showError(error, activity);
        } catch (Exception error) {
            AppUtils.showActivityError(error, activity);
        } finally {
            attendance.flushAndClose();
            // The cursor is closed here as well as the database; it is still null if the failure
            // came before the query.
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Writes a label from a string resource in column 0 and a number in column 1 at the given row
     * index, then returns the next index so calls can be chained.
     */
    public static int addSheetRow(Activity activity, Worksheet sheet, int row, int labelResId, int value) {
        Row labelRow = sheet.insertRow(row);
        labelRow.addCell(0, activity.getString(labelResId));
        labelRow.setNumber(1, value);
        return row + 1;
    }

    /**
     * Delegates to addSheetRow with the same arguments.
     */
    public static int addTotalRow(Activity activity, Worksheet sheet, int row, int labelResId, int value) {
        return addSheetRow(activity, sheet, row, labelResId, value);
    }

    /**
     * Maps codes -1, 1, 2, 3 and 4 to fixed color resources, with 3 and 4 sharing one; any other
     * code returns the caller's color unchanged.
     */
    public static int getColorResource(int col, int color) {
        switch (col) {
            case -1:
                return 2131099812;
            case 1:
                return 2131099816;
            case 2:
                return 2131099817;
            case 3:
            case 4:
                return 2131099818;
            default:
                return color;
        }
    }

    /**
     * Exports a contact list to xlsx and returns its Uri, or null after a caught exception; menuId
     * picks both the title and the column set.
     */
    public static Uri createContactsUri(int menuId, FragmentActivity activity, String filterColumn, String whereClause,
        String groupIds, String queryString, long groupId, int item, DateValue date, boolean groupBy, int type, int listMode, StorageFile folder) {

        String fileName;
        AttendanceDatabase attendance = new AttendanceDatabase(activity, true);
        try {
            Cursor cursor;
            CursorRowBinder rowBinder = new CursorRowBinder(menuId, activity);
            PublisherFilter filter = new PublisherFilter(groupId);
            attendance.openDatabase();
            // Three query sources: an explicit id list when groupIds is not blank, the pioneer
            // query for list mode 7, and otherwise the group query with date and status filters.
            if (!StringUtils.isBlankText(groupIds)) {
                // groupIds goes straight into an IN clause on publishers._id, so it must already
                // be a comma-separated list of ids.
                StringBuilder filterText = new StringBuilder("publishers").append("._id IN (").append(groupIds).append(")");
                cursor = attendance.queryPublishersByGroup(queryString, 0, new DateValue(), groupBy, false, filterText, null);
            } else if (listMode == 7) {
                cursor = attendance.queryPioneerPublishers(queryString, "", filter, item, date, groupBy, type, true);
            } else {
                cursor = attendance.queryPublishersByGroup(queryString, item, date, groupBy, false,
                    attendance.buildDateFilter(null, filter, item), AttendanceDatabase.buildStatusArgs(filter, item));
            }
            app.runner.ReportTableBuilder tableBuilder = new app.runner.ReportTableBuilder(activity, cursor);
            // whereClause travels in tag and is used again below to build the file name.
            tableBuilder.tag = whereClause;

            String title;
            // The title follows the same three-way split by menu id as the columns below.
            switch (menuId) {
                case R.id.item_map:
                case R.id.list:
                    title = activity.getString(2131755586);
                    break;
                case R.id.item_phone:
                case R.id.phones:
                    title = activity.getString(2131755588);
                    break;
                default:
                    title = activity.getString(2131755585);
                    break;
            }
            // Map and list ids get the full contact columns, phone ids only first and last name,
            // and any other id the detailed member columns.
            switch (menuId) {
                case R.id.item_map:
                case R.id.list:
                    tableBuilder.addColumn(3.0F, "FirstName", 2131755311);
                    tableBuilder.addColumn(3.0F, "LastName", 2131755312);
                    tableBuilder.addColumn(2.0F, "PhoneMobile", 2131755612);
                    tableBuilder.addColumn(2.0F, "PhoneHome", 2131755611);
                    tableBuilder.addColumn(2.0F, "PhoneWork", 2131755614);
                    tableBuilder.addColumn(3.7F, "Email", 2131755758);
                    tableBuilder.addColumn(4.0F, "EmergencyName", 2131755547);
                    tableBuilder.addColumn(5.0F, "Street", 2131755382);
                    tableBuilder.addColumn(3.0F, "City", 2131755209);
                    tableBuilder.addColumn(4.0F, "Notes", 2131755329);
                    break;
                case R.id.item_phone:
                case R.id.phones:
                    tableBuilder.addColumn(3.0F, "FirstName", 2131755311);
                    tableBuilder.addColumn(3.0F, "LastName", 2131755312);
                    break;
                default:
                    tableBuilder.addColumn(3.0F, "FirstName", 2131755311);
                    tableBuilder.addColumn(3.0F, "MiddleName", 2131755315);
                    tableBuilder.addColumn(3.0F, "LastName", 2131755312);
                    tableBuilder.addColumn(1.7F, AttendanceDatabase.YearBirth, 2131755459);
                    tableBuilder.addColumn(1.7F, AttendanceDatabase.YearBapt, 2131755452);
                    tableBuilder.addColumn(3.0F, "GroupDesc", 2131755714);
                    tableBuilder.addColumn(3.2F, "Pioneer", 2131755710);
                    tableBuilder.addColumn(2.0F, "PhoneMobile", 2131755612);
                    tableBuilder.addColumn(2.0F, "PhoneHome", 2131755611);
                    tableBuilder.addColumn(2.0F, "PhoneWork", 2131755614);
                    tableBuilder.addColumn(3.7F, "Email", 2131755758);
                    tableBuilder.addColumn(4.0F, "EmergencyName", 2131755547);
                    tableBuilder.addColumn(5.0F, "Street", 2131755382);
                    tableBuilder.addColumn(3.0F, "City", 2131755209);
                    tableBuilder.addColumn(4.0F, "Notes", 2131755329);
                    break;
            }
            // The file name is filterColumn, title and tag joined with underscores by joinParts.
            fileName = StringUtils.joinParts(filterColumn, "_", StringUtils.joinParts(title, "_", (String) tableBuilder.tag));
            return AppUtils.writeCursorToXlsx(activity, filterColumn, title, cursor, tableBuilder, rowBinder, fileName, folder);
        } catch (Exception error) {
            AppUtils.showActivityError(error, activity);
        } finally {
            attendance.flushAndClose();
        }
        return null;
    }

    /**
     * Exports the full publisher list with the list screen's saved grouping and sort order, using
     * the list menu id, group -2, item 0, the current date and list mode 1.
     */
    public static Uri createPublisherListUri(FragmentActivity activity, StorageFile folder) {
        SharedPreferences preferences = activity.getSharedPreferences(
            PublisherListActivity.getPreferenceName(1), 0);
        // Grouping defaults to true when nothing has been saved.
        boolean groupBy = preferences.getBoolean("GroupBy", true);
        String sortOrder = PublisherListActivity.getSortOrder(activity, preferences);
        String tag = PublisherListActivity.resolveTitle(activity, activity.getString(2131755713), 0);
        Uri result = createContactsUri(R.id.list, activity, tag, null, null, sortOrder, -2L, 0, SecretaryUtils.getCurrentDate(), groupBy, 0, 1, folder);
        return result;
    }

    /**
     * Reports 10, 12, 18 and 19 always give true. Reports 13 to 17 give true only when date falls
     * in a month before today's, for example month 2 of this year when today is in month 5. Any
     * other value gives false.
     */
    public static boolean isCurrentPeriod(int report, DateValue date) {
        switch (report) {
            case 10:
            case 12:
            case 18:
            case 19:
                break;
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                DateValue today = StringUtils.today();
                return date.year < today.year || date.year == today.year && date.month < today.month;
            default:
                return false;
        }
        return true;
    }

    public static boolean isGroupedMode(int item, int listMode, boolean groupBy) {
        // Grouping is on when groupBy asks for it, for items 10, 60 or 61, or in list mode 4
        // whatever groupBy says.
        return groupBy || item == 10 || item == 60 || item == 61 || listMode == 4;
    }

    @Override
    public void readExtras(Bundle savedInstanceState) {
        // Reads the keys writeExtras stores; Bundle getters return false or 0 for a missing key.
        groupBy = savedInstanceState.getBoolean("GroupBy");
        item = savedInstanceState.getInt("Item");
        filter = savedInstanceState.getInt("Filter");
        date = new DateValue(savedInstanceState);
        // ListMode is saved as an ordinal through EnumCodes and mapped back here.
        listMode = ListModeMapper.fromValue(savedInstanceState.getInt("ListMode"));
    }

    @Override
    public void onDataReady() {
        // Builds the adapter from the restored state and sets it, then starts the loader with the
        // current state bundle.
        listAdapter = createAdapter();
        setAdapter(listAdapter);
        startLoader(getStateBundle());
    }

    @Override
    public void writeExtras(Bundle outState) {
        outState.putBoolean("GroupBy", groupBy);
        outState.putInt("Item", item);
        outState.putInt("Filter", filter);
        outState.putInt("Item", item);
        date.writeTo(outState);
        outState.putInt("ListMode", app.util.EnumCodes.ordinal(listMode));
    }

    /**
     * Column names and view ids are added in matching pairs, so entry i of columns binds to entry
     * i of views; IdContact is always the first pair.
     */
    public app.database.ListAdapterBase createAdapter() {
        ArrayList<String> columns = new ArrayList<>();
        ArrayList<Integer> views = new ArrayList<>();
        columns.add("IdContact");
        views.add(2131296568);
        int layout;
        // Mode 3 shows name, mobile phone and email, and mode 4 name and email; otherwise a month
        // report row when isCurrentPeriod holds, or else the member row.
        if (listMode == 3) {
            columns.add("FullName");
            views.add(2131296722);
            columns.add("PhoneMobile");
            views.add(2131296751);
            columns.add("Email");
            views.add(2131296718);
            layout = 2131492982;
        } else if (listMode == 4) {
            columns.add("FullName");
            views.add(2131296722);
            columns.add("Email");
            views.add(2131296718);
            layout = 2131492983;
        } else if (isCurrentPeriod(item, date)) {
            columns.add("FullName");
            views.add(2131296722);
            columns.add("Hours");
            views.add(2131296775);
            columns.add("HoursLDC");
            views.add(2131296773);
            columns.add("TSHours");
            views.add(2131296774);
            columns.add("Minutes");
            views.add(2131296703);
            columns.add("Miles");
            views.add(2131296740);
            columns.add("Placements");
            views.add(2131296756);
            columns.add("Video");
            views.add(2131296780);
            columns.add("ReturnVisits");
            views.add(2131296767);
            columns.add("BibleStudies");
            views.add(2131296696);
            columns.add("BibleStudies2");
            views.add(2131296697);
            columns.add("PioneerReport");
            views.add(2131296753);
            columns.add("PioneerApp");
            views.add(2131296796);
            columns.add("OtherCongregation");
            views.add(2131296749);
            columns.add("Notes");
            views.add(2131296747);
            layout = 2131492981;
        } else {
            // FullName, FullName3, Favorite, YearBirth, YearBapt, PioneerApp
            columns.add("FullName");
            views.add(2131296722);
            // A boolean resource picks FullName3 or FullName for the second slot; both bind to the
            // same view id as the first.
            columns.add(errorContext.getResources().getBoolean(2131034121) ? "FullName3" : "FullName");
            views.add(2131296722);
            columns.add("Favorite");
            views.add(2131296269);
            columns.add(AttendanceDatabase.YearBirth);
            views.add(2131296698);
            columns.add(AttendanceDatabase.YearBapt);
            views.add(2131296695);
            columns.add("PioneerApp");
            views.add(2131296796);
            // ReportLast is added unless groupId is -3; applyFilter rebuilds the adapter when
            // groupId moves to or from that value.
            if (groupId != -3L) {
                columns.add("ReportLast");
                views.add(2131296728);
            }
            layout = 2131492980;
        }

        app.database.ListAdapterBase listAdapter;
        // Grouped mode appends GroupDesc and builds ReportAdapter from arrays with an extra
        // layout; otherwise CursorListAdapter takes the lists and indexKey.
        if (isGroupedMode(item, listMode, groupBy)) {
            columns.add("GroupDesc");
            views.add(2131296726);
            String[] columnsArray = columns.toArray(new String[0]);
            int[] viewsArray = app.database.ListAdapterBase.toIntArray(views);
            listAdapter = new app.database.ReportAdapter(errorContext, layout, 2131492947, columnsArray, viewsArray);
        } else {
            listAdapter = new app.database.CursorListAdapter(errorContext, layout, columns, views, indexKey);
        }

        // READ_CONTACTS is checked once here and passed to whichever binder is chosen.
        boolean contactsPermission = app.common.util.AppUtils.hasPermission(errorContext, "android.permission.READ_CONTACTS");
        // Binder choice follows the layout choice: contact binder with 0 for modes 3 and 4, month
        // report binder for current-period reports, contact binder with 1 otherwise.
        if (listMode == 3 || listMode == 4) {
            listAdapter.binder = new ContactRowBinder(this, contactsPermission, 0);
        } else {
            if (isCurrentPeriod(item, date)) {
                // Distance is shown only when the preference equals 1, whereas createReportUri
                // adds its column for any nonzero value.
                boolean prefDistance = GeneralPreference.getPrefDistance(errorContext) == 1;
                String bibleStudyTitle = GeneralPreference.getBibleStudy2Title(errorContext);
                listAdapter.binder = new MonthReportRowBinder(this, contactsPermission, prefDistance, bibleStudyTitle);
            } else {
                listAdapter.binder = new ContactRowBinder(this, contactsPermission, 1);
            }
        }
        return listAdapter;
    }

    @Override
    public app.loader.AsyncLoader onCreateLoader(int id, Bundle arguments) {
        // Every loader id gets a ContactLoader built from the given arguments.
        app.loader.AsyncLoader loader = new ContactLoader(errorContext, arguments);
        return loader;
    }

    /**
     * Reloads with a new report item, group, date and grouping; the list is cleared and the
     * adapter rebuilt only when the change alters the row layout or grouping.
     */
    public void applyFilter(int item, long groupId, DateValue date, boolean groupBy) {
        // Worked out before the fields are overwritten. A change in groupBy, in isCurrentPeriod,
        // in isGroupedMode or in whether groupId is -3 alters the adapter. Example: item 10 to
        // item 11 flips isCurrentPeriod from true to false, so the list restarts.
        boolean restartLoader = this.groupBy != groupBy || (isCurrentPeriod(this.item, this.date) ^ isCurrentPeriod(item, date));
        // listMode is the same on both sides, so only item and groupBy can change the grouped-mode
        // result.
        restartLoader |= isGroupedMode(this.item, this.listMode, this.groupBy) ^ isGroupedMode(item, this.listMode, groupBy) ||
            (this.groupId == -3L) ^ (groupId == -3L);

        this.groupId = groupId;
        this.item = item;
        this.groupBy = groupBy;
        this.date = date.copy();
        if (restartLoader) {
            // Drops the old cursor, selections and empty view so nothing from the old layout shows
            // while reloading.
            if (cursorAdapter != null) {
                cursorAdapter.swapCursor(null);
            }
            listView.clearChoices();
            emptyView.setVisibility(View.GONE);
        }
        // clearCache also builds and sets an adapter for the new state.
        if (restartLoader) clearCache();

        // The bundle is taken after the fields change, so the reload uses the new values.
        Bundle arguments = getStateBundle();
        reloadWithSort(arguments);
    }

    public void setSearch(
        String sortOrder, String indexKey, long groupId, int reportType, boolean groupBy, DateValue date, int filter) {
        // this.sortOrder must be non-null here; a null argument compares unequal and replaces it.
        // A new sort order also replaces indexKey and passes it to the adapter.
        if (!this.sortOrder.equals(sortOrder)) {
            this.sortOrder = sortOrder;
            this.indexKey = indexKey;
            SearchListener listener = listAdapter;
            if (listener != null) listener.onQueryChanged(indexKey);
        }
        this.filter = filter;
        // filter is stored before applyFilter, so the state bundle taken there already holds it.
        applyFilter(reportType, groupId, date, groupBy);
    }

    /**
     * Empties the thumbnail badge keys and memory cache, sets its size to 0, then builds and sets
     * a fresh adapter.
     */
    public void clearCache() {
        app.database.ThumbnailLoader loader = cache;
        loader.badgeKeys.clear();
        BitmapMemoryCache memoryCache = loader.memoryCache;
        try {
            memoryCache.entries.clear();
            memoryCache.size = 0L;
        } catch (NullPointerException error) {
            AppUtils.logError(error);
        }
        setAdapter(listAdapter = createAdapter());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fastScroll = true;
        // cache is created here, before clearCache or onDestroy can use it.
        cache = new app.database.ThumbnailLoader(errorContext);
        // Modes 1 and 5 keep the base empty text; other modes set their own resource.
        if (listMode != 1 && listMode != 5) {
            defaultEmptyText = 2131755122;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases cached thumbnails the same way clearCache does, without building a new adapter.
        app.database.ThumbnailLoader loader = cache;
        loader.badgeKeys.clear();
        BitmapMemoryCache memoryCache = loader.memoryCache;
        try {
            memoryCache.entries.clear();
            memoryCache.size = 0L;
        } catch (NullPointerException error) {
            AppUtils.logError(error);
        }
    }
}
