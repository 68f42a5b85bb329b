/*
 * Handles the two action buttons of PublisherListActivity. Action 0 acts on the checked rows, with
 * the screen state choosing how. listMode 4 assigns them through handleMenuAction. A
 * share-selection screen offers a share dialog. listMode 3 offers a reminder by SMS or email. In
 * every other case the checked ids, month and year go back to the caller as the activity result.
 * Any other action opens a new screen: another multi-selection publisher list in listMode 5,
 * otherwise PublisherSaveActivity prefilled from the selected group.
 */
package app.report;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.database.AttendanceFilter;
import app.model.PublisherFilter;
import com.service.secretary.PublisherListActivity;
import com.service.secretary.PublisherSaveActivity;
import com.service.secretary.R;

import java.util.ArrayList;

public final class PublisherActionClickListener implements View.OnClickListener {
   /**
    * 0 selects the act-on-checked-rows button; any other value selects the add or open-list
    * button.
    */
   public final int action;
   public final PublisherListActivity activity;

   public PublisherActionClickListener(PublisherListActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {

      switch (this.action) {
         case 0: {

            // The checks run in order: listMode 4 wins over selectToShare, which wins over
            // listMode 3.
            if(this.activity.listMode == 4) {
               // The checked ids, as a string, are stored on the activity before
               // handleMenuAction(false) runs with lastIdMenu set to mnuAssignElders.
               this.activity.listIdsChecked = ReportPagerAdapter.getCheckedIds(this.activity.pagerAdapter);
               this.activity.lastIdMenu = R.id.mnuAssignElders;
               this.activity.handleMenuAction(false);
            }
            else if (this.activity.selectToShare) {
               PublisherListActivity activity = this.activity;

               String desc = activity.getString( R.string.mnu_share_reports );
               // Entries with text only carry no explicit id. The others use menu or view resource
               // ids as ids, and ListChoiceListener mode 0 copies the chosen id into lastIdMenu.
               // The list forms two groups, each opened by a text-only entry.
               ArrayList<AttendanceFilter> optionsArray = new ArrayList<>();
               optionsArray.add(new AttendanceFilter(desc));
               optionsArray.add(new AttendanceFilter(101,activity.getString(R.string.desc_send_sms)));
               optionsArray.add(new AttendanceFilter(102,activity.getString(R.string.desc_send_email)));
               optionsArray.add(new AttendanceFilter(activity.getString(R.string.desc_send_attendance_details)));
               optionsArray.add(new AttendanceFilter(R.id.text_my_house_name, activity.getString(R.string.desc_send_attendance_report)));

               optionsArray.add(new AttendanceFilter(R.id.list,  activity.getString(R.string.title_permission_info)));
               optionsArray.add(new AttendanceFilter(R.id.phones, activity.getString(R.string.title_menu_transfer)));
               optionsArray.add(new AttendanceFilter(R.id.mnuSaveReport, activity.getString(R.string.desc_save_report)));

               optionsArray.add(new AttendanceFilter(activity.getString(R.string.title_contact)));
               optionsArray.add(new AttendanceFilter(R.id.text_my_index_number, activity.getString(R.string.desc_send_attendance_report)));
               optionsArray.add(new AttendanceFilter(R.id.item_map,  activity.getString(R.string.title_permission_info)));
               optionsArray.add(new AttendanceFilter(R.id.item_phone, activity.getString(R.string.title_menu_transfer)));
               optionsArray.add(new AttendanceFilter(R.id.mnuSaveActivities, activity.getString(R.string.desc_save_report)));


               // Mode 0 must match how these entries are handled in ListChoiceListener.
               ListChoiceListener listener = new ListChoiceListener(activity, optionsArray, 0);
               activity.showSelectionDialog(optionsArray, listener);

            }
            else if(this.activity.listMode == 3) {
               // Ids 101 and 102 match the SMS and email cases of ListChoiceListener mode 1, which
               // sends to every checked row.
               ArrayList<AttendanceFilter> optionsArray = new ArrayList<>();
               optionsArray.add(new AttendanceFilter(activity.getString(R.string.desc_share_reminder_text)));
               optionsArray.add(new AttendanceFilter(101,activity.getString(R.string.desc_send_sms)));
               optionsArray.add(new AttendanceFilter(102,activity.getString(R.string.desc_send_email)));


               ListChoiceListener listener = new ListChoiceListener(activity, optionsArray, 1);

               activity.showSelectionDialog(optionsArray, listener);
            }

            else {
               Intent resultIntent = new Intent();
               // The caller receives the checked ids under "ListIds", the parent id under
               // "IdParent", and the month and year written under "Month" and "Year". The activity
               // then finishes.
               String selectedIds = ReportPagerAdapter.getCheckedIds(this.activity.pagerAdapter);

               resultIntent.putExtra("ListIds", selectedIds);
               resultIntent.putExtra("IdParent", this.activity.parentId);
               this.activity.monthDate.writeToIntent(resultIntent, "Month");
               this.activity.yearDate.writeToIntent(resultIntent, "Year");
               this.activity.setResult(Activity.RESULT_OK, resultIntent);
               this.activity.finish();
            }

            break;
         }
         default: {

            PublisherListActivity activity = this.activity;
            if(activity.listMode == 5) {
               // Opens another publisher list in multi-selection mode with the same dates. Its
               // result comes back under request code 22.
               Intent intent = new Intent(activity, PublisherListActivity.class);

               intent.putExtra("ListMode", 5);
               intent.putExtra("ForMultiSelection", true);
               intent.putExtra("Option", 51);
               activity.putDateExtras(intent);

               this.activity.startActivityForResult(intent, 22);
            }
            else {
               Intent intent = new Intent(activity, PublisherSaveActivity.class);
               PublisherFilter selectedGroup = activity.getSelectedGroup();
               // The all, congregation and default groups send idGroup 0; any other group sends
               // its own id.
               boolean idIsRemote = selectedGroup.isAll() || selectedGroup.isCongregation() || selectedGroup.isDefault();
               intent.putExtra("idGroup", idIsRemote ? 0L : selectedGroup.id);

               // Prefills the new publisher's fields from the selected group id. For example, 37
               // sets Pioneer 1, 38 sets Pioneer 2, and both 34 and 36 set SexMF 1 with Servant 1.
               // An id with no case adds no extra.
               switch (this.activity.getSelectedGroupId()) {
                  case 37:
                     intent.putExtra("Pioneer", 1);
                     break;
                  case 38:
                     intent.putExtra("Pioneer", 2);
                     break;
                  case 35:
                     intent.putExtra("SexMF", 1);
                     intent.putExtra("Elder", 1);
                     break;
                  case 34:
                  case 36:
                     intent.putExtra("SexMF", 1);
                     intent.putExtra("Servant", 1);
                     break;
                  case 3:
                  case 33:
                     intent.putExtra("SexMF", 1);
                     break;
                  case 2:
                     intent.putExtra("SexMF", 0);
                     break;
                  case 1:
                     intent.putExtra("Favorite", 1);
                     break;
                  case 39:
                     intent.putExtra("ConstructionServant", 1);
                     break;
                  case 41:
                     intent.putExtra("Incarcerated", 1);
                     break;
                  case 40:
                     intent.putExtra("Deaf", 1);
                     break;
               }

               // Request code 1 lets the activity tell this result apart from the list result
               // under code 22.
               this.activity.startActivityForResult(intent, 1);
            }

         }
      }
   }
}
