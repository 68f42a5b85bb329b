/*
 * Runs when the entry dialog's OK button is pressed: it reads the text field, then calls the
 * ConfirmAction's add callback when isNew, or its edit callback with the stored record id
 * otherwise.
 */
package model;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import app.model.ConfirmAction;

/** The OK button of the entry dialog: adds the typed name as a new record or renames the record. */
public final class EntryConfirmListener implements DialogInterface.OnClickListener {

    private final TextView edit;
    private final boolean isNew;
    private final ConfirmAction clicker;
    private final View messageView;
    private final long id;
    private final Activity activity;

    public EntryConfirmListener(TextView edit, boolean isNew, ConfirmAction clicker, View messageView, long id, Activity activity) {
        this.edit = edit;
        this.isNew = isNew;
        this.clicker = clicker;
        this.messageView = messageView;
        this.id = id;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Read at click time, so it holds the final typed text, passed untrimmed and possibly
        // empty.
        String name = edit.getText().toString();
        try {
            if (isNew) {
                clicker.onNewGroup(name, messageView);
            } else {
                clicker.onEditGroup(id, name, messageView);
            }
        } catch (Exception e) {
            // A failing callback is reported on the activity, so the exception never leaves
            // onClick.
            app.error.AppUtils.showActivityError(e, activity);
        }
    }
}
