package app.database;

/**
 * Thrown when the file on disk has a higher schema version than this app; opening it fails
 * instead of altering the data.
 */
public final class DatabaseDowngradeException extends DatabaseUnavailableException {
    public DatabaseDowngradeException(String message) {
        super(message);
    }
}
