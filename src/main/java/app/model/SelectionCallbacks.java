package app.model;

import android.database.Cursor;
import android.view.ContextMenu;
import android.view.View;

/**
 * The host of a {@link CursorListFragment}: told of the row picked and asked for its context menu.
 */
public interface SelectionCallbacks {
    void onItemSelected(Cursor cursor, View view);

    void onCreateItemMenu(ContextMenu menu, ContextMenu.ContextMenuInfo info);
}
