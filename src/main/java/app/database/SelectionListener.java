package app.database;

/**
 * App listener told when a month spinner's selection (or a pager's page) changes;
 * byCode is true for a selection that the code made (setting the items, selecting a position),
 * false for one that the user made.
 */
public interface SelectionListener {
    void onSelected(int position, long id, boolean byCode);
}
