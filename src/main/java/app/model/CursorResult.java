package app.model;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * The cursor of a grouped list, with the number of its section rows (_id 0 and a GroupDesc, as
 * ReportAdapter.isSection sees them), which the list's count leaves out. Counting runs the query on the loader thread.
 */
public final class CursorResult extends CursorWrapper {
    public final int extraRowCount;

    public CursorResult(Cursor cursor) {
        super(cursor);
        int extra = 0;
        int idColumn = cursor.getColumnIndex("_id");
        int groupColumn = cursor.getColumnIndex("GroupDesc");
        if (idColumn != -1 && cursor.moveToFirst()) {
            do {
                if (!cursor.isNull(idColumn) && cursor.getLong(idColumn) == 0L
                        && (groupColumn < 0 || !cursor.isNull(groupColumn))) {
                    extra++;
                }
            } while (cursor.moveToNext());
        }
        cursor.moveToPosition(-1);
        extraRowCount = extra;
    }
}
