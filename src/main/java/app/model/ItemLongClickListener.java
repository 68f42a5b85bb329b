/*
 * Passes the position of a long-pressed drawer row to the fragment's selectItem, just as a row
 * click does.
 */
package app.model;

import android.view.View;
import android.widget.AdapterView;

import com.service.common.NavigationDrawerFragment;

/**
 * Long press on a drawer entry: selects it like a click.
 */
public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final NavigationDrawerFragment fragment;

    public ItemLongClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.selectItem(position);
        // True marks the long press as handled, so no ordinary click follows it.
        return true;
    }
}
