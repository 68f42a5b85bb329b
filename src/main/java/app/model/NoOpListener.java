package app.model;

import android.database.Cursor;
import android.view.ContextMenu;
import android.view.View;

/**
 * The {@link SelectionCallbacks} of a list fragment with no host: does nothing.
 */
public final class NoOpListener implements SelectionCallbacks {
    @Override
    public void onItemSelected(Cursor cursor, View view) {
    }

    @Override
    public void onCreateItemMenu(ContextMenu menu, ContextMenu.ContextMenuInfo info) {
    }
}
