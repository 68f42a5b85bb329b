/*
 * Handles a choice in a selection dialog on PublisherListActivity. The index which picks an
 * AttendanceFilter from the list the dialog shows, and the mode set at construction decides what
 * that entry's id does. Mode 1 sends the reminder text by SMS or BCC email to all checked rows.
 * Mode 0 stores the id as the activity's menu choice and runs the pending action. Any other mode
 * acts on the single selected row by SMS, email, a general share or WhatsApp.
 */
package app.report;

import android.content.DialogInterface;

import app.database.AttendanceFilter;
import app.error.AppUtils;
import com.service.secretary.PublisherListActivity;
import com.service.secretary.R;
import com.service.secretary.preferences.GeneralPreference;

import java.util.ArrayList;
import app.common.util.CommonUtils;

public final class ListChoiceListener implements DialogInterface.OnClickListener {
   public final PublisherListActivity activity;
   public final int mode;
   /**
    * Must be the same list, in the same order, as the dialog's entries; otherwise which points at
    * the wrong entry.
    */
   public final ArrayList items;

   public ListChoiceListener(PublisherListActivity activity, ArrayList items, int v) {
      this.mode = v;
      this.activity = activity;
      this.items = items;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {

      switch (this.mode) {
         case 1: {
            // Only ids 101 and 102 do anything in mode 1. Other entries, such as the heading, are
            // ignored.
            int id = ((AttendanceFilter) this.items.get(which)).id;
            switch (id) {
               case 101: {
                  // joinColumn gathers the PhoneMobile values of the checked rows into one
                  // recipient string for a single SMS. The message text comes from the reminder
                  // preference.
                  String message1 = activity.joinColumn(activity.listIdsChecked, "PhoneMobile");
                  AppUtils.sendSms(this.activity, message1, GeneralPreference.GetMessageRemind(this.activity));
                  break;
               }
               case 102: {
                  String subject = this.activity.getString(R.string.title_email_text);
                  String text = GeneralPreference.GetMessageRemind(this.activity);
                  // The same gathering is done with Email, so every checked row receives one
                  // message as a blind copy.
                  String message1 = activity.joinColumn(activity.listIdsChecked, "Email");
                  AppUtils.sendBccEmail(this.activity, message1, subject, text);
                  break;
               }
            }
            break;
         }
         case 0: {
            // In mode 0 the ids are the menu and view resource ids set up by
            // PublisherActionClickListener's share dialog. The chosen id is saved on the activity,
            // and then the pending action runs.
            this.activity.lastIdMenu = ((AttendanceFilter) this.items.get(which)).id;
            activity.performPendingAction();
            break;
         }
         default: {
            // This text is read once for ids 101 and 102; ids 103 and 104 read the preference
            // again.
            String textCompose = GeneralPreference.GetMessageRemind(this.activity);
            int id = ((AttendanceFilter) this.items.get(which)).id;
            switch (id) {
               case 101: {
                  // Single-row cases read the contact from the activity's selectedRow, not from
                  // the checked ids.
                  String mobilePhone = this.activity.selectedRow.getString("PhoneMobile");
                  AppUtils.sendSms(this.activity, mobilePhone, textCompose);
                  break;
               }
               case 102: {
                  String subject = this.activity.getString(R.string.title_email_text);
                  String email = this.activity.selectedRow.getString("Email");
                  AppUtils.sendBccEmail(this.activity, email, subject, textCompose);
                  break;
               }
               case 103: {
                  String description = this.activity.getString(R.string.desc_share_reminder_text);
                  String subject = this.activity.getString(R.string.title_email_text);
                  AppUtils.shareText(this.activity, description, subject, GeneralPreference.GetMessageRemind(this.activity));
                  break;
               }
               case 104: {
                  String mobile = this.activity.selectedRow.getString("PhoneMobile");
                  // Only the WhatsApp path catches its failure and reports it through
                  // showActivityError. The other cases let errors propagate.
                  try {
                     CommonUtils.shareToWhatsApp(this.activity, mobile, GeneralPreference.GetMessageRemind(this.activity));
                  } catch(Exception e) {
                     AppUtils.showActivityError(e, this.activity);
                  }
                  break;
               }
            }
         }
      }
   }
}
