package app.report;

import android.database.Cursor;
import android.os.Bundle;

import app.loader.AsyncLoader;

import com.service.secretary.PublisherSaveActivity;

/**
 * The background loads of the publisher editor: loader 0 the rows of the group spinner (no group,
 * the service groups by name, and the new-group row -2), loader 1 the disfellowshipped range of
 * publisher "idPublisher".
 */
public final class GroupCursorLoader extends AsyncLoader {

    public final int loaderId;
    public final AttendanceDatabase database;
    public final Bundle args;

    public GroupCursorLoader(PublisherSaveActivity activity, int loaderId, AttendanceDatabase database, Bundle args) {
        super(activity);
        this.loaderId = loaderId;
        this.database = database;
        this.args = args;
    }

    @Override
    public Object loadInBackground() {
        if (loaderId == 1) {
            Cursor cursor = database.queryDisfellowshipped(args.getLong("idPublisher"));
            if (cursor != null) {
                cursor.moveToFirst();
            }
            return cursor;
        }
        Cursor cursor = database.getGroupsCursor(true, true);
        if (cursor != null) {
            cursor.getCount();
        }
        return cursor;
    }
}
