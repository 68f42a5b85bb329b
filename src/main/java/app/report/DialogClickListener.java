/*
 * Any action other than 0 closes the screen as cancelled without touching the database, while
 * action 0 deletes the rows before it finishes.
 */
package app.report;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.service.secretary.AdjustmentsDetailSave;

import app.model.DateValue;

/**
 * Buttons of the dialogs of the adjustments screen: 0 deletes the month's adjustments and closes
 * with RESULT_OK and HasData false, 1 discards the changes.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
	public final AdjustmentsDetailSave activity;
	public final int action;

	public DialogClickListener(AdjustmentsDetailSave activity, int action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (action != 0) {
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
			return;
		}
		// The month is read from the activity's launch extras, so the rows deleted are those of
		// the month the screen was opened for.
		DateValue month = new DateValue(activity.getIntent().getExtras());
		AttendanceDatabase db = new AttendanceDatabase(activity, false);
		try {
			db.openDatabase();
			db.deleteRows("adjustments", "Year=? AND Month=?", new String[]{String.valueOf(month.year), String.valueOf(month.month)});
		} finally {
			// flushAndClose runs even when the delete throws, and the exception then skips
			// setResult and finish.
			db.flushAndClose();
		}
		Intent result = new Intent();
		result.putExtra("HasData", false);
		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
	}
}
