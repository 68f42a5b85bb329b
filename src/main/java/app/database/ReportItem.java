package app.database;

/**
 * One page of a PagerAdapterBase: its id (what the page shows), title, position among all pages,
 * and whether it is shown.
 */
public final class ReportItem {

    public final int id;
    public String title;
    public int position;
    public boolean enabled = true;

    public ReportItem(int id, String title, int position) {
        this.id = id;
        this.title = title;
        this.position = position;
    }
}
