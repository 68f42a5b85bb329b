package app.format;

import android.database.Cursor;

import spreadsheet.Cell;
import spreadsheet.CellFormatter;
import spreadsheet.Row;
import spreadsheet.Worksheet;

/**
 * The publisher sheet that is read back by the import: the yes/no columns (pioneer type,
 * privileges, flags) are written as numbers and left empty when 0, so that only what is set
 * shows. mode is the sheet's export mode (22, the import sheets).
 */
public final class ExportValueFormatter implements CellFormatter {

    private static final String[] FLAGS = {"Pioneer", "Servant", "Elder", "Anointed", "disfellowshipped", "Disabled"};
    public final int mode;

    public ExportValueFormatter(int mode) {
        this.mode = mode;
    }

    @Override
    public void formatHeader(Worksheet sheet, Cursor cursor, int index, Cell cell, Row row) {
    }

    @Override
    public boolean formatCustom(Worksheet sheet, Cursor cursor, int index, int column, Row row) {
        String name = cursor.getColumnName(index);
        for (String flag : FLAGS) {
            if (flag.equals(name)) {
                if (!cursor.isNull(index) && cursor.getInt(index) != 0) {
                    row.setInt(column, cursor.getInt(index));
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void formatTotal(Worksheet sheet, Cursor cursor, int index, int column, Row row) {
    }
}
