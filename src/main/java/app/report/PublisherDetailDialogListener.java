/*
 * Handles a button press in the publisher detail screen's dialogs, with kind choosing the action.
 * Kind 0 deletes the publisher and their data, then finishes with result -1. Kind 1 deletes the
 * shown report, but first routes through the locked-month confirmation when needsReport says so.
 * Kinds 2 and 3 are that confirmation's two listeners: 2 opens the report save screen with request
 * code 3, and any other kind deletes the report.
 */
package app.report;

import android.content.DialogInterface;

import app.error.AppUtils;
import app.model.DateValue;
import com.service.secretary.PublisherDetailActivity;
import com.service.secretary.PublisherSaveActivity;
import com.service.secretary.ServiceDetailSave;

public final class PublisherDetailDialogListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final PublisherDetailActivity activity;


    public PublisherDetailDialogListener(PublisherDetailActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final PublisherDetailActivity activity = this.activity;

        switch (kind) {
            case 0: { //delete
                AttendanceDatabase database = new AttendanceDatabase(activity, false);
                boolean deleted = false;
                try {
                    database.openDatabase();
                    long publisherId = activity.personId;
                    // Related data is removed only when the publisher row itself was deleted; the
                    // database is closed in finally either way.
                    if (database.deleteById("publishers", publisherId)) {
                        PublisherSaveActivity.onPublisherDeleted(publisherId, database.database);
                        database.deletePublisherData(publisherId);
                        deleted = true;
                    }
                } catch (Exception e) {
                    AppUtils.handleException(e, activity);
                } finally {
                    database.flushAndClose();
                }
                if (deleted) {
                    // -1 is Activity.RESULT_OK; the screen returns it and finishes only after a
                    // successful delete, and stays open on failure.
                    activity.resultCode = -1;
                    activity.returnResult();
                    activity.finish();
                }
                return;
            }
            case 1: {

                // Reports of another congregation skip the locked-month check and are deleted
                // directly.
                if (activity.contextBundle.getInt("OtherCongregation") != 1) {
                    final DateValue date = new DateValue(activity.contextBundle);

                    if (activity.tabsAdapter.detailFragment.needsReport(date)) {
                        // The confirmation gets two new listeners of kinds 2 and 3, whose presses
                        // come back through this method.
                        ServiceDetailSave.showConfirmDialog(activity, date, new PublisherDetailDialogListener(activity, 2),
                                new PublisherDetailDialogListener(activity, 3));
                        return;
                    }
                }
                activity.deleteReport();
                return;
            }
            case 2: {
                // Request code 3 identifies this launch when the result comes back to the
                // activity.
                activity.startActivityForResult(ServiceDetailSave.createReportIntent(activity,
                        activity.contextBundle, false), 3);
                return;
            }
            default: {
                activity.deleteReport();
                return;
            }
        }
    }
}
