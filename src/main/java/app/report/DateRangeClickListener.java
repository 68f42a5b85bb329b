/*
 * Checks a start and end date entered in a dialog. When both are valid and in order, it saves them
 * as a range for a group through AttendanceDatabase.saveDisfellowshipped, closes the dialog and
 * asks the activity to show its contact picker. An end date before the start date puts an error on
 * the end field, and nothing is saved.
 */
package app.report;

import android.app.AlertDialog;
import android.view.View;

import app.error.AppUtils;
import com.service.common.widgets.EditTextDate;
import com.service.secretary.PublisherListActivity;
import com.service.secretary.R;

public final class DateRangeClickListener implements View.OnClickListener  {
   public final PublisherListActivity parent;
   public final PublisherListActivity activity;
   public final EditTextDate endDate;
   public final EditTextDate startDate;
   public final AlertDialog dialog;
   public final long id;
   public final long idGroup;


   public DateRangeClickListener(PublisherListActivity activity, EditTextDate start, EditTextDate end, PublisherListActivity parent, long rowId, long groupId, AlertDialog dialog) {
      this.activity = activity;
      this.endDate = end;
      this.startDate = start;
      this.parent = parent;
      this.id = rowId;
      this.idGroup = groupId;
      this.dialog = dialog;
   }

   @Override
   public void onClick(View view) {
      // If either field fails its own validation, the click does nothing more and the dialog stays
      // open.
      if (this.startDate.validate(true,true) && this.endDate.validate(true ,false)) {
         // An empty end date skips the order check. For example, a start of 10 March with an end
         // of 1 March sets the error and returns before the database is opened.
         if(!this.endDate.isEmpty() && this.startDate.getDate().isAfter(this.endDate.getDate())) {
            PublisherListActivity activity = this.activity;
            EditTextDate date = this.endDate;
            date.setError(activity.getString(R.string.msg_invalid_date_range));
            return;
         }
         AttendanceDatabase db = new AttendanceDatabase(parent,false);
         try {
            db.openDatabase();
            DateRangeState state = new DateRangeState(0);
            state.rangeId = id;
            state.startDate = startDate.getDate();
            state.endDate = endDate.getDate();

            // The dismiss and the contact picker run only if the save did not throw. On failure
            // the exception goes to handleException, the dialog stays open, and finally still
            // closes the database.
            db.saveDisfellowshipped(idGroup, state);
            dialog.dismiss();
            this.activity.showContactPicker(this.parent);
         } catch (Exception e) {
            AppUtils.handleException(e,parent);
         } finally {
            db.flushAndClose();
         }
      }
   }
}
