package app.database;

/**
 * The screen that is told when a restored database has been prepared (MainActivity).
 */
public interface RestoreListener {
}
