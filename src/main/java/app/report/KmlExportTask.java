/*
 * Writes the map bounds of a filtered set of publishers to a KML file and offers that file for
 * export with a notification. run opens the attendance database and queries rows for the given
 * table, filter and type. If at least one row exists, it writes one placemark per row with the
 * name, street, city and the south-west and north-east corner coordinates. After finishing the
 * document, it shows a notification and passes the written file's uri to AppUtils.exportFile. On
 * every exit from the try block, finally closes the writer's streams, the cursor and the database.
 */
package app.report;

import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import app.action.ExportType;
import app.action.StorageFile;
import app.error.AppUtils;
import app.kml.KmlWriter;
import app.model.DateValue;
import app.model.PublisherFilter;
import com.service.secretary.R;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import notification.NotificationHelper;

public final class KmlExportTask implements Runnable {

    public final FragmentActivity activity;
    public final long timestamp;
    public final String tableName;
    public final int type;
    public final DateValue settings;
    public final ExportType callback;

    public KmlExportTask(FragmentActivity activity, long timestamp, String tableName, int type, DateValue settings, ExportType callback) {
        this.activity = activity;
        this.timestamp = timestamp;
        this.tableName = tableName;
        this.type = type;
        this.settings = settings;
        this.callback = callback;
    }

    public final void run() {
        KmlWriter helper = null;
        Cursor cursor = null;
        // Created outside the try so that finally can close it, while the opening itself happens
        // inside the try so its errors are reported.
        AttendanceDatabase dbHelper = new AttendanceDatabase(activity, true);
        try {
            dbHelper.openDatabase();
            PublisherFilter filter = new PublisherFilter(timestamp);
            cursor = dbHelper.queryMapPublishers(tableName, filter, type);
            int nameIndex, addrIndex, cityIndex, neLatIndex, neLongIndex, swLatIndex, swLongIndex;
            // Column indexes are looked up once, on the first row, and reused for every row in the
            // loop.
            if(cursor != null && cursor.moveToFirst()) {
                nameIndex = cursor.getColumnIndex("FullName");
                addrIndex = cursor.getColumnIndex("Street");
                cityIndex = cursor.getColumnIndex("City");

                neLatIndex = cursor.getColumnIndex("dbl_NE_Latitude");
                neLongIndex = cursor.getColumnIndex("dbl_NE_Longitude");
                swLatIndex = cursor.getColumnIndex("dbl_SW_Latitude");
                swLongIndex = cursor.getColumnIndex("dbl_SW_Longitude");

            } else {
                // A null or empty cursor shows a no-data toast and ends the run, and finally still
                // closes the cursor and the database.
                AppUtils.showShortToastRes(activity, R.string.msg_no_data);
                return;
            }

            helper = new KmlWriter();
            // If the document cannot be started, the run ends without a message, and finally
            // closes whatever streams helper holds.
            if(!helper.startDocument(activity)) return;

            // A do-while is used because moveToFirst has already placed the cursor on the first
            // row, which must be written too.
            do {
                // Each row's two corners become two GpsPoint values, given to the placemark in
                // south-west, north-east order.
                geo.GpsPoint swPoint = new geo.GpsPoint(cursor.getDouble(swLatIndex), cursor.getDouble(swLongIndex));
                geo.GpsPoint nePoint = new geo.GpsPoint(cursor.getDouble(neLatIndex), cursor.getDouble(neLongIndex));
                helper.writePlacemark(cursor.getString(nameIndex), cursor.getString(addrIndex), cursor.getString(cityIndex), swPoint, nePoint);

            } while (cursor.moveToNext());
            if (!helper.finishDocument()) return;

            // The id built below uses base 400000 rather than the spreadsheet tasks' 350000. For
            // example, year 10, month 3 and filter.id 5 give 400000 + 10 × 105 + 3 = 401053 before
            // it is combined with type.
            String title = activity.getString(R.string.title_gps_data);
            String description = activity.getString(R.string.label_export_gps);
            // The written file's uri is the output uri of the export target in helper.menus.
            Uri fileUri = ((StorageFile) helper.menus).outputUri;
            // Notification id derived from the filter and the period
            int notificationId = NotificationHelper.combineHash(
                    (int) ((400000L + settings.year * (filter.id + 100L)) + settings.month), type);

            NotificationHelper.showNotification(activity, "gps",
                    R.string.label_export_gps, R.drawable.ic_action_location, -6);

            AppUtils.exportFile(callback, fileUri, activity, title, description, notificationId, R.drawable.ic_action_location,
                    null, "kml", "gps");

        } catch (Exception e) {
            AppUtils.showActivityError(e, activity);
        } finally {
            // The writer held in delegate is closed before the stream in context, and both fields
            // are cleared so helper keeps no open stream after the run.
            if(helper != null) {
                AppUtils.closeStream((OutputStreamWriter) helper.delegate);
                AppUtils.closeStream((OutputStream) helper.context);
                helper.delegate = null;
                helper.context = null;
            }

            // cursor is still null if the query was never reached, and the database is closed
            // whichever way the try block ended.
            if(cursor != null) cursor.close();
            dbHelper.closeDatabase();
        }
    }
}
