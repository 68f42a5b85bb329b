package app.database;

import android.content.Context;

import adapter.CursorListAdapter;

import java.util.List;

/**
 * Base of the person-list adapters: a CursorListAdapter that knows the column the list is indexed
 * by (indexKey, for fast scrolling and sections).
 */
public abstract class ListAdapterBase extends CursorListAdapter implements SearchListener {

    public String indexKey;

    public ListAdapterBase(Context context, int layout, String[] from, int[] to, String indexKey) {
        super(context, layout, null, from, to);
        this.indexKey = indexKey;
    }

    public static int[] toIntArray(List<Integer> values) {
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    @Override
    public void onQueryChanged(String indexKey) {
        this.indexKey = indexKey;
        notifyDataSetChanged();
    }
}
