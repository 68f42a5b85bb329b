package app.database;

/**
 * A list adapter told which column the list is now sorted and indexed by.
 */
public interface SearchListener {

    void onQueryChanged(String indexKey);
}
