package database;

import android.content.Context;

import app.database.BaseDatabase;

/**
 * Name-order setting read by the publisher list sort.
 */
public final class DatabaseHelper {
    private DatabaseHelper() {
    }

    // true when names are shown and sorted last name first
    public static boolean isNameSortDescending(Context context) {
        return BaseDatabase.isLastNameFirst(context);
    }
}
