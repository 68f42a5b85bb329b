package app.report;

import android.database.Cursor;
import android.os.Bundle;

import app.database.BaseDatabase;
import app.loader.AsyncLoader;

import com.service.secretary.PublisherSaveActivity;

/**
 * The background loads of the publisher editor: loader 0 the service groups (_id, Name) by name
 * for the group spinner, loader 1 the disfellowshipped range of publisher "idPublisher".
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
        Cursor cursor = BaseDatabase.query(database.database, "publishers_groups",
                new String[]{"_id", "Name"}, null, null, "Name", null);
        if (cursor != null) {
            cursor.getCount();
        }
        return cursor;
    }
}
