package sections;

import android.app.Activity;
import android.database.Cursor;

import spreadsheet.Cell;
import spreadsheet.CellFormatter;
import spreadsheet.CellRef;
import spreadsheet.Row;
import spreadsheet.Worksheet;

import app.error.AppUtils;

/**
 * Writes the cells of one publisher's report table that are not plain values: Hours with the
 * Minutes folded in as a fraction of an hour, PioneerReport as a mark, and under the table the sum
 * of each count column. The subclasses name the count columns of the old and the new report form.
 */
public abstract class ReportSection implements CellFormatter {
    public final Activity activity;
    private int firstRow = -1;

    protected ReportSection(Activity activity) {
        this.activity = activity;
    }

    /** The columns whose values are summed in the total row. */
    protected abstract String[] summedColumns();

    @Override
    public void formatHeader(Worksheet sheet, Cursor cursor, int index, Cell cell, Row row) {
    }

    @Override
    public boolean formatCustom(Worksheet sheet, Cursor cursor, int index, int column, Row row) {
        if (firstRow < 0) firstRow = row.number;
        String name = cursor.getColumnName(index);
        if (name.equals("Hours")) {
            int minutesIndex = cursor.getColumnIndex("Minutes");
            if (!cursor.isNull(index) || (minutesIndex >= 0 && !cursor.isNull(minutesIndex))) {
                int total = cursor.getInt(index) * 60 + (minutesIndex >= 0 ? cursor.getInt(minutesIndex) : 0);
                row.setNumber(column, total % 60 == 0 ? total / 60 : AppUtils.roundTo(total / 60f, 2));
            }
            return true;
        }
        if (name.equals("PioneerReport")) {
            // -1 is a month without a report, 0 a publisher's report; above 0 the pioneer box.
            if (!cursor.isNull(index) && cursor.getInt(index) > 0) row.setText(column, "X");
            return true;
        }
        return false;
    }

    @Override
    public void formatTotal(Worksheet sheet, Cursor cursor, int index, int column, Row row) {
        if (firstRow < 0 || row.number <= firstRow) return;
        String name = cursor.getColumnName(index);
        for (String summed : summedColumns()) {
            if (summed.equals(name)) {
                String col = CellRef.columnName(column);
                row.setFormula(column, "SUM(" + col + firstRow + ":" + col + (row.number - 1) + ")");
                return;
            }
        }
    }
}
