/*
 * Presents a list of MonthData as a read-only cursor. The cursor position selects the month, and
 * each typed getter reads its cell through value, which maps the column index to the year, the
 * month or one of five totals of that month's midweek or weekend meetings. getLong, getFloat and
 * getDouble widen the result of getInt.
 */
package app.report;

import android.database.AbstractCursor;

import java.util.ArrayList;

import app.markup.MarkupWriter;

/**
 * A read-only cursor over monthly attendance: one row per month with, for the midweek and the
 * weekend meeting, the number of meetings, the attendance sum and its average (and the same for
 * the second attendance count).
 */
public final class MonthlyAttendanceCursor extends AbstractCursor {
    /**
     * The order must stay as it is, because value derives each column from its index: the midweek
     * totals sit at 3–7 and the weekend totals at 8–12.
     */
    private static final String[] COLUMNS = {"_id", "Year", "Month",
            "MeetingsMidWeek", "AttendanceMidWeek", "AverageMidWeek", "Attendance2MidWeek", "Average2MidWeek",
            "MeetingsWeekEnd", "AttendanceWeekEnd", "AverageWeekEnd", "Attendance2WeekEnd", "Average2WeekEnd"};

    private final ArrayList<MonthData> months;

    public MonthlyAttendanceCursor(ArrayList<MonthData> months) {
        this.months = months;
    }

    @Override
    public int getCount() {
        return months.size();
    }

    @Override
    public String[] getColumnNames() {
        return COLUMNS;
    }

    private Integer value(int column) {
        MonthData month = months.get(getPosition());
        if (column < 3) {
            // Columns 0–2 are _id (the row position), Year and Month.
            return column == 0 ? getPosition() : column == 1 ? month.date.year : month.date.month;
        }
        MarkupWriter totals = column < 8 ? month.attendance : month.attendance2;
        // For column 9 (AttendanceWeekEnd): 9 is not below 8, so the weekend totals are used, and
        // (9 − 3) % 5 = 1 picks their target sum.
        switch ((column - 3) % 5) {
            case 0:
                return totals.depth;
            case 1:
                return totals.sumTargetValues();
            case 2:
                return totals.scaledTargetSum();
            case 3:
                return totals.sumStateValues();
            default:
                return totals.scaledStateSum();
        }
    }

    @Override
    public String getString(int column) {
        // A null from value stays null here, while the numeric getters turn it into 0.
        Integer v = value(column);
        return v == null ? null : String.valueOf(v);
    }

    @Override
    public short getShort(int column) {
        Integer v = value(column);
        return v == null ? 0 : v.shortValue();
    }

    @Override
    public int getInt(int column) {
        Integer v = value(column);
        return v == null ? 0 : v;
    }

    @Override
    public long getLong(int column) {
        return getInt(column);
    }

    @Override
    public float getFloat(int column) {
        return getInt(column);
    }

    @Override
    public double getDouble(int column) {
        return getInt(column);
    }

    @Override
    public boolean isNull(int column) {
        return value(column) == null;
    }
}
