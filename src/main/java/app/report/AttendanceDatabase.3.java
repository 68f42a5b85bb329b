package app.report;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import androidx.appcompat.widget.T_2;
import app.attendance.StringUtils;
import app.attendance.SwitchingDelegate;
import app.error.AppUtils;
import app.database.BaseDatabase;
import app.database.ColumnRef;
import app.markup.MarkupWriter;
import app.model.DateValue;
import app.shortcut.ShortcutHelper;
import app.attendance.StringUtils;
import app.util.Utils;
import com.service.common.preferences.ImportPreferenceBase;
import com.service.common.widgets.ButtonContact;
import com.service.secretary.PublisherSaveActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Database access for publishers, reports, adjustments and attendance, including contact links and
 * launcher shortcuts derived from publisher rows.
 */
public final class AttendanceDatabase extends BaseDatabase {
  public static final String YearBirth = "Year".concat("Birth");
  public static final String YearBapt = "Year".concat("Bapt");
  public static final String reportSuffix;
  public static final String reportSuffixAlt;

  /**
   * Checks first, so that a year and month get at most one row in months_locked however often this
   * is called.
   */
  public final void lockMonth(DateValue date) {
    if (!isMonthLocked(date)) {
      ContentValues values = new ContentValues();
      values.put("Year", Integer.valueOf(date.year));
      values.put("Month", Integer.valueOf(date.month));
      insertRow(values, "months_locked");
    }
  }

  /**
   * For the current year the flag comes from the publisher row. For a past year it comes from the
   * report in effect on the given day of the following year. Future years always give false. Both
   * sources are compared against the same value, 2.
   */
  public final boolean hasPioneerReport(int year, long publisherId) {
    int currentYear = StringUtils.getInstance().currentYear();
    if (year == currentYear) {
      return queryInt("publishers", "Pioneer", "_id".concat("=?"), new String[] { String.valueOf(publisherId) }, 0) == 2;
    }
    if (year < currentYear) {
      DateValue date = new DateValue(year + 1, 7, 31);
      return queryInt("reports", "PioneerReport", publisherSelection("reports", date, 1),
          BaseDatabase.toStringArray(buildReportArgs(date, 1, publisherId)), 0) == 2;
    }
    return false;
  }

