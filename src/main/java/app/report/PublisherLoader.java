package app.report;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import app.error.AppUtils;
import app.loader.AsyncLoader;
import app.model.DateValue;

/**
 * Loads one publisher's monthly reports for a period and option ("idPublisher", the DateValue
 * keys, "Option"), in the form the report tab and the S-21 export read them.
 */
public final class PublisherLoader extends AsyncLoader {

    public final long publisherId;
    public final DateValue period;
    public final int option;

    public PublisherLoader(Context context, Bundle data) {
        super(context);
        this.publisherId = data.getLong("idPublisher");
        this.period = new DateValue(data);
        this.option = data.getInt("Option");
    }

    @Override
    public Object loadInBackground() {
        AttendanceDatabase database = new AttendanceDatabase(context, true);
        try {
            database.openDatabase();
            Cursor cursor = database.queryAdjustedCursor(publisherId, period, option, true, option != 1, true);
            if (cursor != null) {
                cursor.getCount();
            }
            return cursor;
        } catch (Exception e) {
            AppUtils.handleException(e, context);
            return null;
        } finally {
            database.flushAndClose();
        }
    }
}
