/*
 * Formats the monthly attendance sheet through the worksheet's formatter callbacks. Each
 * formatCustom call records the first row it sees and the worksheet column of the cursor column it
 * is given, and writes the Month value as text. formatTotal then runs on the total row and uses
 * those recorded positions to write SUM formulas over the data rows and rounded averages from the
 * totals in that same row, so formatCustom must have run before any totals appear. Header cells
 * are left as the sheet writes them.
 */
package app.report;

import android.database.Cursor;

import java.util.HashMap;

import app.attendance.StringUtils;
import spreadsheet.Cell;
import spreadsheet.CellFormatter;
import spreadsheet.CellRef;
import spreadsheet.Row;
import spreadsheet.Worksheet;

/**
 * Writes the monthly attendance table: the Month column as the month's name and year, and under
 * the table the total meetings and attendance of each meeting with the average attendance.
 */
public final class WeekRowHandler implements CellFormatter {
    public final ReportLoadTask owner;
    public final boolean attendance2Enabled;
    /**
     * Maps a cursor column name to its worksheet column index; a later call for the same name
     * overwrites the earlier entry.
     */
    private final HashMap<String, Integer> columns = new HashMap<>();
    /**
     * Stays -1 until the first formatCustom call, then holds that row's number as the top of every
     * SUM range.
     */
    private int firstRow = -1;

    public WeekRowHandler(ReportLoadTask owner, boolean attendance2Enabled) {
        this.owner = owner;
        this.attendance2Enabled = attendance2Enabled;
    }

    @Override
    public void formatHeader(Worksheet sheet, Cursor cursor, int index, Cell cell, Row row) {
    }

    @Override
    public boolean formatCustom(Worksheet sheet, Cursor cursor, int index, int column, Row row) {
        if (firstRow < 0) firstRow = row.number;
        String name = cursor.getColumnName(index);
        columns.put(name, column);
        if (name.equals("Month")) {
            int yearIndex = cursor.getColumnIndex("Year");
            // When the cursor has no Year column, the year of the loader's period is used.
            int year = yearIndex >= 0 ? cursor.getInt(yearIndex) : owner.period.year;
            row.setText(column, StringUtils.formatMonth(cursor.getInt(index), year, owner.activity));
            // Returning true tells the sheet this cell is already written; false lets it write the
            // value itself.
            return true;
        }
        return false;
    }

    @Override
    public void formatTotal(Worksheet sheet, Cursor cursor, int index, int column, Row row) {
        // Nothing is written without data rows, or when the total row is not below the first data
        // row (firstRow 3 with total row 3 gives no totals).
        if (firstRow < 0 || row.number <= firstRow) return;
        String name = cursor.getColumnName(index);
        // The data rows end at the row just above the totals.
        int last = row.number - 1;
        if (name.startsWith("Meetings") || name.startsWith("Attendance")) {
            String col = CellRef.columnName(column);
            // For column C, firstRow 3 and total row 15, this gives SUM(C3:C14).
            row.setFormula(column, "SUM(" + col + firstRow + ":" + col + last + ")");
        } else if (name.startsWith("Average")) {
            // Average2MidWeek divides Attendance2MidWeek by MeetingsMidWeek, and so on.
            boolean second = name.startsWith("Average2");
            // Strips the 8-character "Average2" or 7-character "Average" prefix, so
            // "AverageMidWeek" becomes "MidWeek".
            String meeting = name.substring(second ? 8 : 7);
            Integer attendance = columns.get((second ? "Attendance2" : "Attendance") + meeting);
            Integer meetings = columns.get("Meetings" + meeting);
            if (attendance == null || meetings == null) return;
            String a = CellRef.columnName(attendance) + row.number;
            String m = CellRef.columnName(meetings) + row.number;
            // With meetings in C15 and attendance in D15 this gives IF(C15=0,0,ROUND(D15/C15,0)),
            // so a month range with no meetings shows 0 instead of a division error.
            row.setFormula(column, "IF(" + m + "=0,0,ROUND(" + a + "/" + m + ",0))");
        }
    }
}
