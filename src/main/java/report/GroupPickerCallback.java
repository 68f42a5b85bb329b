/*
 * Each dialog callback opens the attendance database, changes one row of publishers_groups, closes
 * the database and asks the screen to refresh. The refresh runs even when the change failed.
 */
package report;

import android.content.ContentValues;
import android.view.View;

import com.service.secretary.AttendanceListActivity;

import app.database.AttendanceFilter;
import app.error.AppUtils;
import app.model.ConfirmAction;
import app.report.AttendanceDatabase;

/**
 * The group entry dialog of the attendance list: adds, renames or removes a service group, then
 * reloads the group drawer; a renamed current group keeps showing under its new name.
 */
public final class GroupPickerCallback implements ConfirmAction {
	public final AttendanceListActivity activity;

	public GroupPickerCallback(AttendanceListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Names are stored trimmed. A null name stays null.
	 */
	private static ContentValues nameValues(String name) {
		ContentValues values = new ContentValues();
		values.put("Name", name != null ? name.trim() : null);
		return values;
	}

	@Override
	public long onNewGroup(String name, View anchor) {
		AttendanceDatabase db = new AttendanceDatabase(activity, false);
		// -1 is returned when the insert throws.
		long id = -1;
		try {
			db.openDatabase();
			id = db.insertRow(nameValues(name), "publishers_groups");
		} catch (Exception e) {
			AppUtils.showActivityError(e, activity);
		} finally {
			db.flushAndClose();
		}
		// The refresh also happens after a failed insert, so the drawer always reflects the stored
		// groups.
		activity.onRefreshRequested();
		return id;
	}

	@Override
	public boolean onEditGroup(long id, String name, View anchor) {
		AttendanceDatabase db = new AttendanceDatabase(activity, false);
		boolean done = false;
		try {
			db.openDatabase();
			done = db.updateById("publishers_groups", nameValues(name), id);
		} catch (Exception e) {
			AppUtils.showActivityError(e, activity);
		} finally {
			db.flushAndClose();
		}
		// Only a successful rename of the group currently shown rebuilds that filter, with the
		// trimmed name matching the stored one.
		if (done && activity.currentGroup != null && activity.currentGroup.id == id)
			activity.updateGroup(new AttendanceFilter((int) id, name.trim()));
		activity.onRefreshRequested();
		return done;
	}

	@Override
	public boolean onDeleteGroup(long id) {
		AttendanceDatabase db = new AttendanceDatabase(activity, false);
		boolean done = false;
		try {
			db.openDatabase();
			// done stays false when the delete throws, and the error is shown instead.
			done = db.deleteById("publishers_groups", id);
		} catch (Exception e) {
			AppUtils.showActivityError(e, activity);
		} finally {
			db.flushAndClose();
		}
		activity.onRefreshRequested();
		return done;
	}
}
