package model;

import app.database.AttendanceFilter;

/**
 * The host of a NavigationDrawerFragment: told of the drawer entry picked.
 */
public interface NavigationCallbacks {
    void onNavigationItemSelected(AttendanceFilter item);
}
