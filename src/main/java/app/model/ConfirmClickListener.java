package app.model;

import android.content.DialogInterface;

/**
 * A button of the delete confirmation: kind 1 (OK) removes the record through the owner's
 * listener, kind 0 (Cancel) only closes the dialog.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final ResetDialogClickListener owner;
    public final int kind;

    public ConfirmClickListener(ResetDialogClickListener owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1 && owner.listener != null) {
            owner.listener.onDeleteGroup(owner.id);
        }
    }
}
