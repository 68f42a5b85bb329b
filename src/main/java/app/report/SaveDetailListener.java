/*
 * Handles the positive button of the local-designation dialog built by ServiceDetailClickListener.
 * It copies the two number inputs and two text inputs into the owner's ServiceDetailSave,
 * refreshes the summary and closes the dialog.
 */
package app.report;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import util.AppUtils;

public final class SaveDetailListener implements View.OnClickListener {
	public final AlertDialog dialog;
	public final EditText hoursInput;
	public final EditText remarksInput;
	public final EditText countInput;
	public final EditText noteInput;
	public final ServiceDetailClickListener owner;

	public SaveDetailListener(ServiceDetailClickListener owner, EditText hoursInput, EditText remarksInput,
			EditText countInput, EditText noteInput, AlertDialog dialog) {
		this.owner = owner;
		this.hoursInput = hoursInput;
		this.remarksInput = remarksInput;
		this.countInput = countInput;
		this.noteInput = noteInput;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		var save = owner.save;
		save.ldcHours = AppUtils.getIntValue(hoursInput);
		save.ldcNotes = remarksInput.getText().toString();
		save.tsHours = AppUtils.getIntValue(countInput);
		save.tsNotes = noteInput.getText().toString();
		// Runs after all four fields are stored, so the summary reflects the new values.
		save.updateSummary();
		dialog.dismiss();
	}
}