  /**
   * Counts per publisher who became inactive (a) and who reported again after being inactive (b)
   * within the period. If c or d hold StringBuilders, the matching ids are appended to them, each
   * with a leading comma, e.g. ",12,40". Only a and b are reset here. On an exception the tally
   * keeps whatever was counted before it.
   */
  public final void collectPioneerReports(T_2 tally, MarkupWriter period) {
    tally.a = 0;
    tally.b = 0;
    StringBuilder builder = new StringBuilder(" SELECT idPublisher, Year, Month, PioneerReport FROM reports WHERE ")
        .append(BaseDatabase.periodCondition("reports", "", ">", true)).append("   AND ")
        .append(BaseDatabase.periodCondition("reports", "", "<", true))
        .append(" ORDER BY idPublisher,Year,Month");
    DateValue start = (DateValue) period.target;
    DateValue end;
    // For depth 5 the period runs from the first day of start's service year up to start itself.
    if (period.depth == 5) {
      DateValue serviceYearStart = new DateValue(start.serviceYear(), 8, 1);
      end = start;
      start = serviceYearStart;
    } else {
      end = (DateValue) period.state;
    }
    // Rows are read from six months before the period, so a streak of six missing months that
    // crosses into the period can still reach six inside it.
    DateValue firstMonth = start.copy();
    firstMonth.addMonths(-6);
    DateValue previousMonth = start.copy();
    previousMonth.addMonths(-1);
    ArrayList<String> args = new ArrayList<>();
    BaseDatabase.addAllTo(args, BaseDatabase.toDateArgs(firstMonth));
    BaseDatabase.addAllTo(args, BaseDatabase.toDateArgs(end));
    Cursor cursor = null;
    try {
      cursor = rawQueryList(builder.toString(), args);
      if (cursor != null && cursor.moveToFirst()) {
        int idIndex = cursor.getColumnIndex("idPublisher");
        int yearIndex = cursor.getColumnIndex("Year");
        int monthIndex = cursor.getColumnIndex("Month");
        int pioneerIndex = cursor.getColumnIndex("PioneerReport");
        long publisherId = cursor.getLong(idIndex);
        boolean becameInactive = false;
        boolean checked = false;
        boolean reactivated = false;
        int missedMonths = 0;
        boolean inactive = false;
        do {
          // Rows are ordered by publisher, so a new id means the previous publisher is finished
          // and its flags are flushed before they are reset.
          if (publisherId != cursor.getLong(idIndex)) {
            if (becameInactive) {
              tally.a++;
              StringBuilder inactiveIds = (StringBuilder) tally.c;
              if (inactiveIds != null) {
                inactiveIds.append(",").append(publisherId);
              }
            }
            if (reactivated) {
              tally.b++;
              StringBuilder reactivatedIds = (StringBuilder) tally.d;
              if (reactivatedIds != null) {
                reactivatedIds.append(",").append(publisherId);
              }
            }
            publisherId = cursor.getLong(idIndex);
            becameInactive = false;
            checked = false;
            reactivated = false;
            missedMonths = 0;
            inactive = false;
          }
          int year = cursor.getInt(yearIndex);
          int month = cursor.getInt(monthIndex);
          boolean inPeriod = year > start.year || (year == start.year && month >= start.month);
          // If the publisher has a row for the month just before the period, the streak scanned
          // here decides the inactive state. Otherwise isInactive is asked once, at the first row
          // inside the period.
          if (month != previousMonth.month || year != previousMonth.year) {
            if (inPeriod && !checked) {
              inactive = isInactive(publisherId, start);
              checked = true;
            }
          } else {
            checked = true;
          }
          // A value of -1 counts as a month without a report. Any other value ends the streak.
          if (cursor.getInt(pioneerIndex) == -1) {
            missedMonths++;
          } else if (inactive && inPeriod) {
            missedMonths = 0;
            reactivated = true;
          } else {
            missedMonths = 0;
          }
          // six consecutive months without a report
          if (missedMonths == 6) {
            if (inPeriod) {
              becameInactive = true;
            }
            inactive = true;
          }
        } while (cursor.moveToNext());
        // The last publisher has no following id to trigger the flush, so it is flushed here.
        if (becameInactive) {
          tally.a++;
          StringBuilder inactiveIds = (StringBuilder) tally.c;
          if (inactiveIds != null) {
            inactiveIds.append(",").append(publisherId);
          }
        }
        if (reactivated) {
          tally.b++;
          StringBuilder reactivatedIds = (StringBuilder) tally.d;
          if (reactivatedIds != null) {
            reactivatedIds.append(",").append(publisherId);
          }
        }
      }
    } catch (Exception exception) {
      AppUtils.handleException(exception, context);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  public final int countPublishers(DateValue date) {
    StringBuilder builder = StringUtils.newBuilder("Select Count(publishers._id) From publishers");
    ArrayList<String> args = new ArrayList<>();
    // The join's own arguments are added first. The arguments added below must follow the order of
    // the placeholders appended after it: "0" for Disabled, then "6" and "0" for the disfellowship
    // filter.
    appendReportJoin(builder, date, 1, args, true);
    builder.append(" Where ");
    StringUtils.appendCondition(builder, "Disabled", "=? ", " AND ", "reports");
    builder.append(".");
    builder.append("_id");
    // Keeps only publishers for whom the join found no report row.
    builder.append(" IS NULL ");
    args.add("0");
    appendDisfellowshipFilter(builder);
    args.add("6");
    args.add("0");
    String sql = builder.toString();
    String[] selectionArgs = BaseDatabase.toStringArray(args);
    return BaseDatabase.firstInt(BaseDatabase.rawQuery(database, sql, selectionArgs), 0);
  }

  public final void syncBaptizedContacts(boolean onlyMissing) {
    Context context = this.context;
    SQLiteDatabase database = this.database;
    Cursor cursor = null;
    try {
      SwitchingDelegate columns = new SwitchingDelegate("publishers");
      columns.addColumn("_id", "_id");
      columns.addDateColumns("Bapt");
      if (database != null) {
        cursor = database.query(false, "publishers", columns.toStringArray(), buildActiveWhereClause().toString(), zeroCountArgs(), null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
          int idIndex = cursor.getColumnIndex("_id");
          do {
            long id = cursor.getLong(idIndex);
            // 536870912: only look up an existing alarm
            if (!onlyMissing || PublisherSaveActivity.getAlarmIntent(context, id, 536870912) == null) {
              PublisherSaveActivity.scheduleAlarm(context, id, new DateValue(cursor, "Bapt"), false);
            }
          } while (cursor.moveToNext());
        }
      }
    } catch (Exception exception) {
      AppUtils.handleException(exception, context);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  public final long insertPublisher(ContentValues values, ChangeListener listener) {
    long id = insertRow(values, "publishers");
    // -1 means the row was not stored; then nothing else is saved and no shortcut is made.
    if (id != -1L) {
      saveDisfellowshipped(id, listener);
      // Values must carry Favorite; without it, intValue() throws.
      if (values.getAsInteger("Favorite").intValue() == 1) {
        String firstName = values.getAsString("FirstName");
        String middleName = values.getAsString("MiddleName");
        String lastName = values.getAsString("LastName");
        Context context = this.context;
        String shortName = Utils.formatName(context, firstName, null, lastName);
        String fullName = Utils.formatName(context, firstName, middleName, lastName);
        String thumbnailUri = values.getAsString("thumbnailUri");
        // ShortcutManager exists from API level 25.
        if (Build.VERSION.SDK_INT >= 25) {
          ShortcutInfo shortcutInfo = createShortcut(this.context, id, shortName, fullName, thumbnailUri);
          if (shortcutInfo != null) {
            try {
              ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
              // Manifest and dynamic shortcuts share the per-activity limit. When it is full, the
              // whole set is rebuilt instead of adding one more.
              if (shortcutManager.getDynamicShortcuts().size() + shortcutManager.getManifestShortcuts().size()
                  < shortcutManager.getMaxShortcutCountPerActivity()) {
                ShortcutHelper.addDynamicShortcuts(shortcutManager, Arrays.asList(new ShortcutInfo[] { shortcutInfo }));
              } else {
                refreshShortcuts();
              }
            } catch (Exception exception) {
              AppUtils.handleException(exception, context);
            }
          }
        }
      }
    }
    return id;
  }

  /**
   * Returns true only when READ_CONTACTS is not granted and at least one publisher still has an
   * IdContact. The limit of "1" is enough to know whether such a row exists.
   */
  public final boolean linkContactThumbnails() {
    SQLiteDatabase database = this.database;
    Context context = this.context;
    if (!Utils.hasPermission(context, "android.permission.READ_CONTACTS")) {
      Cursor cursor = null;
      try {
        cursor = database.query("publishers", new String[] { "_id" }, " Not IdContact Is null ", null, null, null, null, "1");
        if (cursor != null && cursor.moveToFirst()) {
          return true;
        }
      } catch (Exception exception) {
        AppUtils.handleException(exception, context);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    return false;
  }

  public final Cursor queryAdjustments(DateValue date) {
    SwitchingDelegate columns = new SwitchingDelegate("adjustments");
    columns.addColumn("Year", "Year");
    columns.addColumn("Month", "Month");
    columns.addColumn("ReportCount", "ReportCount");
    columns.addColumn("Placements", "Placements");
    columns.addColumn("Video", "Video");
    columns.addColumn("Hours", "Hours");
    columns.addColumn("Minutes", "Minutes");
    columns.addColumn("ReturnVisits", "ReturnVisits");
    columns.addColumn("BibleStudies", "BibleStudies");
    // Each count is read three times: unsuffixed, with reportSuffix and with reportSuffixAlt.
    // Minutes exists only unsuffixed.
    columns.addColumn("ReportCount".concat(reportSuffix), "ReportCount".concat(reportSuffix));
    columns.addColumn("Placements".concat(reportSuffix), "Placements".concat(reportSuffix));
    columns.addColumn("Video".concat(reportSuffix), "Video".concat(reportSuffix));
    columns.addColumn("Hours".concat(reportSuffix), "Hours".concat(reportSuffix));
    columns.addColumn("ReturnVisits".concat(reportSuffix), "ReturnVisits".concat(reportSuffix));
    columns.addColumn("BibleStudies".concat(reportSuffix), "BibleStudies".concat(reportSuffix));
    columns.addColumn("ReportCount".concat(reportSuffixAlt), "ReportCount".concat(reportSuffixAlt));
    columns.addColumn("Placements".concat(reportSuffixAlt), "Placements".concat(reportSuffixAlt));
    columns.addColumn("Video".concat(reportSuffixAlt), "Video".concat(reportSuffixAlt));
    columns.addColumn("Hours".concat(reportSuffixAlt), "Hours".concat(reportSuffixAlt));
    columns.addColumn("ReturnVisits".concat(reportSuffixAlt), "ReturnVisits".concat(reportSuffixAlt));
    columns.addColumn("BibleStudies".concat(reportSuffixAlt), "BibleStudies".concat(reportSuffixAlt));
    columns.addColumn("Notes", "Notes");
    // The filter arguments must give two values, Year then Month, to match the selection.
    return queryTable("adjustments", columns.toStringArray(), "Year=? AND Month=?", BaseDatabase.getFilterArgs(1, date), (String) null, (String) null);
  }

  public final boolean relinkContacts() {
    SQLiteDatabase database = this.database;
    Context context = this.context;
    if (!Utils.hasPermission(context, "android.permission.READ_CONTACTS")) {
      return false;
    }
    Cursor cursor = null;
    try {
      // In table_info, column 1 is the column name. Email and PhoneMobile may be absent, so the
      // second query selects only the columns that exist.
      cursor = database.rawQuery("PRAGMA table_info(publishers)", null);
      boolean hasEmail = false;
      boolean hasPhone = false;
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          do {
            String columnName = cursor.getString(1);
            if ("Email".equals(columnName)) {
              hasEmail = true;
            } else if ("PhoneMobile".equals(columnName)) {
              hasPhone = true;
            }
          } while (cursor.moveToNext());
        }
        cursor.close();
        // Set to null so the finally block does not close this cursor a second time.
        cursor = null;
      }
      if (hasEmail || hasPhone) {
        // The first pass matches only unlinked publishers. If no contact is found, IdContact stays
        // null.
        String selection = "IdContact" + " Is null ";
        SwitchingDelegate columns = new SwitchingDelegate("publishers");
        columns.addColumn("_id", "_id");
        if (hasEmail) {
          columns.addColumn("Email", "Email");
        }
        if (hasPhone) {
          columns.addColumn("PhoneMobile", "PhoneMobile");
        }
        cursor = database.query("publishers", columns.toStringArray(), selection, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
          int idIndex = cursor.getColumnIndex("_id");
          int emailIndex = hasEmail ? cursor.getColumnIndex("Email") : -1;
          int phoneIndex = hasPhone ? cursor.getColumnIndex("PhoneMobile") : -1;
          do {
            String contactUri = ImportPreferenceBase.getContactUri(context,
                emailIndex != -1 ? cursor.getString(emailIndex) : null,
                phoneIndex != -1 ? cursor.getString(phoneIndex) : null);
            ContentValues contentValues = new ContentValues();
            if (contactUri == null) {
              contentValues.putNull("IdContact");
            } else {
              contentValues.put("IdContact", contactUri);
            }
            database.update("publishers", contentValues, "_id=?", new String[] { String.valueOf(cursor.getLong(idIndex)) });
          } while (cursor.moveToNext());
        }
      }
    } catch (Exception exception) {
      AppUtils.handleException(exception, context);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    // The second pass refreshes thumbnailUri for every linked publisher and clears it when the
    // contact has no thumbnail. It runs even if the first pass failed.
    Cursor thumbnailCursor = null;
    boolean updated = false;
    try {
      ArrayList<ColumnRef> columnRefs = new ArrayList<>();
      columnRefs.add(new ColumnRef("publishers", "_id", "_id"));
      columnRefs.add(new ColumnRef("publishers", "IdContact", "IdContact"));
      ArrayList<String> columnNames = new ArrayList<>();
      for (ColumnRef columnRef : columnRefs) {
        columnNames.add(columnRef.toString());
      }
      thumbnailCursor = database.query("publishers", BaseDatabase.toStringArray(columnNames), " Not IdContact Is null ", null, null, null, null);
      if (thumbnailCursor != null && thumbnailCursor.moveToFirst()) {
        int idIndex = thumbnailCursor.getColumnIndex("_id");
        int contactIndex = thumbnailCursor.getColumnIndex("IdContact");
        do {
          ContentValues contentValues = new ContentValues();
          Uri uri = ButtonContact.getThumbnailUri(context, Utils.parseContactId(thumbnailCursor.getString(contactIndex)));
          if (uri == null) {
            contentValues.put("thumbnailUri", (String) null);
          } else {
            contentValues.put("thumbnailUri", uri.toString());
          }
          database.update("publishers", contentValues, "_id=?", new String[] { String.valueOf(thumbnailCursor.getLong(idIndex)) });
        } while (thumbnailCursor.moveToNext());
        updated = true;
      }
    } catch (Exception exception) {
      AppUtils.handleException(exception, context);
    } finally {
      if (thumbnailCursor != null) {
        thumbnailCursor.close();
      }
    }
    // Shortcuts are rebuilt only if at least one linked publisher was processed.
    if (updated) {
      updateShortcuts(context, this.database);
      return true;
    }
    return false;
  }

  public final Cursor queryAttendance(long id) {
    StringBuilder builder = StringUtils.newBuilder(" SELECT ");
    builder.append(attendanceProjection());
    builder.append(",publishers_groups.Name AS GroupDesc FROM attendance");
    appendAttendanceGroupJoin(builder);
    return getById("attendance", builder, id);
  }
}
