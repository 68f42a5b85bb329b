package model;

import app.database.AttendanceFilter;

/**
 * The host of the group drawer of the attendance list: besides an entry picked, an entry long
 * pressed (true when handled).
 */
public interface OptionsListener extends NavigationCallbacks {
	boolean onFilterLongClick(AttendanceFilter selected);
}
