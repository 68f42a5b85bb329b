/*
 * Shows a group attendance report as a list backed by a cursor, and provides static helpers that
 * write matching rows to a spreadsheet. The filter, date value, display option and sort order are
 * restored from a Bundle in readExtras and saved back in writeExtras. onDataReady installs the
 * adapter for the current option and then starts a GroupReportLoader with the state bundle. Option
 * 1 lists one row per meeting; any other option lists monthly midweek and weekend totals and
 * averages. The static methods add SUM formulas, zero-guarded averages, header labels and a
 * variation block to Worksheet rows.
 */
package app.report;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;

import adapter.CursorListAdapter;
import app.attendance.CallbackAdapter;
import app.attendance.StringUtils;
import app.attendance.SwitchingDelegate;
import util.AppUtils;
import app.database.AttendanceFilter;
import app.database.ReportAdapter;
import app.loader.AsyncLoader;
import app.model.CursorListFragment;
import app.model.DateValue;
import app.range.PlaceResult;
import com.service.secretary.R;
import com.service.secretary.preferences.GeneralPreference;
import spreadsheet.CellRef;
import spreadsheet.CellStyle;
import spreadsheet.Row;
import spreadsheet.Worksheet;
import app.common.util.CommonUtils;

public class GroupReportFragment extends CursorListFragment {
    /**
     * Sort direction, kept across state saves under the key "orderAsc".
     */
    public boolean orderAsc = false;
    public AttendanceFilter group;
    public DateValue options;
    /**
     * Display option: 1 selects the per-meeting layout, and any other value selects the monthly
     * layout.
     */
    public int option;

    @Override
    public final void readExtras(Bundle savedInstanceState) {
        this.group = new AttendanceFilter(savedInstanceState);
        this.options = new DateValue(savedInstanceState);
        this.option = savedInstanceState.getInt("Option");
        this.orderAsc = savedInstanceState.getBoolean("orderAsc");
    }


    @Override
    public final void onDataReady() {
        // The adapter depends on option, so readExtras must have run first.
        setAdapter(createAdapter());
        startLoader(getStateBundle());
    }

    @Override
    public final void writeExtras(Bundle savedInstanceState) {
        AttendanceFilter selectedGroup = this.group;
        savedInstanceState.putInt("idGroup", selectedGroup.id);
        savedInstanceState.putString("GroupDesc", selectedGroup.description);
        this.options.saveToBundle(savedInstanceState);
        savedInstanceState.putInt("Option", this.option);
        savedInstanceState.putBoolean("orderAsc", this.orderAsc);
    }

    public final CursorListAdapter createAdapter() {
        CursorListAdapter adapter;

        // Each cursor column maps by position to the view id at the same index. The two arrays
        // must keep the same length and order.
        if (this.option == 1) {
            String[] str = new String[]{"Meeting", "Day", "DayofWeek", "Attendance", "Attendance2", "Notes"};
            int[] res = new int[]{R.id.txtMeetingDate, R.id.txtDay, R.id.txtDayofWeek, R.id.txtAttendance, R.id.txtAttendance2, R.id.txtNotes};
            adapter = new ReportAdapter(this.errorContext, R.layout.grdshareitem, R.layout.lblgrdshare, str, res);
            adapter.binder = new CallbackAdapter(this);
        } else {
            // Column names are built by adding a suffix, for example "Meetings" + "MidWeek" gives
            // "MeetingsMidWeek". The eleven names map by position to the eleven views below.
            String[] fromColumns2 = new String[]{"Month", "Meetings".concat("MidWeek"), "Attendance".concat("MidWeek"),
                    "Average".concat("MidWeek"), "Attendance2".concat("MidWeek"), "Average2".concat("MidWeek"),
                    "Meetings".concat("WeekEnd"), "Attendance".concat("WeekEnd"), "Average".concat("WeekEnd"),
                    "Attendance2".concat("WeekEnd"), "Average2".concat("WeekEnd")};
            int[] toViews2 = new int[]{R.id.column1, R.id.column2, R.id.column3, R.id.column4, R.id.column2Mw, R.id.column3Mw, R.id.column6, R.id.column7, R.id.column8, R.id.column6We, R.id.column7We};
            // The second attendance title comes from the preferences and is passed to
            // SwitchingDelegate to label the second attendance columns.
            String title2Text = GeneralPreference.getAttendance2Title(this.errorContext);
            adapter = new CursorListAdapter(this.errorContext, R.layout.grdcard, null, fromColumns2, toViews2);
            adapter.binder = new SwitchingDelegate(this, title2Text, 28, false);
        }
        return adapter;
    }

    @Override
    public final AsyncLoader onCreateLoader(int id, Bundle args) {
        return new GroupReportLoader(this.errorContext, args);
    }

