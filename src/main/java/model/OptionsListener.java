package model;

import app.database.AttendanceFilter;

/**
 * Told of the choices in the group drawer of the attendance list: an entry picked, an entry long
 * pressed (true when handled), or the current group to be renamed.
 */
public interface OptionsListener {
	void onFilterSelected(AttendanceFilter selected);

	boolean onFilterLongClick(AttendanceFilter selected);

	void onEditRequested();
}
