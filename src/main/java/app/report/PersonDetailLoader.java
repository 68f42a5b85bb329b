/*
 * Builds a PersonDetailData off the main thread: the baptism date comes from the arguments bundle,
 * and the disfellowship date from the first row the database returns for the person's "_id". The
 * database is opened and closed within each loadInBackground call.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import app.loader.AsyncLoader;
import app.model.DateValue;

/** Loads the dates the person detail screen reports: baptism from the record, disfellowship from its table. */
public final class PersonDetailLoader extends AsyncLoader {
    public final Bundle args;

    public PersonDetailLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
    }

    @Override
    public Object loadInBackground() {
        PersonDetailData data = new PersonDetailData();
        data.baptismDate = new DateValue("Bapt", args);
        AttendanceDatabase db = new AttendanceDatabase(getContext(), false);
        Cursor cursor = null;
        try {
            db.openDatabase();
            cursor = db.queryDisfellowshipped(args.getLong("_id"));
            // With no row, the disfellowship date stays the empty DateValue the data object starts
            // with.
            if (cursor != null && cursor.moveToFirst()) {
                data.disfellowshipDate = new DateValue(cursor, "Ini");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.flushAndClose();
        }
        return data;
    }
}
