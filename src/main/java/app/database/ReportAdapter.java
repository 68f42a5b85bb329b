package app.database;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list with section rows: a row whose "_id" is 0 (and, when the cursor has one, whose GroupDesc
 * is set) is a section title (a group, or a service year of reports) drawn with sectionLayout;
 * the other rows use the row layout. Both are bound through the same columns.
 */
public final class ReportAdapter extends ListAdapterBase {

    public final int sectionLayout;

    public ReportAdapter(Context context, int layout, int sectionLayout, String[] from, int[] to) {
        super(context, layout, from, to, null);
        this.sectionLayout = sectionLayout;
    }

    public static boolean isSection(Cursor cursor) {
        int id = cursor.getColumnIndex("_id");
        if (id < 0 || cursor.isNull(id) || cursor.getLong(id) != 0L) {
            return false;
        }
        int group = cursor.getColumnIndex("GroupDesc");
        return group < 0 || !cursor.isNull(group);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        return cursor != null && cursor.moveToPosition(position) && isSection(cursor) ? 1 : 0;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        if (isSection(cursor)) {
            return LayoutInflater.from(context).inflate(sectionLayout, parent, false);
        }
        return super.newView(context, cursor, parent);
    }
}
