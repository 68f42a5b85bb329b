package model;

import android.app.Dialog;
import android.view.View;

import app.model.ConfirmAction;
import app.model.GroupListCallback;

/**
 * The icon button of the entry dialog of a group: opens the publisher picker for the group. A
 * saved group's dialog closes, as the picked publishers go to that group; a new group's dialog
 * stays open, as they wait for the group to be added.
 */
public final class EntryIconListener implements View.OnClickListener {

    private final ConfirmAction clicker;
    private final long id;
    private final boolean isNew;
    private final Dialog dialog;

    public EntryIconListener(ConfirmAction clicker, long id, boolean isNew, Dialog dialog) {
        this.clicker = clicker;
        this.id = id;
        this.isNew = isNew;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (!isNew) {
            dialog.dismiss();
        }
        ((GroupListCallback) clicker).onSearchClick(id);
    }
}
