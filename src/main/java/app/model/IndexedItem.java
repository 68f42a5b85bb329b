package app.model;

/**
 * An entry of a choice list: its action (index, also read as id), a title and a second line.
 * Made from a title resource, the resource id is the action as well and the list shows its text.
 */
public class IndexedItem {

    public final int index;
    public final int id;
    public final int titleRes;
    public final String title;
    public final String description;

    /** A title resource, which is also the action, and a second line. */
    public IndexedItem(int titleRes, String description) {
        this.index = titleRes;
        this.id = titleRes;
        this.titleRes = titleRes;
        this.title = null;
        this.description = description;
    }

    public IndexedItem(int index, String title, String description) {
        this.index = index;
        this.id = index;
        this.titleRes = 0;
        this.title = title;
        this.description = description;
    }
}
