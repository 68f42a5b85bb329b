/*
 * Clears one disfellowshipped range of a publisher by saving that range with empty start and end
 * dates, then reopens the picker of ranges on the parent screen.
 */
package report;

import android.content.DialogInterface;

import app.error.AppUtils;
import app.model.DateValue;
import app.report.AttendanceDatabase;
import app.report.DateRangeState;

import com.service.secretary.PublisherListActivity;

/**
 * The reset button of a disfellowshipped date range: the range is removed (saved with an empty
 * start) and the list of ranges shown again.
 */
public final class DateRangeResetListener implements DialogInterface.OnClickListener {

    public final PublisherListActivity activity;
    public final PublisherListActivity parent;
    public final long id;
    public final long idPublisher;

    public DateRangeResetListener(PublisherListActivity activity, PublisherListActivity parent, long id, long idPublisher) {
        this.activity = activity;
        this.parent = parent;
        this.id = id;
        this.idPublisher = idPublisher;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The parent screen supplies the database context and receives any error.
        AttendanceDatabase db = new AttendanceDatabase(parent, false);
        try {
            db.openDatabase();
            // Only the range id and the two empty dates are set before saving.
            DateRangeState state = new DateRangeState(0);
            state.rangeId = id;
            state.startDate = new DateValue();
            state.endDate = new DateValue();
            db.saveDisfellowshipped(idPublisher, state);
            // The picker is reopened only when the save did not throw.
            activity.showContactPicker(parent);
        } catch (Exception e) {
            AppUtils.handleException(e, parent);
        } finally {
            // The database is closed whether or not the save succeeded.
            db.flushAndClose();
        }
    }
}
