package model;

import app.database.AttendanceFilter;

/**
 * A screen with a navigation drawer of filters: says which filter is the selected one.
 */
public interface MenuStateListener {

    boolean isFilterSelected(AttendanceFilter filter);
}
