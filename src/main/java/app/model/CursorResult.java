package app.model;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * The cursor of a grouped list, with the number of its summary rows (the rows with a negative
 * _id), which the list's count leaves out. Counting runs the query on the loader thread.
 */
public final class CursorResult extends CursorWrapper {
    public final int extraRowCount;

    public CursorResult(Cursor cursor) {
        super(cursor);
        int extra = 0;
        int idColumn = cursor.getColumnIndex("_id");
        if (idColumn != -1 && cursor.moveToFirst()) {
            do {
                if (cursor.getLong(idColumn) < 0) {
                    extra++;
                }
            } while (cursor.moveToNext());
        }
        cursor.moveToPosition(-1);
        extraRowCount = extra;
    }
}
