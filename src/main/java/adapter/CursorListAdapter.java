package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

/**
 * List adapter that binds the columns of a cursor to the views of a row layout; a binder, then a
 * formatter, may bind a value first. The cursor shown is kept in {@link #cursor}.
 */
public class CursorListAdapter extends SimpleCursorAdapter implements SimpleCursorAdapter.ViewBinder {
    public Cursor cursor;
    /** Row layout of the drop-down list, 0 for the row layout. */
    public int dropDownLayout;
    public CursorViewBinder binder;
    public CursorViewBinder formatter;

    public CursorListAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
        super(context, layout, cursor, from, to, 0);
        this.cursor = cursor;
        setViewBinder(this);
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        return (binder != null && binder.setViewValue(view, cursor, columnIndex))
                || (formatter != null && formatter.setViewValue(view, cursor, columnIndex));
    }

    /** Shows the cursor and closes the one shown before. */
    public void setCursor(Cursor cursor) {
        changeCursor(cursor);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        this.cursor = newCursor;
        return super.swapCursor(newCursor);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        if (dropDownLayout == 0) {
            return super.newDropDownView(context, cursor, parent);
        }
        return LayoutInflater.from(context).inflate(dropDownLayout, parent, false);
    }
}
