package app.model;

import android.view.View;

/**
 * Handles the entry dialog of a named record such as a group (util.AppUtils.showEntryDialog and
 * showCursorPickerDialog): a new name, a changed name, or the record's removal.
 */
public interface ConfirmAction {

    /** Adds the record and returns its id (-1 when it failed). */
    long onNewGroup(String name, View anchor);

    /** Renames the record; a caller that only adds records changes nothing and answers false. */
    default boolean onEditGroup(long id, String name, View anchor) {
        return false;
    }

    /** Removes the record; a caller that only adds records removes nothing and answers false. */
    default boolean onDeleteGroup(long id) {
        return false;
    }
}
