package app.listener;

import android.content.Context;
import android.database.Cursor;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import app.model.DateValue;
import spreadsheet.Cell;
import spreadsheet.CellFormatter;
import spreadsheet.Row;
import spreadsheet.Worksheet;

/**
 * Whole numbers, for two uses. On a chart (context, showZero) each value is drawn as a whole
 * number, a zero only when showZero is set. In the report sheet that is read back by the import
 * (date, bibleStudies2) the Year and Month columns stay plain numbers instead of dates, and the
 * second Bible-study column is left empty while that count is off.
 */
public final class IntegerValueFormatter implements IValueFormatter, CellFormatter {

    public final Context context;
    public final boolean showZero;
    public final DateValue date;
    public final boolean bibleStudies2;

    public IntegerValueFormatter(Context context, boolean showZero) {
        this.context = context;
        this.showZero = showZero;
        this.date = null;
        this.bibleStudies2 = true;
    }

    public IntegerValueFormatter(DateValue date, boolean bibleStudies2) {
        this.context = null;
        this.showZero = true;
        this.date = date;
        this.bibleStudies2 = bibleStudies2;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        int rounded = Math.round(value);
        return rounded == 0 && !showZero ? "" : String.valueOf(rounded);
    }

    @Override
    public void formatHeader(Worksheet sheet, Cursor cursor, int index, Cell cell, Row row) {
    }

    @Override
    public boolean formatCustom(Worksheet sheet, Cursor cursor, int index, int column, Row row) {
        String name = cursor.getColumnName(index);
        if (name.equals("Year") || name.equals("Month")) {
            row.setInt(column, cursor.getInt(index));
            return true;
        }
        // nothing is written in the second Bible-study column while it is off
        return name.equals("BibleStudies2") && !bibleStudies2;
    }

    @Override
    public void formatTotal(Worksheet sheet, Cursor cursor, int index, int column, Row row) {
    }
}
