package app.runner;

import android.app.Activity;
import android.database.Cursor;

import java.util.ArrayList;

import spreadsheet.ColumnDef;

/**
 * Which cursor columns an exported table shows, in order, with their header texts and widths, and
 * the table's title; AppUtils.fillSheet writes the table from it. A column the cursor lacks is
 * left out.
 */
public final class ReportTableBuilder {
    public final ArrayList<ColumnDef> columns = new ArrayList<>();
    public final Activity activity;
    public final Cursor cursor;
    public String title;
    public String tag;
    public boolean showHeader;
    public boolean skipHeader;
    public int startColumn;

    public ReportTableBuilder(Activity activity, Cursor cursor) {
        this.activity = activity;
        this.cursor = cursor;
    }

    /** A column headed by a string resource. */
    public void addColumn(float width, String column, int titleRes) {
        addTitledColumn(column, activity.getString(titleRes), width);
    }

    public void addTitledColumn(String column, String title, float width) {
        int index = cursor == null ? -1 : cursor.getColumnIndex(column);
        if (index >= 0) {
            columns.add(new ColumnDef(index, title, width));
        }
    }

    public void addColumnWithTitle(String column, String title, float width) {
        addTitledColumn(column, title, width);
    }

    public void addTextColumn(String column, String title, float width) {
        addTitledColumn(column, title, width);
    }
}
