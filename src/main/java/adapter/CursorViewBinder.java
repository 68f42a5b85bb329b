package adapter;

import android.database.Cursor;
import android.view.View;

/**
 * Binds one column of a cursor row to a view of a list row; returns true when it did, so that the
 * adapter's default binding is skipped.
 */
public interface CursorViewBinder {

    boolean setViewValue(View view, Cursor cursor, int columnIndex);
}
