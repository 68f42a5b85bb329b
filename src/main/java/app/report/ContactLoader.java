/*
 * Loads the person list for a report screen on a background thread. The constructor copies sort,
 * search, group, item, period and mode settings out of a Bundle. loadInBackground opens an
 * AttendanceDatabase and runs one of three queries, chosen by item and period, then hands back the
 * result. Grouped results are wrapped in a CursorResult and other cursors are returned as they
 * are. The database is flushed and closed on every exit path.
 */
package app.report;

import android.database.Cursor;
import android.os.Bundle;
import app.attendance.StringUtils;
import app.loader.AsyncLoader;
import app.model.CursorResult;
import app.model.DateValue;
import app.model.PublisherFilter;
import app.tasks.ListModeMapper;

public final class ContactLoader extends AsyncLoader {

    public final String sort;
    public final String search;


    public final int item;
    public final androidx.fragment.app.FragmentActivity activity;
    public final DateValue params;
    public final boolean groupBy;
    public final int filter;
    public final int listMode;
    public final long groupId;

    public ContactLoader(androidx.fragment.app.FragmentActivity activity, Bundle bundle) {
        super(activity);

        this.activity = activity;
        // Bundle.getString yields null for a missing key, and getLong, getInt and getBoolean yield
        // 0 or false. So an empty bundle still builds a loader, with null sort and search, group 0
        // and item 0.
        this.sort = bundle.getString("Sort");
        this.search = bundle.getString("Search");
        this.groupId = bundle.getLong("idGroup");
        this.item = bundle.getInt("Item");
        this.params = new DateValue(bundle);
        this.groupBy = bundle.getBoolean("GroupBy");
        this.filter = bundle.getInt("Filter");
        this.listMode = ListModeMapper.toListMode(bundle.getInt("ListMode"));
    }

    @Override
    public final Object loadInBackground() {
        AttendanceDatabase database = new AttendanceDatabase( this.activity,true);
        try {
            database.openDatabase();
            // This local PublisherFilter shadows the int field filter. The queries receive both:
            // the object as filter and the bundle's int as this.filter.
            PublisherFilter filter = new PublisherFilter(this.groupId);
            Cursor cursor = null;
            switch (this.item) {
                // Items 60 to 72 all take the pioneer query; the final false is passed the same
                // way in the general query below.
                case 60:
                case 61:
                case 62:
                case 63:
                case 64:
                case 65:
                case 66:
                case 67:
                case 68:
                case 69:
                case 70:
                case 71:
                case 72:
                    Cursor queryPioneerPublishers = database.queryPioneerPublishers(
                            this.sort,
                            this.search,
                            filter,
                            this.item,
                            this.params,
                            this.groupBy,
                            this.filter,
                            false
                    );
                    cursor = queryPioneerPublishers;
                    break;
                default:
                    // For any other item, isCurrentPeriod on item and params decides the query. A
                    // current period uses the general query builder, with a date filter and status
                    // arguments derived from search, filter and item. Otherwise the report list
                    // query runs, and it takes listMode instead.
                    if (PersonListFragment.isCurrentPeriod(this.item, this.params)) {
                        Cursor cursor2 = database.buildQuery(
                                this.sort,
                                this.search,
                                filter,
                                this.item,
                                this.params,
                                this.groupBy,
                                false,
                                database.buildDateFilter(this.search, filter, this.item),
                                AttendanceDatabase.buildStatusArgs(filter, this.item)
                        );
                        cursor = cursor2;
                        break;
                    } else {
                        cursor = database.queryPublisherReportList(this.sort, this.search, filter, this.item, this.params, this.groupBy, this.listMode);
                        break;
                    }
            }
            // A null cursor from any query becomes a null result, and the finally block still
            // closes the database.
            if (cursor == null) {
                return null;
            }
            if (!PersonListFragment.isGroupedMode(this.item, this.listMode, this.groupBy)) {
                // getCount is called for its side effect: on an SQLite cursor it runs the query
                // and fills the first window here, on the loader thread, rather than on first use
                // by the list.
                cursor.getCount();
            } else {
                return new CursorResult(cursor);
            }
            return cursor;
        } finally {
            database.flushAndClose();
        }
    }
}
