package app.listener;

import android.app.AlertDialog;
import android.view.View;

import com.service.common.widgets.EditTextDate;
import com.service.secretary.PublisherSaveActivity;
import com.service.secretary.R;

/**
 * OK of the publisher editor's disfellowshipped date dialog: the start date is required, the end
 * date may stay empty but not come before the start. The range goes into the editor's dateState
 * (saved with the publisher), the notes are updated and the dialog closes.
 */
public final class DateDialogSaveListener implements View.OnClickListener {

    public final PublisherSaveActivity activity;
    public final EditTextDate startEdit;
    public final EditTextDate endEdit;
    public final AlertDialog dialog;

    public DateDialogSaveListener(PublisherSaveActivity activity, EditTextDate startEdit, EditTextDate endEdit,
                                  AlertDialog dialog) {
        this.activity = activity;
        this.startEdit = startEdit;
        this.endEdit = endEdit;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (startEdit.validate(true, true) && endEdit.validate(true, false)) {
            if (!endEdit.isEmpty() && startEdit.getDate().isAfter(endEdit.getDate())) {
                endEdit.setError(activity.getString(R.string.msg_invalid_date_range));
                return;
            }
            activity.dateState.startDate = startEdit.getDate().copy();
            activity.dateState.endDate = endEdit.getDate().copy();
            activity.disfellowshippedCheck.setChecked(activity.dateState.endDate.isEmpty());
            activity.updateDateNotes();
            dialog.dismiss();
        }
    }
}
