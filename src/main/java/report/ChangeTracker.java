package report;

import com.service.secretary.AttendanceListActivity;

import app.model.DateValue;

/**
 * One-step history of the attendance list: the date and filter shown before the last jump to a
 * month, and whether Back should return to them.
 */
public final class ChangeTracker {
	public final AttendanceListActivity activity;
	public boolean changed = false;
	public DateValue lastDate;
	public long lastGroup = 1L;

	public ChangeTracker(AttendanceListActivity activity) {
		this.activity = activity;
	}
}