    /**
     * Builds a date int from the row's Year, Month and Day columns. A monthly row with day 0, such
     * as 2024, 5, 0, becomes 2024, 5, 1 before StringUtils.dateToInt. Day 0 is kept only when the
     * year is 1870 or earlier.
     */
    public static int dateFromCursor(Cursor cursor) {
        int idxYear = cursor.getColumnIndex("Year".concat(""));
        int idxMonth = cursor.getColumnIndex("Month".concat(""));
        int idxDay = cursor.getColumnIndex("Day".concat(""));
        int yr = cursor.getInt(idxYear);
        int month = cursor.getInt(idxMonth);
        int day = cursor.getInt(idxDay);
        if (day == 0 && yr > 1870) day = 1;
        return StringUtils.dateToInt(yr, month, day);
    }

    /**
     * For each of the two rows, column 6 gets a SUM over columns 1 to 5 of that row. Column 7 then
     * divides what column 6 holds by a count reference over the same span. The IF(ref=0,1,ref)
     * guard makes a zero count divide by 1, so the cell shows the sum rather than a division
     * error. For example, a row with index 4 sums its own row-4 cells only.
     */
    public static void addSumRows(Row rowA, Row rowB, CellStyle values, CellStyle FormulaValues) {
        String startCell1 = CellRef.column(1) + rowA.index;
        String endCell1 = CellRef.column(5) + rowA.index;
        rowA.addFormula(6, "SUM(" + (endCell1 != null ? startCell1.concat(":").concat(endCell1) : startCell1) + ")").style = values;
        String refCount1 = new PlaceResult(1, rowA.index, 5, rowA.index).getReference();
        // Reads back the column-6 content just written and uses it as the numerator of the
        // average.
        String formula1 = rowA.getValue(6);
        rowA.addFormula(7, formula1.concat("/IF(").concat(refCount1).concat("=0,1,").concat(refCount1).concat(")")).style = FormulaValues;

        String startCell2 = CellRef.column(1) + rowB.index;
        String endCell2 = CellRef.column(5) + rowB.index;
        rowB.addFormula(6, "SUM(" + (endCell2 != null ? startCell2.concat(":").concat(endCell2) : startCell2) + ")").style = values;
        String refCount2 = new PlaceResult(1, rowB.index, 5, rowB.index).getReference();
        String formula2 = rowB.getValue(6);
        rowB.addFormula(7, formula2.concat("/IF(").concat(refCount2).concat("=0,1,").concat(refCount2).concat(")")).style = FormulaValues;
    }

    /**
     * Both rows get a fixed height of 15 and one word-wrapped label in column 0.
     */
    public static void addHeaderRows(Activity activity, Row shareRow, Row headerRow, CellStyle wordWrap) {
        shareRow.setHeight(15.0F);
        shareRow.addText(0, activity.getString(R.string.column2_Meeting)).style = wordWrap;

        headerRow.setHeight(15.0F);
        headerRow.addText(0, activity.getString(R.string.column3_Attendance)).style = wordWrap;
    }

    /**
     * Writes a variation row with totals, then inserts a new row directly below it with the
     * averages. For example, with columnNumber 3 and hasSecondary true, the label goes in column
     * 2, studies in 4, studentValue in 5, and blanks in 6 and 7. Without the secondary value, the
     * blanks land in 5 and 6.
     */
    public static void addDetailRows(Worksheet workSheet, int columnNumber, Row headerRow, Activity activity, CellStyle dataStyle, boolean hasSecondary, int studies, int studentValue, int divisor) {
        headerRow.addText(columnNumber - 1, activity.getString(R.string.sheet_column_variation)).style = workSheet.getHeaderStyle();
        headerRow.addNumber(columnNumber + 1, studies).style = workSheet.getHeaderStyle();

        final int endColumn = columnNumber + (hasSecondary ? 3 : 2);
        if (hasSecondary) {
            headerRow.addNumber(columnNumber + 2, studentValue).style = workSheet.getHeaderStyle();
        }
        for (int colIndex = endColumn; colIndex <= (endColumn + 1); colIndex++) {
            headerRow.addBlank(colIndex).style = workSheet.getHeaderStyle();
        }
        // The inserted row reuses the same label and value columns and holds each total divided by
        // divisor, rounded by CommonUtils.divideRounded.
        Row startHeader = workSheet.insertRow((headerRow.index + 1));
        startHeader.addText(columnNumber - 1, activity.getString(R.string.std_android_avgdiff)).style = dataStyle;
        startHeader.addNumber(columnNumber + 1, CommonUtils.divideRounded(studies, divisor)).style = dataStyle;
        if (hasSecondary) {
            startHeader.addNumber(columnNumber + 2, CommonUtils.divideRounded(studentValue, divisor)).style = dataStyle;
        }
    }
}
