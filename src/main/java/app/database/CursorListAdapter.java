/*
 * Binds person rows from a cursor and gives fast-scroll sections from an AlphabetIndexer over the
 * index column. The indexer is rebuilt whenever the cursor or the index column changes. While
 * there is no indexer, the section methods return an empty array or 0.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

import java.util.ArrayList;

/**
 * The flat person list: rows bound column by column, with an A-Z fast-scroll index on the
 * indexKey column (none without one).
 */
public final class CursorListAdapter extends ListAdapterBase implements SectionIndexer {

    /**
     * Each character is one section, and the leading space is section 0, ahead of A.
     */
    private static final String ALPHABET = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private AlphabetIndexer indexer;

    public CursorListAdapter(Context context, int layout, ArrayList<String> columns, ArrayList<Integer> views,
                             String indexKey) {
        super(context, layout, columns.toArray(new String[0]), toIntArray(views), indexKey);
    }

    /**
     * Starts from scratch each time: a null cursor, a null or empty key, or a key that is not a
     * column of the cursor leaves no indexer.
     */
    private void buildIndexer(Cursor cursor) {
        indexer = null;
        if (cursor != null && indexKey != null && !indexKey.isEmpty()) {
            int column = cursor.getColumnIndex(indexKey);
            if (column >= 0) {
                indexer = new AlphabetIndexer(cursor, column, ALPHABET);
            }
        }
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = super.swapCursor(newCursor);
        // The indexer reads one particular cursor, so it has to be rebuilt on every swap, or
        // sections would point into the old rows.
        buildIndexer(newCursor);
        return old;
    }

    @Override
    public void onQueryChanged(String indexKey) {
        this.indexKey = indexKey;
        buildIndexer(getCursor());
        notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        return indexer != null ? indexer.getSections() : new Object[0];
    }

    @Override
    public int getPositionForSection(int section) {
        return indexer != null ? indexer.getPositionForSection(section) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return indexer != null ? indexer.getSectionForPosition(position) : 0;
    }
}
