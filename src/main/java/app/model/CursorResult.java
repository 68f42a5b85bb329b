package app.model;

import android.database.Cursor;
import android.database.CursorWrapper;

import app.database.ReportAdapter;

/**
 * The cursor of a grouped list, with the number of its section rows (_id 0 and a GroupDesc, as
 * ReportAdapter.isSection sees them), which the list's count leaves out. Counting runs the query on the loader thread.
 */
public final class CursorResult extends CursorWrapper {
    public final int extraRowCount;

    public CursorResult(Cursor cursor) {
        super(cursor);
        int extra = 0;
        if (cursor.moveToFirst()) {
            do {
                if (ReportAdapter.isSection(cursor)) {
                    extra++;
                }
            } while (cursor.moveToNext());
        }
        cursor.moveToPosition(-1);
        extraRowCount = extra;
    }
}
