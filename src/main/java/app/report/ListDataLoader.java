/*
 * Loads, on a background thread, the list a host screen needs. The mode decides which activity the
 * ListSource is cast to and what list is built. Mode 1 returns the publisher list for MainActivity
 * with its first entry relabelled as the congregation. Mode 0 builds the filter menu for
 * AttendanceListActivity from fixed entries plus one entry per group row. Any other mode returns
 * the full publisher list for PublisherListActivity. Each branch opens its own AttendanceDatabase
 * and closes it in finally.
 */
package app.report;

import android.database.Cursor;

import app.database.AttendanceFilter;
import app.error.AppUtils;
import app.loader.AsyncLoader;
import app.model.PublisherFilter;
import base.ListSource;
import com.service.secretary.AttendanceListActivity;
import com.service.secretary.MainActivity;
import com.service.secretary.PublisherListActivity;
import com.service.secretary.R;
import com.service.secretary.preferences.ExportS1Preference;

import java.util.ArrayList;

public final class ListDataLoader extends AsyncLoader {
   /**
    * Must be the activity type that the mode expects. The cast happens outside the try, so a
    * mismatch throws ClassCastException out of loadInBackground.
    */
   public final ListSource source;
   public final int mode;

   public ListDataLoader(ListSource activity, int mode) {
      super(activity);
      this.mode = mode;
      this.source = activity;
   }

   @Override
   public Object loadInBackground() {
      switch (this.mode) {
         case 1: {
            MainActivity activity = (MainActivity) this.source;
            AttendanceDatabase db = new AttendanceDatabase(activity, true);
            try {
               db.openDatabase();
               ArrayList list = db.getPublisherList(false);
               // An empty list is returned unchanged. Otherwise the first entry is relabelled with
               // the congregation name and the last entry is dropped. For example, three entries
               // come back as two, and a single entry is relabelled and then removed, leaving an
               // empty list.
               if (!list.isEmpty()) {
                  PublisherFilter publisher = (PublisherFilter) list.get(0);
                  publisher.label = ExportS1Preference.getCongregationName(activity, activity.getString(R.string.column1_Name));
                  list.remove(list.size() - 1);
               }
               return list;

            } catch (Exception e) {
               // A failure returns null, so whoever receives the result must handle null.
               AppUtils.handleException(e, this.context);
               return null;
            } finally {
               db.flushAndClose();
            }
         }
         // Unlike the other modes, this branch returns its list even after an error. The list may
         // then hold only the entries added before the failure.
         case 0: {
            ArrayList list;
            AttendanceListActivity activity2 = (AttendanceListActivity) this.source;
            list = new ArrayList<>();
            Cursor cursor = null;
            AttendanceDatabase db = new AttendanceDatabase(activity2, true);
            try {
               db.openDatabase();
               // These three fixed entries always lead the menu, ahead of the groups.
               list.add(new AttendanceFilter(activity2.getString(R.string.title_all_questions), 0));
               list.add(new AttendanceFilter(activity2.getString(R.string.label_has_tag)));
               list.add(new AttendanceFilter(0, R.drawable.ic_transfer_field, activity2.getString(R.string.column1_Name)));

               cursor = db.getGroupsCursor(false, false);
               // A null or empty groups cursor adds no group entries, and the fixed entries
               // remain. Each group's _id is narrowed to int to become the entry id.
               if (cursor != null && cursor.moveToFirst()) {
                  int pos = cursor.getColumnIndex("_id");
                  int pos1 = cursor.getColumnIndex("Name");
                  do {
                     list.add(new AttendanceFilter((int) cursor.getLong(pos), R.drawable.ic_land_marker, cursor.getString(pos1)));

                  }
                  while (cursor.moveToNext());
               }


               // Trailing entries follow the groups: id -2 for inactive, an entry built without
               // arguments, and id -4 for contact-name search.
               list.add(new AttendanceFilter(-2, R.drawable.ic_fast_down, activity2.getString(R.string.desc_inactive)));

               list.add(new AttendanceFilter());
               list.add(new AttendanceFilter(-4, R.drawable.ic_phone_search, activity2.getString(R.string.desc_contact_name)));


            } catch (Exception e) {
               AppUtils.showActivityError(e, activity2);
            } finally {
               // The cursor is closed before the database, on both the success path and the error
               // path.
               if (cursor != null){
                  cursor.close();
               }
               db.flushAndClose();
            }


            return list;
         }
         default: {
            PublisherListActivity publisherListActivity = (PublisherListActivity)this.source;
            AttendanceDatabase db = new AttendanceDatabase(publisherListActivity, true);
            try {
               db.openDatabase();
               // Passes true here, where mode 1 passes false, so the two screens may get
               // differently built lists.
               return db.getPublisherList(true);

            } catch (Exception e) {
               AppUtils.handleException(e, this.context);
               return null;
            } finally {
               db.flushAndClose();
            }

         }
      }
   }
}
