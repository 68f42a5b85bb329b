/*
 * Carries out one of several operations when a dialog button is pressed, chosen by an action code
 * given at construction, with target holding the object that operation works on. Each branch casts
 * target to its own expected type, so the code and the type of target must match or the cast
 * throws. Branches cover confirm cancellation, contact picking, running a Job, mailing a filled
 * PDF form, deleting an attendance record, resetting a publisher's date range, and clearing
 * service detail entries. Database branches open and close their own AttendanceDatabase and report
 * errors through AppError.
 */
package app.model;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.service.common.widgets.ButtonContact;
import com.service.secretary.AttendanceListActivity;
import com.service.secretary.PublisherListActivity;
import com.service.secretary.ServiceDetailSave;

import app.attendance.StringUtils;
import app.listener.ActionClickListener;
import app.error.AppUtils;
import app.pdf.forms.Job;
import app.pdf.forms.PdfFormFiller;
import app.report.AttendanceDatabase;
import app.report.DateRangeState;
import app.report.ServiceDetailClickListener;
import app.runner.DispatchRunnable;
import report.DateRangeResetListener;
import app.error.AppError;

/**
 * Custom {@link DialogInterface.OnClickListener} for handling dialog
 * button clicks.
 * 
 */
public final class DialogActionClickListener implements
        DialogInterface.OnClickListener {

    /**
     * Identifier for the type of action.
     */
    public final int action;

    /**
     * {@link Object} holding data for the action to perform.
     */
    public final Object target;

    /**
     * Constructor.
     * 
     * @param action
     *            Reference to the command for the action to
     *            perform.
     * @param target
     *            {@link Object} holding data for the action.
     */
    public DialogActionClickListener(final int action,
            final Object target) {
        super();
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(final DialogInterface dialog,
            final int which) {
        // Only case 1 reads which, the index of the list item the user chose.
        switch (this.action) {
        case 0: {
            // A plain ConfirmAction gets no call; only the CancelableConfirmAction subtype is
            // notified.
            final ConfirmAction item = ((ConfirmAction) this.target);
            // Invoke the parent action to indicate that user has selected no.
            if ((item instanceof CancelableConfirmAction)) {
                ((CancelableConfirmAction) item).onCancel();
            }
            break;
        }
        case 1: {
            final ActionClickListener listener = (ActionClickListener) this.target;
            switch (which) {
            case 0:
                // User chose to choose another contact.
                ButtonContact.pickContact(
                        (ButtonContact) listener.target);
                break;
            case 1:
                // Clear the contact.
                ((ButtonContact) listener.target).updateUris(null, null);
                break;
            default:
                ((ButtonContact) listener.target).openContact();
                break;
            }
            break;
        }
        case 2: {
            final Job job = (Job) this.target;
            job.execute();
            break;
        }
        case 3: {
            final DispatchRunnable runner = (DispatchRunnable) this.target;
            try {
                // runner.target must be a PdfFormFiller and runner.payload a String, since both
                // are cast without checks.
                final PdfFormFiller handler = (PdfFormFiller) runner.target;
                final Activity context = handler.activity;
                // The subject carries the app version.
                final String subject = StringUtils.join(
                        context.getString(2131755671), " ",
                        " (".concat(AppError.getAppVersion(handler.activity))
                                .concat(")"));
                final String body = handler.activity.getString(2131755670)
                        + " (" + (String) runner.payload + ")";
                // The source URI may be null, in which case the mail is sent without an
                // attachment.
                final Uri fileUri = handler.source.uri;
                final String[] recipients = new String[] {
                        "developer@mail.example"
                };
                final String chooserTitle = context
                        .getString(2131755671);
                final Intent intent = new Intent(Intent.ACTION_SEND);
                // Attach the form file when there is one.
                if (fileUri != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    // The read grant lets the receiving mail app open the attached URI; setFlags
                    // replaces any flags set earlier.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                AppError.sendTextEmail(intent, context,
                        chooserTitle, subject, body,
                        recipients);
            } catch (Exception e) {
                // Errors from building or sending the mail are shown on the form filler's
                // activity.
                AppError.showError(e,
                        ((PdfFormFiller) runner.target).activity);
            }
            break;
        }
        case 4: {
            final AttendanceListActivity listActivity = (AttendanceListActivity) this.target;
            boolean deleted = false;
            // The database is created outside the try so the finally block can close it even when
            // openDatabase throws.
            final AttendanceDatabase database = new AttendanceDatabase(
                    listActivity, false);
            try {
                database.openDatabase();
                // The row to delete is the _id stored in the activity's current bundle.
                deleted = database.deleteRecord("attendance",
                        listActivity.currentBundle.getLong("_id"));
            } catch (Exception ex) {
                AppError.showActivityError(ex,
                        listActivity);
            } finally {
                database.close();
            }
            // Refresh the list if successful.
            if (deleted) {
                // A thrown error leaves deleted false, so the pages are refreshed only after a
                // successful delete.
                listActivity.pagerAdapter.refreshAll();
            }
            break;
        }
        case 5: {
            // Errors are shown on listener.activity, while the list refresh goes through
            // listener.parent.
            final DateRangeResetListener listener = (DateRangeResetListener) this.target;
            final PublisherListActivity context = listener.activity;
            final PublisherListActivity listActivity = listener.parent;
            final PublisherListActivity errorContext = listener.activity;
            final AttendanceDatabase dbHelper = new AttendanceDatabase(
                    context, false);
            try {
                dbHelper.openDatabase();
                // The record gets new, empty start and end dates, and listener.id is stored as
                // given.
                final DateRangeState record = new DateRangeState(0);
                record.rangeId = listener.id;
                record.startDate = new DateValue();
                record.endDate = new DateValue();
                // The record is built from DateRangeState(0) and filled in fully before it is
                // saved against listener.idPublisher.
                dbHelper.saveDisfellowshipped(
                        listener.idPublisher,
                        record);
            } catch (Exception e) {
                AppError.showError(e, errorContext);
            } finally {
                // Closing and the showContactPicker call sit in finally, so the list is refreshed
                // whether or not the save threw.
                dbHelper.close();
                // Refresh the list.
                listActivity
                        .showContactPicker(errorContext);
            }
            break;
        }
        default: {
            // Any other action clears the LDC and TS entries, setting hours to 0 and notes to empty,
            // before the summary is rebuilt.
            final ServiceDetailSave save = ((ServiceDetailClickListener) this.target).save;
            // target must be a ServiceDetailClickListener, and its save fields are cleared before
            // updateSummary so the summary reflects the zeroed values.
            save.ldcHours = 0;
            save.ldcNotes = "";
            save.tsHours = 0;
            save.tsNotes = "";
            // Update the summary.
            save.updateSummary();
            break;
        }
        }
    }

}
