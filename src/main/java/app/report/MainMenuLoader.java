/*
 * Builds the main menu entries on a background thread: fixed report, export and tool entries, a
 * favorites section read from the database, and optional restore and settings entries. Counts,
 * lock state and adjustment data for the report date come from an AttendanceDatabase opened at the
 * start of loadInBackground and closed in its finally block. The positions of several entries are
 * stored on the returned ListItemOwner, so callers can find them in the list. On any failure the
 * error is shown on the activity and the entries added so far are still returned.
 */
package app.report;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;

import app.attendance.StringUtils;
import app.common.util.AppUtils;
import app.database.AttendanceFilter;
import app.model.DateValue;
import com.service.common.widgets.ButtonContact;
import com.service.secretary.preferences.ExportPreference;
import app.loader.AsyncLoader;

import java.util.ArrayList;
import app.error.ErrorHandler;

public final class MainMenuLoader extends AsyncLoader
{
  public final Activity activity;
  public final DateValue reportDate;

  public MainMenuLoader(Activity activity, DateValue date)
  {
    super(activity);
    this.activity = activity;
    reportDate = date;
  }

  @Override
  public final Object loadInBackground()
  {
    ListItemOwner data = new ListItemOwner();
    data.items = new ArrayList<>();
    AttendanceDatabase db = new AttendanceDatabase(activity, true);
    Cursor cur = null;

    try
    {
      db.openDatabase();
      
      data.items.add(new AttendanceFilter(activity.getString(2131755529), 0));
      // Recorded before the add, so it is the index of the entry added next; with one entry
      // already at index 0, this is 1.
      data.datePosition = data.items.size();
      
      Drawable icon = activity.getResources().getDrawable(2131230849);
      AttendanceFilter report = new AttendanceFilter(-2, activity.getString(2131755206),
          "");
      report.iconDrawable = icon;
      data.items.add(report);
      data.items.add(new AttendanceFilter(reportDate.toDisplayString(activity)));

      int publisherTotal = db.countPublishers(reportDate);
      data.publisherCount = publisherTotal;
      String withNum = StringUtils.formatLabel(activity, activity.getString(2131755649), String.valueOf(publisherTotal));
      // With three entries added before it, this is 3; the summary and congregation positions
      // recorded next become 4 and 5.
      data.recordsPosition = data.items.size();
      data.items.add(new AttendanceFilter(-5, activity.getString(2131755632),
          withNum, 2131230920));

      data.summaryPosition = data.items.size();
      String summaryLabel = activity.getString(2131755595);
      data.items.add(new AttendanceFilter(-7, 2131230933, summaryLabel));

      data.congregationPosition = data.items.size();
      String congLabel = activity.getString(2131755592);
      data.items.add(new AttendanceFilter(-6, 2131230934, congLabel));
      // The lock state is taken after the congregation entry is added and before the adjustment
      // position is recorded.
      data.setMonthLocked(db.isMonthLocked(reportDate));

      String adjustLabel = activity.getString(2131755517);
      data.adjustmentPosition = data.items.size();
      data.items.add(new AttendanceFilter(-8, 2131230921, adjustLabel));
      data.addAdjustmentItem(activity, db.hasAdjustmentData(reportDate));

      // Only one of the two export entries is added, chosen by the export preference.
      if (ExportPreference.GetS1Enabled(activity)) {
        String s1Label = activity.getString(2131755497);
        data.items.add(new AttendanceFilter(-9, 2131230925, s1Label));
      }
      else {
        String s21Label = activity.getString(2131755501);
        data.items.add(new AttendanceFilter(-10, 2131230925, s21Label));
      }

      data.items.add(new AttendanceFilter());

      data.items.add(new AttendanceFilter(activity.getString(2131755544)));

      String convLabel = activity.getString(2131755531);
      String convSub = activity.getString(2131755475);
      // The menu actions use distinct negative ids, while the favorites below use their row id as
      // the item id.
      data.items.add(new AttendanceFilter(-3, convLabel,
          convSub, 2131230939));

      String recLabel = activity.getString(2131755515);
      String recSub = activity.getString(2131755477);
      data.items.add(new AttendanceFilter(-4, recLabel,
          recSub, 2131230937));

      String starLabel = activity.getString(2131755527);
      String starSub = activity.getString(2131755544);
      data.items.add(new AttendanceFilter(-15, starLabel,
          starSub, 2131230916));

      String tipLabel = activity.getString(2131755460);
      data.items.add(new AttendanceFilter(-11, 2131230917, tipLabel));

      cur = db.queryFavorites();

      // A null cursor or one with no rows skips the favorites section entirely, including its
      // heading.
      if (cur != null && cur.moveToFirst())
      {
        data.items.add(new AttendanceFilter());

        String favLabel = activity.getString(2131755713);
        data.items.add(new AttendanceFilter(favLabel));

        int idColumn = cur.getColumnIndex("_id");
        int nameColumn = cur.getColumnIndex("FullName");
        int thumbnailIndex = cur.getColumnIndex("thumbnailUri");
        // -1: not checked yet, 1: contacts permission granted, 0: not granted
        int cachedPermission = -1;

        do
        {
          long id = cur.getLong(idColumn);
          String name = cur.getString(nameColumn);
          AttendanceFilter item = new AttendanceFilter((int)id, 2131230912, name);

          // The permission is checked at most once per load and only once a favorite with a
          // thumbnail appears; without permission the item gets no bitmap.
          if (!cur.isNull(thumbnailIndex))
          {
            if (cachedPermission == -1)
            {
              cachedPermission = AppUtils.hasPermission(activity, Manifest.permission.READ_CONTACTS) ? 1 : 0;
            }

            if (cachedPermission == 1)
            {
              String val = cur.getString(thumbnailIndex);
              item.iconBitmap = ButtonContact.makeCircularBitmap(activity, Uri.parse(val));
            }
          }

          data.items.add(item);
        }
        while (cur.moveToNext());

        // The request is made once, after the loop, and only when a thumbnail was seen without
        // permission; a load with no thumbnails never asks.
        if (cachedPermission == 0)
        {
          AppUtils.requestPermissions(21,
              activity, Manifest.permission.READ_CONTACTS);
        }
      }

      data.items.add(new AttendanceFilter());

      String listLabel = activity.getString(2131755715);
      data.items.add(new AttendanceFilter(-13, 2131230914, listLabel));

      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
      
      // The restore entry needs both the online-account default and the restore-menu preference
      // set; if either is missing it reads as false and the entry is left out.
      if (prefs.getBoolean("prefDBOnlineAccountDefault", false)
          && prefs.getBoolean("prefDBOnlineRestoreMenu", false))
      {
        String restoreLabel = activity.getString(2131755166);
        data.items.add(new AttendanceFilter(-12, 2131230950, restoreLabel));
      }

      String settingsLabel = activity.getString(2131755304);
      data.items.add(new AttendanceFilter(-14, 2131230943, settingsLabel));
    }
    catch (Exception e)
    {
      // A failure leaves the list partly built; the error is shown on the activity and the method
      // still returns the partial data.
      ErrorHandler.showActivityError(e, activity);
    }
    finally
    {
      // The cursor is non-null only if queryFavorites ran, so an earlier failure skips the close;
      // the database is flushed and closed in every case.
      if (cur != null)
      {
        cur.close();
      }

      db.flushAndClose();
    }

    return data;
  }
}
