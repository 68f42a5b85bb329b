/*
 * Turns a button press in one of the publisher list's dialogs into an action, chosen by the kind
 * fixed at construction. Kinds 0 and 2 only open further screens or dialogs. Every other kind
 * opens the attendance database, deletes one row, closes the database and ends the list with a
 * result only if the delete succeeded.
 */
package report;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.error.AppUtils;
import app.model.DateValue;
import app.report.AttendanceDatabase;

import com.service.secretary.PublisherListActivity;
import com.service.secretary.PublisherSaveActivity;

/**
 * Answers of the publisher list's dialogs, by kind: 0 picks a publisher for a new
 * disfellowshipped range (request 23); 1 deletes the selected publisher; 2 opens a
 * disfellowshipped range for the selected publisher; 3 deletes the selected publisher's pioneer
 * application of the list's month.
 */
public final class ActionChoiceListener implements DialogInterface.OnClickListener {

    public final PublisherListActivity activity;
    public final int kind;

    public ActionChoiceListener(PublisherListActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PublisherListActivity activity = this.activity;
        switch (kind) {
            // The same list screen is started in selection mode; its answer arrives through
            // request code 23.
            case 0: {
                Intent intent = new Intent(activity, PublisherListActivity.class);
                intent.putExtra("ForSelection", true);
                activity.startActivityForResult(intent, 23);
                break;
            }
            case 2: {
                Bundle row = activity.selectedRow;
                // A range id of -1 and two empty dates are passed together with the selected row's
                // id and name.
                activity.showDateRangeDialog(activity, -1L, row.getLong("_id"), row.getString("FullName"),
                        new DateValue(), new DateValue());
                break;
            }
            // Kind 1 deletes the publisher; kind 3 and any other unlisted kind fall to the
            // application delete.
            default: {
                long id = activity.selectedRow.getLong("_id");
                AttendanceDatabase database = new AttendanceDatabase(activity, false);
                boolean deleted = false;
                try {
                    database.openDatabase();
                    if (kind == 1) {
                        // The alarm, shortcut and follow-up cleanup runs only when the publisher
                        // row was actually removed.
                        if (database.deleteById("publishers", id)) {
                            PublisherSaveActivity.onPublisherDeleted(id, database.database);
                            PublisherSaveActivity.cancelAlarm(id, activity);
                            database.refreshShortcuts();
                            deleted = true;
                        }
                    } else {
                        DateValue month = activity.monthDate;
                        // The application row is matched on publisher id plus the year and month
                        // of the list's month.
                        deleted = database.delete("applications", "idPublisher = ? AND Year = ? AND Month = ?",
                                new String[]{String.valueOf(id), String.valueOf(month.year), String.valueOf(month.month)});
                    }
                } catch (Exception e) {
                    // After an error, deleted stays false, so the screen remains open.
                    AppUtils.showActivityError(e, activity);
                } finally {
                    // The database is flushed and closed in every case, including after an
                    // exception.
                    database.flushAndClose();
                }
                if (deleted) {
                    activity.finishWithResult();
                }
                break;
            }
        }
    }
}
