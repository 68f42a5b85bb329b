package app.database;

import android.database.sqlite.SQLiteException;

/**
 * The database file cannot be opened by this version of the app.
 */
public class DatabaseUnavailableException extends SQLiteException {
    public DatabaseUnavailableException(String message) {
        super(message);
    }
}
