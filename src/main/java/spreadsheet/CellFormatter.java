package spreadsheet;

import android.database.Cursor;

/**
 * Hooks of AppUtils.fillSheet while a cursor is written into a sheet: formatHeader for each
 * column header, formatCustom for each data cell (true = the cell was written here), formatTotal
 * for each cell of the row after the data.
 */
public interface CellFormatter {
    void formatHeader(Worksheet sheet, Cursor cursor, int index, Cell cell, Row row);

    boolean formatCustom(Worksheet sheet, Cursor cursor, int index, int column, Row row);

    void formatTotal(Worksheet sheet, Cursor cursor, int index, int column, Row row);
}
