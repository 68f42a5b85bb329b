package model;

import app.database.AttendanceFilter;

/**
 * The host of the group drawer of the attendance list: besides an entry picked, an entry long
 * pressed (true when handled), or the current group to be renamed.
 */
public interface OptionsListener extends NavigationCallbacks {
	boolean onFilterLongClick(AttendanceFilter selected);

	void onEditRequested();
}
