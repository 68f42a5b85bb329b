package records;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.BaseColumns;

import com.service.secretary.AttendanceDetailSave;

/**
 * Buttons of the dialogs of the attendance editor: 0 deletes the record and closes with
 * RESULT_OK, 1 saves after the meeting-type warning was accepted, 2 discards the changes.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
	public final AttendanceDetailSave activity;
	public final int action;

	public DialogActionListener(AttendanceDetailSave activity, int action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (action) {
			case 0:
				if (activity.getDatabase().deleteById("attendance", activity.recordId)) {
					Intent intent = new Intent();
					intent.putExtra(BaseColumns._ID, activity.recordId);
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}
				break;
			case 1:
				activity.saveAttendance();
				break;
			default:
				activity.setResult(Activity.RESULT_CANCELED);
				activity.finish();
				break;
		}
	}
}
