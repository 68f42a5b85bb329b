/*
 * Static helpers turn dates, filters and modes into SQL fragments, argument lists and
 * ContentValues. The instance methods combine them, run them on the database field that
 * openDatabase sets, and return cursors or filled report objects. Writes have follow-up steps:
 * saveReportByName refreshes Irregular and Last through updateIrregularCount, publisher saves
 * schedule reminders, and favorite changes rebuild the launcher shortcuts. Clause builders and
 * argument builders come in pairs, such as buildDateFilter with buildStatusArgs or buildClause
 * with getFilterArgs, and each pair must be called with the same mode. Chart and totals methods
 * walk the summary cursors month by month into ReportStats, Summary and bar entries.
 */
package app.report;

import android.Manifest;
import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.service.common.preferences.ImportPreferenceBase;
import com.service.common.widgets.ButtonContact;
import com.service.placepicker.EditTextPlace;
import com.service.secretary.AttendanceDetailSave;
import com.service.secretary.PublisherDetailActivity;
import com.service.secretary.PublisherListActivity;
import com.service.secretary.PublisherSaveActivity;
import com.service.secretary.R;
import com.service.secretary.ServiceDetailSave;
import com.service.secretary.preferences.GeneralPreference;

import app.attendance.StringUtils;
import app.attendance.SwitchingDelegate;
import app.compat.SecretaryUtils;
import app.database.AttendanceFilter;
import app.database.BaseDatabase;
import app.database.ColumnRef;
import app.database.DatabaseHelper;
import app.database.DatabaseUnavailableException;
import app.database.NameOrderTerm;
import app.database.OrderTerm;
import app.database.SelectBuilder;
import app.database.SimpleOrderTerm;
import app.error.AppUtils;
import app.markup.MarkupWriter;
import app.model.DateValue;
import app.model.PublisherFilter;
import app.model.TimeSpan;
import app.ui.Allocation;
import geo.MapBounds;
import spreadsheet.CardTotals;
import spreadsheet.Extent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import app.attendance.DateHelper;
import app.math.MathUtils;

/**
 * Report, attendance and publisher tables are read and written here. Every query pairs each "?"
 * with one entry of an argument list, so appends and argument adds must stay in the same order.
 * <p>
 * Database access for publishers, reports, adjustments and attendance, including contact links and
 * launcher shortcuts derived from publisher rows.
 * <p>
 * Builds report cursors from raw SQL made of UNION ALL branches. Every ? placeholder is bound from
 * one ArrayList, filled in the same order as the SQL text is written, so a join, filter or branch
 * must add its args exactly where its text is appended.
 * <p>
 * Report queries for one publisher, including the service-year view where each year gets a header
 * row ahead of its months.
 * <p>
 * Builds report SQL and totals over the publishers, reports and months_locked tables. Query
 * failures in most methods go to AppUtils.handleException and are not rethrown.
 */
public final class AttendanceDatabase extends BaseDatabase {
    public static final String YearBirth = "Year".concat("Birth");
    public static final String YearBapt = "Year".concat("Bapt");
    /**
     * Alias of the computed service-year column. appendOrderColumn and queryReports both name
     * their Year-plus-offset expression with it, and queryReports sorts on it first, so the alias
     * and the ORDER BY stay in step.
     */
    public static final String YearService = "Year".concat("Service");
    // yearIni is the source for YearDisf in buildGroupSelect unless reportTableAlias is "-1".
    public static final String yearIni = "Year".concat("Ini");
    /**
     * Suffixes of the second and third column sets of the adjustments table, e.g. "Hours" plus
     * "PA" gives HoursPA. saveReport, queryAdjustments and updateReportFlags build column names
     * with them, so each value must match the names in createTables. Only the unsuffixed set has a
     * Minutes column.
     */
    public static final String reportSuffix = "PA";
    public static final String reportSuffixAlt = "PR";

    public AttendanceDatabase(Context context, boolean openWritable) {
        super(context, openWritable);
    }

    // Builds a group header row that is appended to a publisher query with UNION ALL
    public static StringBuilder buildUnionSelect(boolean distinct, int rowType, String column, int last,
                                                      int groupSort, String groupIdSql, String groupDescSql,
                                                      boolean allNulls) {
        // The row follows a publisher SELECT through UNION ALL, and SQLite takes result column
        // names from the first SELECT of a compound query, so only position matters here. rowType
        // fills the first column, a run of Nulls covers the publisher columns, then come idGroup,
        // Last, GroupSort and GroupDesc, then the tail. groupIdSql, groupDescSql and column are
        // SQL expressions, not values, so text must arrive already quoted and escaped, as
        // queryPublisherReportList does with getEscapedString.
        StringBuilder sb = StringUtils.newBuilder(" UNION ALL  SELECT ");
        if (distinct) {
            sb.append(" DISTINCT ");
        }
        sb.append(rowType);
        sb.append(", Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, ");
        sb.append(groupIdSql);
        sb.append(" AS idGroup, ");
        sb.append(last);
        sb.append(" AS Last, ");
        sb.append(groupSort);
        sb.append(" AS GroupSort, ");
        sb.append(groupDescSql);
        sb.append(" AS GroupDesc");
        // When allNulls is false, column is written into two neighbouring tail slots, so a label
        // such as a quoted resource string appears in both. queryPublisherReportList uses this for
        // its summary rows with rowType -100, -99, -95 and -94.
        if (allNulls) {
            sb.append(", Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null");
        } else {
            StringUtils.appendAll(sb, ", Null, Null, ", column, ", ", column);
            sb.append(", Null, Null, Null, Null, Null, Null , Null ");
        }
        return sb;
    }

    // Adds the values at the given index of the source totals to the target totals
    public static void accumulateCounts(MarkupWriter source, MarkupWriter target, int index) {
        // The target and state arrays of each MarkupWriter are Integer slots indexed alike, and
        // null means the slot has no value yet. A null source slot leaves the target alone, a null
        // target slot takes the source value, and otherwise the two are added. Example: a target
        // slot holding null receives 30, and a later call with 25 makes it 55. buildBarData calls
        // this for every slot index, once for attendance and once for attendance2.
        Integer value = ((Integer[]) source.target)[index];
        if (value != null) {
            Integer[] targetValues = (Integer[]) target.target;
            Integer existing = targetValues[index];
            if (existing == null) {
                targetValues[index] = value;
            } else {
                int existingValue = existing;
                targetValues[index] = value.intValue() + existingValue;
            }
        }
        Integer secondValue = ((Integer[]) source.state)[index];
        if (secondValue != null) {
            Integer[] targetValues = (Integer[]) target.state;
            Integer existing = targetValues[index];
            if (existing == null) {
                targetValues[index] = secondValue;
            } else {
                int existingValue = existing;
                targetValues[index] = secondValue.intValue() + existingValue;
            }
        }
    }

    /**
     * Splitting into hours and remaining minutes and joining them again gives totalMinutes back,
     * so the result is totalMinutes divided by count, rounded by MathUtils.round to whole minutes.
     * Example: 10 h 20 min over 3 reports is 620 / 3 = 206.67, giving a span of 207 minutes.
     * buildChartData calls it only when count is above 0, since a float division by zero would
     * give an infinite value.
     */
    public static TimeSpan averageTime(int hours, int minutes, int count) {
        int totalMinutes = hours * 60 + minutes;
        int wholeHours = totalMinutes / 60;
        int restMinutes = totalMinutes % 60;
        return new TimeSpan(0, (int) MathUtils.round((float) (wholeHours * 60 + restMinutes) / count, 0), 0, 0);
    }

    /**
     * Writes at most one placeholder, and addStatusArgs must add its argument at the same point of
     * the list. The ungrouped filter writes Is Null and needs no argument, the disabled-only
     * filter is bound to "1", and a single-group filter is bound to the group id. A null filter or
     * the all-groups filter writes nothing. The text starts with " AND ", so it can only follow an
     * existing condition.
     */
    public static void appendPublisherFilter(StringBuilder sb, PublisherFilter filter) {
        if (filter != null) {
            if (filter.isUngrouped()) {
                StringUtils.appendAll(sb, " AND ", "publishers", ".", "idGroup");
                sb.append(" Is Null");
            } else if (filter.isDisabledOnly()) {
                StringUtils.appendAll(sb, " AND ", "publishers", ".", "Disabled");
                sb.append("=?");
            } else if (!filter.isAllGroups()) {
                StringUtils.appendAll(sb, " AND ", "publishers", ".", "idGroup");
                sb.append("=?");
            }
        }
    }

    /**
     * The period test from buildClause goes into the ON clause, not into a WHERE. With the left
     * join, a publisher without a report in that period still yields one row whose reports columns
     * are NULL, which buildDateFilter modes 10 and 11 then test through reports._id; the inner
     * join drops such publishers. The join's arguments are appended to args right here, so the
     * call must sit exactly where its text lands in the SQL, after the arguments of any earlier
     * text.
     */
    public static void appendReportJoin(StringBuilder sb, DateValue date, int filterType,
                                        ArrayList<String> args, boolean useLeftJoin) {
        if (useLeftJoin) {
            sb.append(" LEFT OUTER JOIN ");
        } else {
            sb.append(" INNER JOIN ");
        }
        StringUtils.appendAll(sb, "reports", " ON ", "publishers", ".");
        StringUtils.appendAll(sb, "_id", "=", "reports", ".");
        sb.append("idPublisher");
        sb.append(BaseDatabase.buildClause("reports", date, filterType));
        BaseDatabase.addAllTo(args, BaseDatabase.getFilterArgs(filterType, date));
    }

    /**
     * Always a left join with filter type 1, so a publisher without an application for the period
     * keeps its row with applications.Pioneer NULL. The COALESCE(reports.PioneerReport,
     * applications.Pioneer, publishers.Pioneer) expressions then fall through to the publisher's
     * own status. The period arguments are added to args at this point, in step with the text.
     */
    public static void appendApplicationJoin(StringBuilder sb, DateValue date, ArrayList<String> args) {
        StringUtils.appendAll(sb, " LEFT OUTER JOIN ", "applications", " ON ", "publishers");
        StringUtils.appendAll(sb, ".", "_id", "=", "applications");
        sb.append(".");
        sb.append("idPublisher");
        sb.append(BaseDatabase.buildClause("applications", date, 1));
        BaseDatabase.addAllTo(args, BaseDatabase.getFilterArgs(1, date));
    }

    /**
     * Adds no placeholders. A left join keeps attendance rows whose idGroup has no matching group;
     * publishers_groups.Name is NULL for those rows.
     */
    public static void appendAttendanceGroupJoin(StringBuilder sb) {
        //receives the join string and appends the Groups join
        StringUtils.appendAll(sb, "   LEFT OUTER JOIN ", "publishers_groups", " ON ", "attendance");
        StringUtils.appendAll(sb, ".", "idGroup", "=", "publishers_groups");
        sb.append(".");
        sb.append("_id");
    }

    /**
     * Left join because publishers.idGroup is NULL for ungrouped publishers, and the foreign key
     * sets it to NULL when its group is deleted. Such rows keep publishers_groups.Name NULL, which
     * callers wrap in ifnull with a placeholder text.
     */
    public static void appendPublisherGroupJoin(StringBuilder sb) {
        //receives the join string and appends the Groups join
        StringUtils.appendAll(sb, "  LEFT OUTER JOIN ", "publishers_groups", " ON ", "publishers");
        StringUtils.appendAll(sb, ".", "idGroup", "=", "publishers_groups");
        sb.append(".");
        sb.append("_id");
    }

    /**
     * Supplies the one argument for the placeholder that appendPublisherFilter writes, so call it
     * at the same position in the argument list. Example: a filter for group 7 adds "7", a
     * disabled-only filter adds "1", and an ungrouped, all-groups or null filter adds nothing.
     */
    public static void addStatusArgs(ArrayList<String> args, PublisherFilter filter) {
        if (filter != null && !filter.isUngrouped()) {
            if (filter.isDisabledOnly()) {
                args.add("1");
            } else if (!filter.isAllGroups()) {
                args.add(String.valueOf(filter.groupId));
            }
        }
    }

    /**
     * Reads the stored value from old (Bundle.getInt gives 0 for a missing key), adds delta,
     * writes the sum into counters and returns whether the sum is non-zero. updateReportFlags ORs
     * these results to set HasData. Example: stored Hours 12 with a delta of -12 writes 0 and
     * returns false.
     */
    public static boolean addIntCounter(ContentValues counters, Bundle old, String key, int delta) {
        int total = old.getInt(key) + delta;
        counters.put(key, Integer.valueOf(total));
        return total != 0;
    }

    /**
     * Rebuilds the whole set of dynamic launcher shortcuts from publishers with Favorite 1,
     * ordered by FullName. ShortcutManager exists only from API 25 (N_MR1), so older devices do
     * nothing. Any failure, including a query error, goes to handleException, and the cursor is
     * closed after the try.
     */
    public static void updateShortcuts(Context context, SQLiteDatabase db) {
        Cursor c = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                String[] args = {String.valueOf(1)};
                SwitchingDelegate proj = new SwitchingDelegate("publishers");
                proj.addColumn("_id", "_id");
                proj.addColumnEntry(null, BaseDatabase.sortNameSql(context), "Name");
                proj.addColumnEntry(null, BaseDatabase.fullNameSql(context), "FullName");
                proj.addColumn("thumbnailUri", "thumbnailUri");

                // The row limit is the per-activity maximum minus the manifest shortcuts, so
                // static and dynamic shortcuts together stay within what ShortcutManager accepts.
                // With a maximum of 5 and 1 manifest shortcut, at most 4 favorites get a shortcut.
                c = db.query(false, "publishers",
                        proj.toStringArray(),
                        "Favorite=?",
                        args, null, null, "FullName",
                        String.valueOf(shortcutManager.getMaxShortcutCountPerActivity() -
                                shortcutManager.getManifestShortcuts().size())
                );
                // With no favorites every dynamic shortcut is removed, so un-favoriting the last
                // publisher also empties the launcher menu.
                if (c != null && c.moveToFirst()) {

                    int colId = c.getColumnIndex("_id");
                    int colName = c.getColumnIndex("Name");
                    int colFullName = c.getColumnIndex("FullName");
                    int colImgUri = c.getColumnIndex("thumbnailUri");

                    ArrayList<ShortcutInfo> list = new ArrayList<>();
                    do {
                        // The Name column, built from sortNameSql, becomes the shortcut's short
                        // label and FullName its long label.
                        list.add(createShortcut(context, c.getLong(colId), c.getString(colName), c.getString(colFullName), c.getString(colImgUri)));
                    } while(c.moveToNext());

                    shortcutManager.setDynamicShortcuts(list);
                } else {
                    shortcutManager.removeAllDynamicShortcuts();
                }
            }
        } catch (Exception err) {
            AppUtils.handleException(err, context);
        }
        if (c != null) c.close();
    }

    // Counts the consecutive irregular months up to the latest of the last six reports and stores it
    public static void updateIrregularCount(SQLiteDatabase database, long publisherId, boolean notify, Context context) {
        // Query and update errors reach the caller; the finally block only closes the cursor. A
        // null database leaves the cursor null, and nothing is written.
        Cursor c = null;
        try {
            SwitchingDelegate proj = new SwitchingDelegate("reports");
            proj.addColumnEntry("reports", "PioneerReport", "PioneerReport");
            proj.addColumnEntry("reports", "Month", "Month");
            proj.addColumnEntry("reports", "Year", "Year");
            // GROUP BY over PioneerReport, Year and Month folds duplicate rows of one month and
            // status into one, and the newest six groups by Year and Month are kept. Two rows of
            // one month with different statuses stay as two groups.
            StringBuilder sql = new StringBuilder(" SELECT ").append(proj)
                    .append(" FROM reports WHERE idPublisher=? GROUP BY reports.PioneerReport,reports.Year,reports.Month ORDER BY reports.Year DESC,reports.Month DESC  LIMIT 6");
            if (database != null) {
                c = database.rawQuery(sql.toString(), new String[]{String.valueOf(publisherId)});
            }
            // moveToLast starts at the oldest of the six and the loop walks toward the newest. Any
            // reported month resets the count, so irregularCount ends as the run of -1 months that
            // ends at the newest report. Example, oldest to newest: -1, 0, -1, -1 gives 2. A
            // publisher without reports skips the update entirely.
            if (c != null && c.moveToLast()) {
                int colYear = c.getColumnIndex("Year");
                int colMonth = c.getColumnIndex("Month");
                int colPioneerReport = c.getColumnIndex("PioneerReport");
                int irregularCount = 0;
                DateValue last;
                do {
                    // After the loop, last holds the newest report's month with day 1, and putInto
                    // stores it under the Last prefix.
                    last = new DateValue(c.getInt(colYear), c.getInt(colMonth), 1);
                    if (c.getInt(colPioneerReport) == -1) {
                        irregularCount++;
                    } else {
                        irregularCount = 0;
                    }
                } while (c.moveToPrevious());
                ContentValues values = new ContentValues();
                values.put("Irregular", Integer.valueOf(irregularCount));
                last.putInto(values, "Last");
                // The toast needs all three conditions: at least one publisher row updated, a
                // streak of six or more, and notify set. Only six rows are read, so the count
                // never exceeds 6. saveReportByName passes false for notify.
                if (database.update("publishers", values, "_id=?", new String[]{String.valueOf(publisherId)}) > 0
                        && irregularCount >= 6 && notify) {
                    AppUtils.showShortToastRes(context, 2131755565);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Counts the publishers that buildReportFilter accepts for date and filter. That builder fills
     * args in the order it writes placeholders, and firstInt falls back to 0 when no value is
     * read.
     */
    public static int countPublishers(AttendanceDatabase database, DateValue date, PublisherFilter filter) {
        StringBuilder sb = new StringBuilder("SELECT  Count(_id) AS ReportCount FROM publishers WHERE ");
        ArrayList<String> args = new ArrayList<>();
        String sql = sb.append(buildReportFilter(date, filter, args)).toString();
        String[] selectionArgs = BaseDatabase.toArray(args);
        return BaseDatabase.firstInt(BaseDatabase.rawQuery(database.database, sql, selectionArgs), 0);
    }

    /**
     * Adds Year plus 1 for months 8 and above, aliased YearService, so the later months of a year
     * count with the next year. Example: Year 2023 Month 9 gives 2024, and Month 3 gives 2023.
     * tableName qualifies both columns, so the same key works for reports and reports_temp.
     */
    public static void appendOrderColumn(SwitchingDelegate proj, String tableName) {
        proj.addColumnPair(tableName.concat(".").concat("Year").concat(" + Case When ").concat(tableName).concat(".")
                .concat("Month").concat(" <8 ").concat("    Then 0 Else 1 End "), YearService);
    }

    /**
     * Creates every table of a new file in order. A SQLException from any statement is printed and
     * swallowed, and the tables after it are not created.
     */
    public static void createTables(SQLiteDatabase mDb) {
        try {
            String sql;
            sql = "create table publishers_groups("+ BaseColumns._ID + " integer primary key autoincrement, " +
                    "Name text not null collate nocase)";
            mDb.execSQL(sql);

            // FirstName is the only required name column. idGroup becomes NULL when its group is
            // deleted, and Irregular starts at 0 and is kept up to date by updateIrregularCount.
            // The four dbl_ columns hold the northeast and southwest corners of a map box, which
            // queryMapPublishers requires to be set.
            sql = "create table publishers("+ BaseColumns._ID + " integer primary key autoincrement, " +
                    "FirstName text not null collate nocase," +
                    "MiddleName text null collate nocase,"+
                    "LastName text null collate nocase,"+
                    "Street text null collate nocase,"+
                    "City text null collate nocase,"+
                    "dbl_NE_Latitude real null, "+
                    "dbl_NE_Longitude real null, "+
                    "dbl_SW_Latitude real null, "+
                    "dbl_SW_Longitude real null, "+
                    "idGroup integer null, "+
                    "Pioneer integer null,"+
                    "Servant integer null," +
                    "Elder integer null," +
                    "Irregular integer not null DEFAULT 0," +
                    "Favorite integer null," +
                    "DayBirth int null," +
                    "MonthBirth int null," +
                    "YearBirth int null," +
                    "SexMF int null," +
                    "Deaf integer null," +
                    "Blind integer null," +
                    "Incarcerated integer null," +
                    "DayBapt int null," +
                    "MonthBapt int null," +
                    "YearBapt int null," +
                    "TurnedOffNotif int null," +
                    "Anointed integer null," +
                    "disfellowshipped integer null," +
                    "DayLast int null," +
                    "MonthLast int null," +
                    "YearLast int null," +
                    "Disabled integer null," +
                    "IdContact text null," +
                    "thumbnailUri text null," +
                    "PhoneMobile text null, "+
        			"PhoneHome text null, "+
        			"PhoneWork text null, "+
        			"EmergencyName text null, "+
        			"EmergencyContact  text null, "+
        			"Email text null, "+
                    "Report15Increments integer null, "+
                    "ConstructionServant integer null, "+
                    "Notes text null, "+
                    "Number int null, "+
                    "FOREIGN KEY(idGroup) REFERENCES publishers_groups(_id) ON DELETE SET NULL) ";
            mDb.execSQL(sql);

            // Reports are removed with their publisher through the cascading key, which needs
            // foreign keys turned on as openDatabase does. OtherCongregation is required. The
            // report queries count rows with PioneerReport -1 as Irregular rather than as reports.
            sql = "create table reports("+ BaseColumns._ID + " integer primary key autoincrement, " +
                    "idPublisher integer not null, " +
                    "Month int not null," +
                    "Year int not null," +
                    "Hours integer not null, " +
                    "Minutes integer not null, " +
                    "HoursLDC integer null, "+
                    "AANotes text null, "+
                    "TSHours integer null, "+
                    "TSNotes text null, "+
                    "Placements integer null, " +
                    "Video integer null, " +
                    "ReturnVisits integer null, " +
                    "BibleStudies integer null, " +
                    "BibleStudies2 integer null, " +
                    "Miles integer null, " +
                    "PioneerReport int null, " +
                    "Notes text null, "+
                    "ConstructionServant int null,"+
                    "OtherCongregation int not null,"+
                    "FOREIGN KEY(idPublisher) REFERENCES publishers(_id) ON DELETE CASCADE) ";
            mDb.execSQL(sql);

            // Same columns as reports, except that idPublisher may be NULL and no foreign key ties
            // it to publishers, so a row need not point to an existing publisher. queryTempReports
            // left-joins publishers, and deletePublisherData removes a deleted publisher's rows
            // explicitly.
            sql = "create table reports_temp("+ BaseColumns._ID + " integer primary key autoincrement, " +
                    "idPublisher integer null, " +
                    "Month int not null," +
                    "Year int not null," +
                    "Hours integer not null, " +
                    "Minutes integer not null, " +
                    "HoursLDC integer null, "+
                    "AANotes text null, "+
                    "TSHours integer null, "+
                    "TSNotes text null, "+
                    "Placements integer null, " +
                    "Video integer null, " +
                    "ReturnVisits integer null, " +
                    "BibleStudies integer null, " +
                    "BibleStudies2 integer null, " +
                    "Miles integer null, " +
                    "PioneerReport int null, " +
                    "Notes text null, "+
                    "ConstructionServant int null, "+
                    "OtherCongregation int not null) ";
            mDb.execSQL(sql);

            // The UNIQUE key allows one row per group and day. saveAttendance looks that row up
            // and updates it rather than inserting a second one.
            sql = "create table attendance("+ BaseColumns._ID + " integer primary key autoincrement, " +
                    "idGroup int not null," +
                    "Day int not null," +
                    "Month int not null," +
                    "Year int not null," +
                    "Meeting int not null, " +
                    "Attendance int not null, " +
                    "Attendance2 int null, " +
                    "Notes text null, " +
                    "UNIQUE (Year, Month, Day, idGroup)); ";
            mDb.execSQL(sql);

            // A month is locked when its row exists. isMonthLocked and lockMonth test only for
            // presence, and getLastLockedMonth takes the newest row.
            sql = "create table months_locked (" +
                    "Year integer not null, " +
                    "Month integer not null, " +
                    "PRIMARY KEY (Year, Month)); ";
            mDb.execSQL(sql);

            // One row per month with three parallel sets of totals: unsuffixed, PA and PR (see
            // reportSuffix). Only the unsuffixed set has Minutes. HasData records whether any
            // total is non-zero, as updateReportFlags sets it.
            sql = "create table adjustments (" +
                    "Year integer not null, " +
                    "Month integer not null, " +
                    "HasData integer not null," +
                    "ReportCount integer null, " +
                    "Placements integer null, " +
                    "Video integer null, " +
                    "Hours integer null, " +
                    "Minutes integer null, " +
                    "ReturnVisits integer null, " +
                    "BibleStudies integer null, " +
                    "ReportCountPA integer null, " +
                    "PlacementsPA integer null, " +
                    "VideoPA integer null, " +
                    "HoursPA integer null, " +
                    "ReturnVisitsPA integer null, " +
                    "BibleStudiesPA integer null, " +
                    "ReportCountPR integer null, " +
                    "PlacementsPR integer null, " +
                    "VideoPR integer null, " +
                    "HoursPR integer null, " +
                    "ReturnVisitsPR integer null, " +
                    "BibleStudiesPR integer null, " +
                    "Notes text null, "+
                    "PRIMARY KEY (Year, Month)); ";
            mDb.execSQL(sql);

            // The composite key allows one application per publisher and month, and rows cascade
            // with their publisher.
            sql = "create table applications (" +
                    "idPublisher integer not null, " +
                    "Year integer not null, " +
                    "Month integer not null, " +
                    "Pioneer integer not null, " +
                    "Hours integer null, " +
                    "Notes text null," +
                    "FOREIGN KEY(idPublisher) REFERENCES publishers(_id) ON DELETE CASCADE, " +
                    "PRIMARY KEY (idPublisher, Year, Month)); ";
            mDb.execSQL(sql);

            // A range has a required start date and an optional end date. queryPublisherReportList
            // treats a range whose YearEnd is NULL as still open.
            sql = "create table disfellowshipped("+ BaseColumns._ID + " integer primary key autoincrement, " +
                    "idPublisher integer not null," +
                    "DayIni int not null," +
                    "MonthIni int not null," +
                    "YearIni int not null," +
                    "DayEnd int null," +
                    "MonthEnd int null," +
                    "YearEnd int null," +
                    "FOREIGN KEY(idPublisher) REFERENCES publishers(_id) ON DELETE CASCADE); ";
            mDb.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes two placeholders: the upper Irregular limit, then the disfellowshipped flag. Every
     * caller in this file binds "6" then "0", which keeps publishers with fewer than six
     * consecutive irregular months who are not disfellowshipped. The text begins with " AND ", so
     * a condition must come before it.
     */
    public static void appendDisfellowshipFilter(StringBuilder sb) {
        StringUtils.appendAll(sb, " AND ", "publishers", ".", "Irregular");
        StringUtils.appendAll(sb, "<?", " AND ", "publishers", ".");
        sb.append("disfellowshipped");
        sb.append("=?");
    }

    /**
     * Column order matters to queryAttendance: its header branch writes Meeting in the sixth
     * position, matching Meeting here after _id, idGroup, Day, Month and Year, and fills the other
     * positions with null.
     */
    public static SwitchingDelegate attendanceProjection() {
        SwitchingDelegate proj = new SwitchingDelegate("attendance");
        proj.addColumn("_id", "_id");
        proj.addColumn("idGroup", "idGroup");
        proj.addColumn("Day", "Day");
        proj.addColumn("Month", "Month");
        proj.addColumn("Year", "Year");
        proj.addColumn("Meeting", "Meeting");
        proj.addColumn("Attendance", "Attendance");
        proj.addColumn("Attendance2", "Attendance2");
        proj.addColumn("Notes", "Notes");
        return proj;
    }

    /**
     * Arguments for buildActiveWhereClause in its placeholder order. First come the date arguments
     * of today minus one year, one month and one day for baptismClause, then "0" for Disabled and
     * "0" for disfellowshipped. Example: from day 15 of month 5 of 2024 the date becomes day 14 of
     * month 4 of 2023.
     */
    public static String[] zeroCountArgs() {
        DateValue date = DateHelper.today();
        date.addYears(-1);
        date.addMonths(-1);
        date.addDays(-1);
        String[] args = BaseDatabase.getDateArgs(date);
        Integer zero = 0;
        return BaseDatabase.concatArrays(args, String.valueOf(zero), String.valueOf(zero));
    }

    /**
     * buildClause's text follows the id test directly, so it carries its own connector.
     * buildReportArgs with the same date and filterType gives the matching argument list, with the
     * publisher id first.
     */
    public static String publisherSelection(String tableName, DateValue date, int filterType) {
        return tableName + ".idPublisher=?" + BaseDatabase.buildClause(tableName, date, filterType);
    }

    public static SwitchingDelegate getTable(String tableName) {
        return reportProjection(tableName);
    }

    public static SwitchingDelegate tableProjection(String tableName) {
        return reportProjection(tableName);
    }

    public static String buildSelection(String tableName, DateValue date, int filterType) {
        return publisherSelection(tableName, date, filterType);
    }

    public static ArrayList buildSelectionArgs(DateValue date, int partMode, long idPublisher) {
        return buildReportArgs(date, partMode, idPublisher);
    }

    public static String buildReportQuery(DateValue date, int partType, int mode, PublisherFilter publisherFilter, ArrayList<String> filterArgs, boolean excludeConstruction) {
        return buildReportSummaryQuery(date, partType, mode, publisherFilter, filterArgs, excludeConstruction);
    }

    /**
     * Returns the cursor from queryAdjustedCursor, which may re-query from another start month
     * when adjustWeeks is set and type is 10.
     */
    public final Cursor queryPublisherReports(long idPublisher, DateValue firstDate, int type, boolean addSubtotalNumber,
                                              boolean isAscending, boolean adjustWeeks) {
        return queryAdjustedCursor(idPublisher, firstDate, type, addSubtotalNumber, isAscending, adjustWeeks);
    }

    /**
     * Used for both reports and reports_temp, whose columns match, so queryTempReports can reuse
     * it.
     */
    public static SwitchingDelegate reportProjection(String tableName) {
        SwitchingDelegate proj = new SwitchingDelegate(tableName);
        proj.addColumn("_id", "_id");
        proj.addColumn("idPublisher", "idPublisher");
        proj.addColumn("Month", "Month");
        proj.addColumn("Year", "Year");
        proj.addColumn("Hours", "Hours");
        proj.addColumn("Minutes", "Minutes");
        proj.addColumn("Placements", "Placements");
        proj.addColumn("Video", "Video");
        proj.addColumn("ReturnVisits", "ReturnVisits");
        proj.addColumn("BibleStudies", "BibleStudies");
        proj.addColumn("BibleStudies2", "BibleStudies2");
        proj.addColumn("Miles", "Miles");
        proj.addColumn("PioneerReport", "PioneerReport");
        proj.addColumn("HoursLDC", "HoursLDC");
        proj.addColumn("AANotes", "AANotes");
        proj.addColumn("TSHours", "TSHours");
        proj.addColumn("TSNotes", "TSNotes");
        proj.addColumn("ConstructionServant", "ConstructionServant");
        proj.addColumn("OtherCongregation", "OtherCongregation");
        proj.addColumn("Notes", "Notes");
        return proj;
    }

    /**
     * The first four characters of buildClause's text are removed so the text can start a WHERE
     * clause on its own. Callers bind getFilterArgs(filterType, date) and then, only when groupId
     * is not 0, the group id. A groupId of 0 means every group.
     */
    public static String attendanceSelection(AttendanceFilter filter, DateValue date, int filterType) {
        StringBuilder sb = new StringBuilder();
        sb.append(BaseDatabase.stripLeadingFour(BaseDatabase.buildClause("attendance", date, filterType)));
        if (filter.groupId != 0) {
            sb.append(" AND idGroup=?");
        }
        return sb.toString();
    }

    // 1 when the date falls on a Saturday or Sunday, else 0
    public static int isWeekend(DateValue date) {
        int dayOfWeek = date.toCalendar().get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek != Calendar.SUNDAY && dayOfWeek != Calendar.SATURDAY) {
            return 0;
        }
        return 1;
    }

    // Selection arguments for the publisher list in the given filter mode
    public static String[] buildStatusArgs(PublisherFilter filter, int filterMode) {
        // Arguments follow buildDateFilter's text order for the same mode: the mode's own test,
        // the publisher filter's argument, the Disabled flag, the two disfellowship arguments,
        // then the trailing OtherCongregation value. Example for mode 2 with group 7: "0" for
        // SexMF, "7", "0" for Disabled, then "6" and "0". These match SexMF=?, idGroup=?,
        // Disabled=?, Irregular<? and disfellowshipped=?.
        ArrayList<String> args = new ArrayList<>();
        boolean addActiveArg = true;
        boolean addTrailingArg = false;
        switch (filterMode) {
            // Mode -1 lists everyone without conditions, so the only argument is the publisher
            // filter's.
            case -1:
                addActiveArg = false;
                break;
            // Mode 31's baptismClause is bound to the date arguments of today minus one year and
            // six months.
            case 31: {
                DateValue date = DateHelper.today();
                date.addYears(-1);
                date.addMonths(-6);
                BaseDatabase.addAllTo(args, BaseDatabase.getDateArgs(date));
                break;
            }
            // Mode 1 binds Favorite to 1. Modes 2 and 3 bind SexMF to 0 and 1, and
            // buildPublisherValues stores 1 for male and 0 for female.
            case 1:
                args.add("1");
                break;
            case 2:
                args.add("0");
                break;
            case 3:
                args.add("1");
                break;
            // Modes 10 and 12 bind reports.OtherCongregation last, because buildDateFilter writes
            // that test after everything else for them, and they have no Disabled test. Mode 12
            // first binds PioneerReport to -1.
            case 10:
                addTrailingArg = true;
                addActiveArg = false;
                break;
            case 11:
                break;
            case 12:
                args.add(String.valueOf(-1));
                addTrailingArg = true;
                addActiveArg = false;
                break;
            // The status modes bind the OtherCongregation, Disabled, Irregular and
            // disfellowshipped placeholders that sit inside their COALESCE test, and they skip the
            // separate Disabled flag.
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 50:
            case 51:
                args.add("0");
                args.add("0");
                args.add("6");
                args.add("0");
                addActiveArg = false;
                break;
            // Mode 18 binds reports.ConstructionServant to 1, and mode 19 binds OtherCongregation
            // to 1.
            case 18:
            case 19:
                args.add("1");
                addActiveArg = false;
                break;
            case 33:
                args.add("1");
                break;
            case 34:
            case 35:
                args.add("1");
                break;
            case 36:
                args.add("1");
                args.add("1");
                break;
            case 37:
                args.add(String.valueOf(1));
                break;
            case 38:
                args.add(String.valueOf(2));
                break;
            case 39:
                args.add("1");
                break;
            case 40:
            case 41:
                args.add("1");
                break;
            // Mode 42 binds Irregular to at least 6 and disfellowshipped to 0.
            case 42:
                args.add("6");
                args.add("0");
                break;
            case 43:
                args.add("1");
                break;
            // Section modes 60 to 72 add no test and no Disabled flag; queryPioneerPublishers adds
            // its own arguments.
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
                addActiveArg = false;
                break;
            default:
                break;
        }
        addStatusArgs(args, filter);
        // The Disabled flag, for the modes that buildDateFilter gives a Disabled test. It is
        // skipped for a disabled-only filter.
        if (addActiveArg && (filter == null || !filter.isDisabledOnly())) {
            args.add("0");
        }
        // The two appendDisfellowshipFilter arguments, for the modes that buildDateFilter gives
        // that filter: 0, 2, 3, 11, 40, 41, 51 (its second copy) and 30 to 33.
        if (filterMode != 0 && filterMode != 11 && filterMode != 51 && filterMode != 2 && filterMode != 3
                && filterMode != 40 && filterMode != 41) {
            switch (filterMode) {
                case 30:
                case 31:
                case 32:
                case 33:
                    args.add("6");
                    args.add("0");
                    break;
                default:
                    break;
            }
        } else {
            args.add("6");
            args.add("0");
        }
        // Added last because buildDateFilter writes the OtherCongregation test of modes 10 and 12
        // after every other condition.
        if (addTrailingArg) {
            args.add("0");
        }
        // Null entries are removed from the final array.
        String[] all = BaseDatabase.toArray(args);
        ArrayList<String> nonNull = new ArrayList<>();
        for (String arg : all) {
            if (arg != null) {
                nonNull.add(arg);
            }
        }
        return BaseDatabase.toArray(nonNull);
    }

    /**
     * Builds "(" + first format string filled with month's name + " " + second format string
     * filled with the formatted date + ")". The month name is lower-cased unless the boolean
     * resource says otherwise.
     */
    public static String buildPublisherNameClause(Context context, DateValue month, DateValue date) {
        StringBuilder sb = new StringBuilder("(");
        String monthName = DateHelper.getMonthName(context, month.month);
        return sb.append(context.getString(2131755226,
                !context.getResources().getBoolean(2131034122) ? monthName.toLowerCase() : monthName)).append(" ")
                .append(context.getString(2131755227, DateHelper.formatDate(context, date, false))).append(")").toString();
    }

    /**
     * Only a HasData of exactly 1 counts as data. findInt's last argument 0 is the fallback when
     * no row exists (isMonthLocked passes -1 for the same purpose), so a month without a row reads
     * as having no data.
     */
    public final boolean hasAdjustmentData(DateValue date) {
        String[] args = getFilterArgs(1, date);
        return findInt("adjustments", "HasData", "Year=? AND Month=?", args, 0) == 1;
    }

    public final boolean saveAttendance(long idGroup, DateValue date, int type, Integer count, String notes) {
        // The clause from attendanceDayClause takes year, month and day, and the group test
        // follows it, so params lists those three and then idGroup. findId returns 0 when no row
        // exists. Meeting comes from isWeekend, so Saturday and Sunday records get 1 and other
        // days 0. type is stored in Attendance and count in Attendance2.
        StringBuilder where = new StringBuilder();
        where.append(attendanceDayClause());
        where.append(" AND ");
        where.append("idGroup");
        where.append("=?");
        ArrayList<String> params = new ArrayList<>();
        addAllTo(params, String.valueOf(date.year), String.valueOf(date.month), String.valueOf(date.day));
        params.add(String.valueOf(idGroup));
        int dayOfWeek = isWeekend(date);
        long id = findId("attendance", where.toString(), toStringArray(params));
        if (id == 0L) {
            ContentValues values = getAttendanceValues(date, dayOfWeek, type, count, notes);
            // idGroup is written only on insert; an update keeps the row's group, which is part of
            // the lookup key anyway.
            values.put("idGroup", idGroup);
            long newId = insertRow(values, "attendance");
            if (newId == -1L) return false;
            else return true;
        } else {
            ContentValues values = getAttendanceValues(date, dayOfWeek, type, count, notes);
            return updateById("attendance", values, id);
        }
    }

    /**
     * Saves by name: the full-name SQL expression is compared with the name formatted from the
     * three parts, so saving the same name again updates that publisher instead of adding another.
     * New rows start with Favorite 0, and both paths reschedule the baptism reminder from bapDate.
     * idGroup, isServant, isElder, birthDate and bapDate must not be null, because they are
     * unboxed or called.
     */
    public final boolean savePublisher(Integer number, String firstName, String middleName, String lastName, String idContact, String thumbnailUri, Long idGroup, Integer isPioneer, Integer isServant, Integer isElder, DateValue birthDate, Integer sex, DateValue bapDate, Integer isAnointed, Integer isDfp, int isDisabled, String phoneMobile, String phoneHome, String phoneWork, String email, String emergencyName, String emergencyContact, String street, String city, String notes) {
        ContentValues values = new ContentValues();
        if (number != null) values.put("Number", number);
        values.put("FirstName", trimOrNull(firstName));
        values.put("MiddleName", trimOrNull(middleName));
        values.put("LastName", trimOrNull(lastName));

        if (!StringUtils.isBlank(idContact)) values.put("IdContact", idContact);
        if (!StringUtils.isBlank(thumbnailUri)) values.put("thumbnailUri", thumbnailUri);

        Long idGroupToUse = idGroup;
        // A group id of 0 means no group, so the column is left out and an update keeps the stored
        // group.
        if (idGroup == 0) idGroupToUse = null;
        if (idGroupToUse != null) values.put("idGroup", idGroupToUse);

        values.put("Pioneer", isPioneer);
        values.put("Servant", isServant);
        values.put("Elder", isElder);
        values.put("Anointed", isAnointed);
        values.put("disfellowshipped", isDfp);
        values.put("Disabled", isDisabled);
        // Deaf, Blind and Incarcerated are always written as 0, so an update clears any earlier
        // value.
        values.put("Deaf", 0);
        values.put("Blind", 0);
        values.put("Incarcerated", 0);

        // Unset dates are not written, so an update keeps the stored date.
        if (!birthDate.isUnset()) birthDate.putDate(values, "Birth");
        if (!bapDate.isUnset()) bapDate.putDate(values, "Bapt");

        Integer sexMf = sex;
        // Servants and elders are stored with SexMF 1, the value buildPublisherValues uses for
        // male, whatever sex was passed in.
        if (isServant == 1 || isElder == 1) sexMf = 1;
        if (sexMf != null) values.put("SexMF", sexMf);

        // Blank optional texts are skipped rather than stored as NULL, so an update never clears
        // them.
        if (!StringUtils.isBlank(phoneMobile)) values.put("PhoneMobile", phoneMobile);
        if (!StringUtils.isBlank(phoneHome)) values.put("PhoneHome", phoneHome);
        if (!StringUtils.isBlank(phoneWork)) values.put("PhoneWork", phoneWork);
        if (!StringUtils.isBlank(email)) values.put("Email", email);
        if (!StringUtils.isBlank(emergencyName)) values.put("EmergencyName", emergencyName);
        if (!StringUtils.isBlank(emergencyContact)) values.put("EmergencyContact", emergencyContact);
        if (!StringUtils.isBlank(street)) values.put("Street", street);
        if (!StringUtils.isBlank(city)) values.put("City", city);
        if (!StringUtils.isBlank(notes)) values.put("Notes", notes);

        ArrayList<String> where = new ArrayList<>();
        Context context = this.context;
        String fullNameColumn = fullNameSql(context);
        String fullName = util.AppUtils.formatFullName(context, firstName, middleName, lastName);
        where.add(fullName);
        // -1 is the not-found fallback; any other value is the id of a publisher whose full name
        // matches exactly.
        long existingId = findIdOrDefault("publishers", fullNameColumn + "=?", toStringArray(where), -1L);

        if (existingId == -1L) {
            values.put("Favorite", 0);
            long newId = insertRow(values, "publishers");
            if (newId == -1L) return false;
            PublisherSaveActivity.scheduleAlarm(context, newId, bapDate, false);
            return true;
        } else {
            boolean updated = updateById("publishers", values, existingId);
            if (!updated) return false;
            PublisherSaveActivity.scheduleAlarm(context, existingId, bapDate, false);
            return true;
        }
    }

    /**
     * Stores one month's report for a publisher named by text. The date must be set, with a year
     * above 1900 and a month from 0 to 11. Minutes, placements, video, return visits and miles are
     * stored as 0, and a report already stored for that publisher and month is overwritten. Every
     * rejected input and failed write returns false. A successful write returns true even if the
     * Irregular refresh fails.
     */
    public final boolean saveReportByName(String fullName, DateValue date, int shared, int bibleStudies, int bibleStudies2, int pioneerType, int hours, int hoursLdc, int tsHours, String notes, int otherCongregation) {
        if (StringUtils.isBlank(fullName)) {
            return false;
        }
        if (!date.isUnset() && date.year > 1900) {
            int month = date.month;
            if (month >= 0 && month <= 11) {
                String name = fullName.trim();
                Context context = this.context;
                // The trimmed name is tried in fullNameSql order first and then in the reversed
                // order, so "Ann Lee" and "Lee Ann" find the same publisher.
                long idPublisher = findIdOrDefault("publishers", fullNameSql(context).concat("=?"), new String[]{name}, -1L);
                if (idPublisher == -1L) {
                    idPublisher = findIdOrDefault("publishers", fullNameReversedSql(context).concat("=?"), new String[]{name}, -1L);
                }
                // Both the not-found fallback -1 and an id of 0 count as no publisher.
                if (idPublisher == -1L || idPublisher == 0L) {
                    return false;
                }
                // A shared value of -1 is rejected. A shared value of 1 with a pioneer type of at
                // least 1 needs some hours, and a pioneerType of 0 must carry no hours, LDC hours
                // or TS hours. Example: shared 1, pioneerType 2 and hours 0 return false.
                if (shared == -1) {
                    return false;
                }
                if (shared == 1 && pioneerType >= 1 && hours == 0) {
                    return false;
                }
                if (pioneerType == 0 && (hours > 0 || hoursLdc > 0 || tsHours > 0)) {
                    return false;
                }
                // A month without activity is stored with PioneerReport = -1
                ContentValues values = buildReportValues(date, hours, 0, 0, 0, 0, bibleStudies, bibleStudies2, 0,
                        shared == 0 ? -1 : pioneerType, hoursLdc, null, tsHours, null, 0, otherCongregation, notes);
                // Looks up the publisher's report for the month. Filter type 1 binds year and
                // month, as the "Year=? AND Month=?" clause in hasAdjustmentData shows.
                long idReport = findIdOrDefault("reports", publisherSelection("reports", date, 1),
                        toStringArray(buildReportArgs(date, 1, idPublisher)), -1L);
                if (idReport == -1L) {
                    values.put("idPublisher", idPublisher);
                    values.put("Month", date.month);
                    values.put("Year", date.year);
                    if (insertRow(values, "reports") == -1L) {
                        return false;
                    }
                } else if (!updateById("reports", values, idReport)) {
                    return false;
                }
                // The Irregular count is refreshed without a toast. Its errors are reported but do
                // not change the result.
                try {
                    updateIrregularCount(database, idPublisher, false, context);
                } catch (Exception ex) {
                    AppUtils.handleException(ex, context);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * -1 is the fallback when no row exists, so any stored row, even one whose Month is 0, reads
     * as locked.
     */
    public final boolean isMonthLocked(DateValue date) {
        String[] args = getFilterArgs(1, date);
        int month = findInt("months_locked", "Month", "Year=? AND Month=?", args, -1);
        return month != -1;
    }

    /**
     * The shortcut opens PublisherDetailActivity for the id with Favorite 1 in the extras, behind
     * a back stack built from PublisherListActivity's parents, so Back leads to the list. The
     * shortcut id is the publisher id as text, so a publisher always maps to the same shortcut.
     * The contact photo is used only when READ_CONTACTS is granted; an error while loading it is
     * logged and a drawable resource is used instead.
     */
    public static ShortcutInfo createShortcut(Context context, long id, String title, String subtitle, String photoUri) {
        Intent baseIntent = new Intent(context, PublisherDetailActivity.class);
        baseIntent.setAction(Intent.ACTION_VIEW);
        baseIntent.putExtra(BaseColumns._ID, id);
        baseIntent.putExtra("FullName", title);
        baseIntent.putExtra("Favorite", 1);

        Icon icon = null;
        try {
            if (!StringUtils.isBlank(photoUri)) {
                Bitmap bitmap = null;
                if (util.AppUtils.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
                    bitmap = ButtonContact.loadCircularBitmap(context, photoUri);
                }
                if (bitmap != null) {
                    icon = Icon.createWithBitmap(bitmap);
                }
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
        if (icon == null) {
            icon = Icon.createWithResource(context, 2131230913);
        }

        Intent targetIntent = baseIntent;
        Intent[] parentIntents = TaskStackBuilder.create(context).addParentStack(PublisherListActivity.class).addNextIntent(targetIntent).getIntents();

        return new ShortcutInfo.Builder(context, String.valueOf(id)).setShortLabel(title).setLongLabel(subtitle).setIcon(icon).setIntents(parentIntents).build();
    }

    /**
     * Counts the rows that buildActiveWhereClause matches with the arguments from zeroCountArgs,
     * the same pair syncBaptizedContacts queries with. Returns true for one or more.
     */
    public final boolean hasActivePublishers() {
        String[] args = zeroCountArgs();
        StringBuilder where = buildActiveWhereClause();
        String sql = new StringBuilder("SELECT Count(_id) FROM publishers WHERE ").append(where).toString();
        int count = firstInt(rawQuery(database, sql, args), 0);
        return count > 0;
    }

    /**
     * Binds Deaf 1, Disabled 0 and disfellowshipped 0, in that order. The count must exceed one,
     * not zero, because queryPublisherReportList adds its deaf summary row only then.
     */
    public final boolean hasMultipleDeafActivePublishers() {
        ArrayList<String> params = new ArrayList<>();
        params.add("1");
        params.add("0");
        params.add("0");
        String[] args = toStringArray(params);
        int count = firstInt(rawQuery(database, "Select Count(_id) From publishers Where Deaf=? And Disabled=? And disfellowshipped=?", args), 0);
        return count > 1;
    }

    /**
     * The full name in the order opposite to fullNameSql: "Lee Ann" where fullNameSql gives "Ann
     * Lee", and "Ann Lee" when the last name comes first.
     */
    public static String fullNameReversedSql(Context context) {
        String first = "LastName";
        String second = "FirstName";
        String third = "MiddleName";
        if (isLastNameFirst(context)) {
            first = "FirstName";
            second = "MiddleName";
            third = "LastName";
        }
        // Each later part is prefixed by a space inside its IfNull, so a NULL part adds nothing,
        // and Trim drops the leading space left when the first part is NULL. Example: LastName
        // NULL, FirstName Ann and MiddleName NULL give "Ann".
        return "Trim(IfNull(publishers." + first + ",'') ||  IfNull(' ' || publishers." + second
                + ", '') ||  IfNull(' ' || publishers." + third + ", ''))";
    }

    /**
     * true gives the fullNameSql order and false the reversed one; createColumnList and buildQuery
     * pass their flags straight through.
     */
    public static String getSortKeyColumn(Context context, boolean firstNameFirst) {
        if (firstNameFirst) {
            return fullNameSql(context);
        }
        return fullNameReversedSql(context);
    }

    /**
     * putDate with an empty prefix fills the unprefixed date columns of attendance. dayType goes
     * to Meeting, attended to Attendance, and total (which may be null) to Attendance2. Notes go
     * through trimOrNull.
     */
    public static ContentValues getAttendanceValues(DateValue date, int dayType, int attended, Integer total, String notes) {
        ContentValues values = new ContentValues();
        date.putDate(values, "");
        values.put("Meeting", dayType);
        values.put("Attendance", attended);
        values.put("Attendance2", total);
        values.put("Notes", trimOrNull(notes));
        return values;
    }

    /**
     * Placeholders in order: those of baptismClause, then Disabled and disfellowshipped.
     * TurnedOffNotif Is Null needs none. zeroCountArgs builds a matching list.
     */
    public static StringBuilder buildActiveWhereClause() {
        StringBuilder sb = baptismClause();
        sb.append(" AND ");
        sb.append("Disabled");
        sb.append("=?");
        sb.append(" AND ");
        sb.append("disfellowshipped");
        StringUtils.appendClauses(sb, "=?", " AND ", "TurnedOffNotif", " Is Null ");
        return sb;
    }

    /**
     * Builds the header row of one queryPioneerPublishers section through buildUnionSelect:
     * distinct, rowType 0, GroupSort 0 and queryMode as Last. With includeGroupColumn, idGroup
     * comes from publishers.idGroup and the description is the expression passed as baseWhere,
     * giving one header per group. Otherwise idGroup is -queryMode and the description is the
     * escaped text of the resource id passed as groupId; e.g. queryMode 69 gives idGroup -69.
     * includeInactive only turns the tail into Nulls.
     */
    public final StringBuilder buildGroupFilter(int queryMode, StringBuilder baseWhere, boolean includeGroupColumn, int groupId, boolean everyoneGroup, boolean includeInactive) {
        String column;
        String value;
        if (includeGroupColumn) {
            String tableName = "publishers".concat(".");
            column = tableName.concat("idGroup");
            value = baseWhere.toString();
        } else {
            column = String.valueOf(-queryMode);
            value = "'" + getEscapedString(groupId) + "'";
        }
        return buildUnionSelect(true, 0, "Null", queryMode, 0, column, value, includeInactive);
    }

    /**
     * Keeps publishers who, in the filter-type-3 period, have a report not marked -1 and a report
     * with OtherCongregation bound to 0. They must also either be neither disabled nor
     * disfellowshipped, or have a report from this congregation in the single month. A disabled
     * publisher who reported that month is therefore still counted.
     */
    public static StringBuilder buildReportFilter(DateValue date, PublisherFilter publisherFilter, ArrayList<String> filterParams) {
        StringBuilder sb = StringUtils.newBuilder("publishers._id IN ( Select idPublisher From reports WHERE reports.PioneerReport <> -1");
        sb.append(buildClause("reports", date, 3));
        sb.append(") AND publishers._id IN ( Select idPublisher From reports WHERE reports.OtherCongregation=? ");
        // These are added after the OtherCongregation text is written, but they bind the first
        // period clause. The list ends up as: period arguments, "0" for OtherCongregation, period
        // arguments, "0" and "0" for Disabled and disfellowshipped, "0" for OtherCongregation,
        // month arguments, and the publisher filter's argument. That is the placeholder order of
        // the text.
        addAllTo(filterParams, getFilterArgs(3, date));
        sb.append(buildClause("reports", date, 3));
        sb.append(")  AND ((publishers.Disabled=? And publishers.disfellowshipped=?) Or publishers._id IN ( Select idPublisher From reports WHERE reports.OtherCongregation=? ");
        addAllTo(filterParams, "0");
        addAllTo(filterParams, getFilterArgs(3, date));
        sb.append(buildClause("reports", date, 1));
        sb.append("))");
        addAllTo(filterParams, "0", "0");
        addAllTo(filterParams, "0");
        addAllTo(filterParams, getFilterArgs(1, date));
        appendPublisherFilter(sb, publisherFilter);
        addStatusArgs(filterParams, publisherFilter);
        return sb;
    }

    /**
     * The publisher id comes first, then getFilterArgs(partMode, date), matching
     * publisherSelection's idPublisher test followed by buildClause.
     */
    public static ArrayList buildReportArgs(DateValue date, int partMode, long idPublisher) {
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(idPublisher));
        addAllTo(args, getFilterArgs(partMode, date));
        return args;
    }

    /**
     * Unlike savePublisher, this writes every column, NULLs included, and Deaf, Blind,
     * Incarcerated and Favorite take the given values. idGroup 0 becomes NULL. SexMF is 1 for
     * male, 0 for female and NULL otherwise. A blank nfcToken clears Number, isNoHelper goes to
     * ConstructionServant, and the map box is cleared when no place is set. Street and City are
     * read from the place editor's text fields without trimming.
     */
    public static ContentValues buildPublisherValues(String firstName, String middleName, String lastName, String idContact, String thumbnailUri, long idGroup, int isFavorite, int isPioneer, int isServant, int isElder, DateValue birthDate, boolean isMale, boolean isFemale, int isDeaf, int isBlind, int isIncarcerated, DateValue baptism, int isAnointed, int isDisfellowshipped, int isDisabled, int isNoHelper, String mobilePhone, String homePhone, String workPhone, String email, String emergencyName, String emergencyPhone, EditTextPlace locationEdit, String nfcToken, String notes) {
        ContentValues values = new ContentValues();
        values.put("FirstName", trimOrNull(firstName));
        values.put("MiddleName", trimOrNull(middleName));
        values.put("LastName", trimOrNull(lastName));
        values.put("IdContact", idContact);
        values.put("thumbnailUri", thumbnailUri);

        if (idGroup == 0L) values.putNull("idGroup");
        else values.put("idGroup", idGroup);

        values.put("Favorite", isFavorite);
        values.put("Pioneer", isPioneer);
        values.put("Servant", isServant);
        values.put("Elder", isElder);
        values.put("Anointed", isAnointed);
        values.put("disfellowshipped", isDisfellowshipped);
        birthDate.putDate(values, "Birth");
        baptism.putDate(values, "Bapt");

        if (isMale) values.put("SexMF", 1);
        else if (isFemale) values.put("SexMF", 0);
        else values.putNull("SexMF");

        values.put("Deaf", isDeaf);
        values.put("Blind", isBlind);
        values.put("Incarcerated", isIncarcerated);
        if (StringUtils.isBlank(nfcToken)) values.putNull("Number");
        else values.put("Number", nfcToken);
        values.put("Disabled", isDisabled);
        values.put("ConstructionServant", isNoHelper);
        values.put("PhoneMobile", trimOrNull(mobilePhone));
        values.put("PhoneHome", trimOrNull(homePhone));
        values.put("PhoneWork", trimOrNull(workPhone));
        values.put("Email", trimOrNull(email));
        values.put("EmergencyName", trimOrNull(emergencyName));
        values.put("EmergencyContact", trimOrNull(emergencyPhone));
        values.put("Street", locationEdit.streetText.getText().toString());
        values.put("City", locationEdit.cityText.getText().toString());

        MapBounds bounds = locationEdit.place;
        if (bounds != null) {
            values.put("dbl_NE_Latitude", bounds.northEast.latitude);
            values.put("dbl_NE_Longitude", locationEdit.place.northEast.longitude);
            values.put("dbl_SW_Latitude", locationEdit.place.southWest.latitude);
            values.put("dbl_SW_Longitude", locationEdit.place.southWest.longitude);
        } else {
            values.put("dbl_NE_Latitude", (Double) null);
            values.put("dbl_NE_Longitude", (Double) null);
            values.put("dbl_SW_Latitude", (Double) null);
            values.put("dbl_SW_Longitude", (Double) null);
        }

        values.put("Notes", trimOrNull(notes));
        return values;
    }

    /**
     * Zero HoursLDC, TSHours and ConstructionServant are stored as NULL, so
     * buildReportSummaryQuery's ConstructionServant Is Null test keeps reports that had 0. The
     * other counts are stored as given, zeros included. Year and Month are always written, so an
     * update may move the report to date's month.
     */
    public static ContentValues buildReportValues(DateValue date, int hours, int minutes, int placements, int video, int returnVisits, int bibleStudies, int bibleStudies2, int miles, int pioneerReport, int hoursLdc, String aaNotes, int tsHours, String tsNotes, int constructionServant, int otherCongregation,
                                                  String notes) {
        ContentValues values = new ContentValues();
        values.put("Year", date.year);
        values.put("Month", date.month);
        values.put("Hours", hours);
        values.put("Minutes", minutes);
        values.put("Placements", placements);
        values.put("Video", video);
        values.put("ReturnVisits", returnVisits);
        values.put("BibleStudies", bibleStudies);
        values.put("BibleStudies2", bibleStudies2);
        values.put("Miles", miles);
        values.put("PioneerReport", pioneerReport);

        if (hoursLdc == 0) values.putNull("HoursLDC");
        else values.put("HoursLDC", hoursLdc);

        values.put("AANotes", trimOrNull(aaNotes));

        if (tsHours == 0) values.putNull("TSHours");
        else values.put("TSHours", tsHours);

        values.put("TSNotes", trimOrNull(tsNotes));

        if (constructionServant == 0) values.putNull("ConstructionServant");
        else values.put("ConstructionServant", constructionServant);

        values.put("OtherCongregation", otherCongregation);
        values.put("Notes", trimOrNull(notes));
        return values;
    }

    /**
     * Sums reports per month for one status group chosen by mode, counting only reports with
     * OtherCongregation 0. Mode 0 takes PioneerReport 0 and -1, mode 5 takes 2 and above, mode 6
     * takes 0 for deaf publishers, and mode 10 takes everything except 3 and 4, split per status;
     * any other mode takes that exact PioneerReport. ReportCount counts rows not marked -1, and
     * Irregular counts those marked -1. filterArgs receives, in text order, the publisher filter's
     * argument, "0", the mode's values and partType's period arguments.
     */
    public static String buildReportSummaryQuery(DateValue date, int partType, int mode, PublisherFilter publisherFilter, ArrayList<String> filterArgs, boolean excludeConstruction) {
        SwitchingDelegate delegate = new SwitchingDelegate("reports");
        delegate.addColumn("Year", "Year");
        delegate.addColumn("Month", "Month");
        delegate.addSumOf("Hours");
        delegate.addSumOf("Minutes");
        delegate.addSumOf("HoursLDC");
        delegate.addSumOf("TSHours");
        delegate.addSumOf("Miles");
        delegate.addSumOf("Placements");
        delegate.addSumOf("Video");
        delegate.addSumOf("ReturnVisits");
        delegate.addSumOf("BibleStudies");
        delegate.addSumOf("BibleStudies2");

        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(delegate);

        StringBuilder notesColumn = new StringBuilder();
        // Mode 10 maps -1 to 0 in its PioneerReport expression and groups by that expression, so a
        // month's irregular and normal publisher reports share one row while auxiliary and regular
        // pioneers get their own rows. Other modes output an empty Notes column and, for 0, 1 and
        // 5, a constant PioneerReport.
        if (mode == 10) {
            notesColumn.append(", Case When reports.PioneerReport = -1 Then 0 Else reports.PioneerReport End ");
            sql.append(notesColumn);
            sql.append(" AS PioneerReport");
        } else {
            sql.append(", '' AS Notes");
        }

        if (mode == 0) {
            sql.append(", 0 AS PioneerReport");
        } else if (mode == 1) {
            sql.append(", 1 AS PioneerReport");
        } else if (mode == 5) {
            sql.append(", 2 AS PioneerReport");
        } else if (mode == 10) {
            notesColumn.append(", Case When reports.PioneerReport = -1 Then 0 Else reports.PioneerReport End ");
            sql.append(notesColumn);
            sql.append(" AS PioneerReport");
        }

        sql.append(", Sum(Case When reports.PioneerReport = -1 ");
        sql.append("    Then 0 Else 1 End) AS ReportCount, ");

        sql.append("Sum(Case When reports.PioneerReport = -1 ");
        sql.append("    Then 1 Else 0 End) AS Irregular");

        sql.append(" FROM reports");

        // Mode 6 reads publishers.Deaf, so it needs the publishers join even without a publisher
        // filter. Otherwise the join is added only when the filter wrote a condition.
        boolean searchAllReports = mode == 6;
        StringBuilder join = new StringBuilder();

        if (publisherFilter != null) {
            if (publisherFilter.isNoGroup()) {
                join.append(" AND publishers.idGroup Is Null");
            } else if (publisherFilter.isDisabledOnly()) {
                join.append(" AND ");
                join.append("publishers");
                join.append(".Disabled=?");
                addAllTo(filterArgs, "1");
            } else if (!publisherFilter.isAll()) {
                join.append(" AND ");
                join.append("publishers");
                join.append(".");
                join.append("idGroup");
                join.append("=?");
                addAllTo(filterArgs, String.valueOf(publisherFilter.groupId));
            }
        }

        StringBuilder joinClause = new StringBuilder();
        if (searchAllReports || join.length() > 0) {
            joinClause.append(" INNER JOIN publishers ON publishers._id=reports.idPublisher");
            joinClause.append(join);
        }

        sql.append(joinClause);
        sql.append(" WHERE reports.OtherCongregation=?");
        filterArgs.add("0");

        StringBuilder status = new StringBuilder();

        if (mode == 0) {
            status.append(" And (reports.PioneerReport=?  Or reports.PioneerReport=?) ");
            filterArgs.add(String.valueOf(0));
            filterArgs.add(String.valueOf(-1));
        } else if (mode == 10) {
            status.append(" And reports.PioneerReport!=?  And reports.PioneerReport!=? ");
            filterArgs.add(String.valueOf(3));
            filterArgs.add(String.valueOf(4));
        } else if (mode == 5) {
            status.append(" And reports.PioneerReport>=? ");
            filterArgs.add(String.valueOf(2));
        } else if (mode == 6) {
            status.append(" And reports.PioneerReport=?  And publishers.Deaf=? ");
            filterArgs.add(String.valueOf(0));
            filterArgs.add("1");
        } else {
            status.append(" And reports.PioneerReport=? ");
            filterArgs.add(String.valueOf(mode));
        }

        // buildReportValues stores a construction value of 0 as NULL, so this keeps reports
        // without a construction value.
        if (excludeConstruction) {
            status.append(" And reports.ConstructionServant Is Null ");
        }

        sql.append(status);
        sql.append(buildClause("reports", date, partType));
        addAllTo(filterArgs, getFilterArgs(partType, date));

        // With mode 10 the status expression is also a grouping key, giving one row per month and
        // status.
        sql.append(" GROUP BY reports.Year,reports.Month");
        if (mode == 10) sql.append(notesColumn);
        sql.append(" ORDER BY reports.Year,reports.Month");
        return sql.toString();
    }

    /**
     * Lists the publisher's individual report rows, not sums, between start and end as
     * buildDateCompare's > and < tests define them, ordered by month. args receives the id, then
     * start's date arguments, then end's date arguments, in the order of the three tests.
     */
    public static String buildReportTotalsQuery(long idPublisher, DateValue start, DateValue end, ArrayList<String> args) {
        SwitchingDelegate delegate = new SwitchingDelegate("reports");
        delegate.addColumn("Hours", "Hours");
        delegate.addColumn("Minutes", "Minutes");
        delegate.addColumn("Miles", "Miles");
        delegate.addColumn("Placements", "Placements");
        delegate.addColumn("Video", "Video");
        delegate.addColumn("ReturnVisits", "ReturnVisits");
        delegate.addColumn("BibleStudies", "BibleStudies");
        delegate.addColumn("BibleStudies2", "BibleStudies2");
        delegate.addColumn("PioneerReport", "PioneerReport");
        delegate.addColumn("HoursLDC", "HoursLDC");
        delegate.addColumn("TSHours", "TSHours");
        delegate.addColumn("Year", "Year");
        delegate.addColumn("Month", "Month");

        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(delegate);
        sql.append(" FROM reports");

        StringBuilder where = new StringBuilder(" WHERE ");
        where.append("reports");
        where.append(".");
        where.append("idPublisher");
        where.append("=?  ");
        where.append(" AND ");
        where.append(buildDateCompare("reports", "", ">", true));
        where.append("  ");
        where.append(" AND ");
        where.append(buildDateCompare("reports", "", "<", false));

        args.add(String.valueOf(idPublisher));
        addAllTo(args, toDateArgs(start));
        addAllTo(args, toDateArgs(end));

        where.append(" ORDER BY reports.Year,reports.Month");
        sql.append(where);
        return sql.toString();
    }


  /**
   * Checks first because (Year, Month) is the primary key of months_locked, so a second insert for
   * the same month would fail.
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
   * For the current year, the publisher's own Pioneer column decides. For an earlier year, the
   * report for month 7 of the following year decides, found with filter type 1; e.g. year 2022
   * reads the report for 2023 month 7. Only the value 2 counts, missing rows read as 0, and a
   * future year is always false.
   */
  public final boolean hasPioneerReport(int year, long publisherId) {
    int currentYear = StringUtils.getInstance().currentYear();
    if (year == currentYear) {
      return findInt("publishers", "Pioneer", "_id".concat("=?"), new String[] { String.valueOf(publisherId) }, 0) == 2;
    }
    if (year < currentYear) {
      DateValue date = new DateValue(year + 1, 7, 31);
      return findInt("reports", "PioneerReport", publisherSelection("reports", date, 1),
          BaseDatabase.toStringArray(buildReportArgs(date, 1, publisherId)), 0) == 2;
    }
    return false;
  }

  /**
   * Counts per publisher who became inactive (inactiveCount) and who reported again after being
   * inactive (reactivatedCount) within the period. If inactiveIds or reactivatedIds are set, the
   * matching ids are appended to them, each with a leading comma, e.g. ",12,40". Only the two
   * counts are reset here. On an exception the tally
   * keeps whatever was counted before it.
   */
  public final void countInactiveAndReactivated(InactiveTally tally, MarkupWriter period) {
    tally.inactiveCount = 0;
    tally.reactivatedCount = 0;
    // Reads every report from six months before the period start up to its end, ordered by
    // publisher and month. Each publisher's months arrive as one run, so the loop can keep
    // per-publisher flags.
    StringBuilder builder = new StringBuilder(" SELECT idPublisher, Year, Month, PioneerReport FROM reports WHERE ")
        .append(BaseDatabase.buildDateCompare("reports", "", ">", true)).append("   AND ")
        .append(BaseDatabase.buildDateCompare("reports", "", "<", true))
        .append(" ORDER BY idPublisher,Year,Month");
    DateValue start = (DateValue) period.target;
    DateValue end;
    // depth 5 asks for the service year so far: start becomes month 8 of start's service year and
    // end becomes the given month. Otherwise target and state hold start and end.
    if (period.depth == 5) {
      DateValue serviceYearStart = new DateValue(start.serviceYear(), 8, 1);
      end = start;
      start = serviceYearStart;
    } else {
      end = (DateValue) period.state;
    }
    // Reading from six months before the start lets a streak that began earlier reach six inside
    // the period. previousMonth is the month just before the start.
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
          // When the id changes, the previous publisher's flags are added to the tally, then every
          // flag is reset.
          if (publisherId != cursor.getLong(idIndex)) {
            if (becameInactive) {
              tally.inactiveCount++;
              if (tally.inactiveIds != null) {
                tally.inactiveIds.append(",").append(publisherId);
              }
            }
            if (reactivated) {
              tally.reactivatedCount++;
              if (tally.reactivatedIds != null) {
                tally.reactivatedIds.append(",").append(publisherId);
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
          // inPeriod is true from start's month onward; earlier rows only build up the streak.
          boolean inPeriod = year > start.year || (year == start.year && month >= start.month);
          // isInactive is asked at most once per publisher, at its first row inside the period,
          // and only if no row for the month just before the start came first. Such a row marks
          // the check as done and leaves inactive as the streak set it so far.
          if (month != previousMonth.month || year != previousMonth.year) {
            if (inPeriod && !checked) {
              inactive = isInactive(publisherId, start);
              checked = true;
            }
          } else {
            checked = true;
          }
          // A -1 row lengthens the streak. A reported month inside the period after being inactive
          // counts as reactivation; any other reported month just resets the streak.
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
        // The last publisher is never followed by an id change, so its flags are added here.
        if (becameInactive) {
          tally.inactiveCount++;
          if (tally.inactiveIds != null) {
            tally.inactiveIds.append(",").append(publisherId);
          }
        }
        if (reactivated) {
          tally.reactivatedCount++;
          if (tally.reactivatedIds != null) {
            tally.reactivatedIds.append(",").append(publisherId);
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

  /**
   * Counts publishers with no report in date's month who are not disabled, have fewer than six
   * irregular months and are not disfellowshipped. Arguments in text order: the left join's month
   * arguments, "0" for Disabled, then "6" and "0" for appendDisfellowshipFilter.
   */
  public final int countPublishers(DateValue date) {
    StringBuilder builder = StringUtils.newBuilder("Select Count(publishers._id) From publishers");
    ArrayList<String> args = new ArrayList<>();
    appendReportJoin(builder, date, 1, args, true);
    builder.append(" Where ");
    StringUtils.appendCondition(builder, "Disabled", "=? ", " AND ", "reports");
    builder.append(".");
    builder.append("_id");
    builder.append(" IS NULL ");
    args.add("0");
    appendDisfellowshipFilter(builder);
    args.add("6");
    args.add("0");
    String sql = builder.toString();
    String[] selectionArgs = BaseDatabase.toStringArray(args);
    return BaseDatabase.firstInt(BaseDatabase.rawQuery(database, sql, selectionArgs), 0);
  }

  /**
   * Schedules the baptism reminder for every publisher that buildActiveWhereClause matches with
   * zeroCountArgs. With onlyMissing, a publisher is skipped when createAlarmIntent with that flag
   * finds an existing alarm; without it, every reminder is scheduled again. Errors are reported
   * and stop the loop.
   */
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
            if (!onlyMissing || PublisherSaveActivity.createAlarmIntent(context, id, 536870912) == null) {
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

  /**
   * Returns the new id, or -1. After a successful insert it saves the disfellowshipped range from
   * listener. For a favorite on API 25 and up it also adds a launcher shortcut labelled with first
   * and last name, with the full name as the long label. values must contain Favorite, because its
   * Integer is unboxed.
   */
  public final long insertPublisher(ContentValues values, DateRangeState listener) {
    long id = insertRow(values, "publishers");
    if (id != -1L) {
      saveDisfellowshipped(id, listener);
      if (values.getAsInteger("Favorite").intValue() == 1) {
        String firstName = values.getAsString("FirstName");
        String middleName = values.getAsString("MiddleName");
        String lastName = values.getAsString("LastName");
        Context context = this.context;
        String shortName = util.AppUtils.formatFullName(context, firstName, null, lastName);
        String fullName = util.AppUtils.formatFullName(context, firstName, middleName, lastName);
        String thumbnailUri = values.getAsString("thumbnailUri");
        if (Build.VERSION.SDK_INT >= 25) {
          ShortcutInfo shortcutInfo = createShortcut(this.context, id, shortName, fullName, thumbnailUri);
          if (shortcutInfo != null) {
            try {
              ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
              // When the dynamic and manifest shortcuts already fill the per-activity maximum, the
              // whole set is rebuilt instead, which keeps the first favorites by FullName.
              if (shortcutManager.getDynamicShortcuts().size() + shortcutManager.getManifestShortcuts().size()
                  < shortcutManager.getMaxShortcutCountPerActivity()) {
                shortcutManager.addDynamicShortcuts(Arrays.asList(new ShortcutInfo[] { shortcutInfo }));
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
   * True only when READ_CONTACTS is not granted and at least one publisher has an IdContact; one
   * row is enough. With the permission it returns false without querying. Query errors are
   * reported and give false.
   */
  public final boolean linkContactThumbnails() {
    SQLiteDatabase database = this.database;
    Context context = this.context;
    if (!util.AppUtils.hasPermission(context, "android.permission.READ_CONTACTS")) {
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

  /**
   * The three column sets match createTables: unsuffixed, PA and PR, with Minutes only in the
   * first. Year and Month are bound from getFilterArgs(1, date).
   */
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
    return queryTable("adjustments", columns.toStringArray(), "Year=? AND Month=?", BaseDatabase.getFilterArgs(1, date), (String) null, (String) null);
  }

  /**
   * True when the database can be shown: the contact links are refreshed where contacts may be
   * read, and without that permission no publisher may be linked to a contact.
   */
  public final boolean verify() {
    // relinkContacts runs first; linkContactThumbnails is queried only when relinkContacts
    // returned false.
    return relinkContacts() || !linkContactThumbnails();
  }

  /**
   * Works in two passes. First, publishers without IdContact get one looked up from Email and
   * PhoneMobile, each used only if the publishers table has that column. Second, every linked
   * publisher's thumbnailUri is refreshed from its contact, or set NULL when none is found.
   * Without READ_CONTACTS nothing runs. Errors in the first pass are reported and the second pass
   * still runs. Shortcuts are rebuilt, and true returned, only when the second pass found rows.
   */
  public final boolean relinkContacts() {
    SQLiteDatabase database = this.database;
    Context context = this.context;
    if (!util.AppUtils.hasPermission(context, "android.permission.READ_CONTACTS")) {
      return false;
    }
    Cursor cursor = null;
    try {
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
        // Closed and cleared here so the variable can hold the next query and the finally block
        // does not close this cursor again.
        cursor.close();
        cursor = null;
      }
      if (hasEmail || hasPhone) {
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
            // A lookup miss writes NULL, so the publisher stays unlinked.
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
          Uri uri = ButtonContact.queryThumbnailUri(context, Uri.parse(thumbnailCursor.getString(contactIndex)));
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
    // Shortcut icons come from thumbnailUri, so the shortcuts are rebuilt after the refresh.
    if (updated) {
      updateShortcuts(context, this.database);
      return true;
    }
    return false;
  }

  /**
   * All attendance columns plus the group's Name as GroupDesc, read through getById for the row
   * id. A row whose group is gone still comes back, with a NULL GroupDesc.
   */
  public final Cursor queryAttendance(long id) {
    StringBuilder builder = StringUtils.newBuilder(" SELECT ");
    builder.append(attendanceProjection());
    builder.append(",publishers_groups.Name AS GroupDesc FROM attendance");
    appendAttendanceGroupJoin(builder);
    return getById("attendance", builder, id);
  }

    /**
     * Applies only the step for the given version. Each case changes the schema or settings for
     * that number and nothing falls through to the next, so each version needs its own call. 5003
     * and 5011 drop and recreate reports_temp, discarding its rows. 5010 only writes a preference
     * string from a resource. Numbers without a case, such as 5009, do nothing.
     */
    public final void upgradeToVersion(SQLiteDatabase database, int version) {
        switch (version) {
            case 5001:
                addIntColumn(database, "publishers", "ConstructionServant");
                addIntColumn(database, "reports", "ConstructionServant");
                addIntColumn(database, "reports_temp", "ConstructionServant");
                break;
            case 5002:
                database.execSQL("Update publishers Set Pioneer=0 Where Pioneer Is Null ");
                break;
            case 5003:
                dropTable(database, "reports_temp");
                database.execSQL("create table reports_temp(_id integer primary key autoincrement, idPublisher integer null, Month int not null,Year int not null,Hours integer not null, Minutes integer not null, HoursLDC integer null, AANotes text null, TSHours integer null, TSNotes text null, Placements integer null, Video integer null, ReturnVisits integer null, BibleStudies integer null, BibleStudies2 integer null, Miles integer null, PioneerReport int null, Notes text null, ConstructionServant int null, OtherCongregation int not null) ");
                break;
            case 5004:
                addTextColumn(database, "publishers", "EmergencyName");
                addTextColumn(database, "publishers", "EmergencyContact");
                break;
            case 5005:
                addIntColumn(database, "reports", "BibleStudies2");
                addIntColumn(database, "reports_temp", "BibleStudies2");
                break;
            case 5006:
                database.execSQL("create table disfellowshipped(_id integer primary key autoincrement, idPublisher integer not null,DayIni int not null,MonthIni int not null,YearIni int not null,DayEnd int null,MonthEnd int null,YearEnd int null,FOREIGN KEY(idPublisher) REFERENCES publishers(_id) ON DELETE CASCADE); ");
                break;
            case 5007:
                addIntColumn(database, "publishers", "Incarcerated");
                break;
            case 5008:
                addTextColumn(database, "reports", "AANotes");
                addTextColumn(database, "reports_temp", "AANotes");
                addIntColumn(database, "reports", "TSHours");
                addIntColumn(database, "reports_temp", "TSHours");
                addTextColumn(database, "reports", "TSNotes");
                addTextColumn(database, "reports_temp", "TSNotes");
                break;
            case 5010:
                {
                    Context context = this.context;
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putString("prefExportS21ConfSizeRemarks", context.getString(2131755014));
                    editor.apply();
                    break;
                }
            case 5011:
                dropTable(database, "reports_temp");
                database.execSQL("create table reports_temp(_id integer primary key autoincrement, idPublisher integer null, Month int not null,Year int not null,Hours integer not null, Minutes integer not null, HoursLDC integer null, AANotes text null, TSHours integer null, TSNotes text null, Placements integer null, Video integer null, ReturnVisits integer null, BibleStudies integer null, BibleStudies2 integer null, Miles integer null, PioneerReport int null, Notes text null, ConstructionServant int null, OtherCongregation int not null) ");
                break;
            default:
                break;
        }
    }

    public final Cursor queryAttendance(AttendanceFilter filter, int minYear, int maxYear) {
        // Spans from month 8 of minYear - 1 to the months below 8 of maxYear, plus every year
        // strictly between. Example: minYear 2023 and maxYear 2024 give 2022 months 8 and up, all
        // of 2023, and 2024 months below 8. Arguments follow the text: minYear - 1, maxYear,
        // minYear - 1, maxYear, then the group id when groupId is not 0.
        String filterQuery = " WHERE ((" + "Year" + "=? AND " + "Month" + ">=8  ) OR (" + "Year" + "=? AND " + "Month" + "<8  ) OR (" + "Year" + ">? AND " + "Year" + "<? ))";
        ArrayList<String> filterArgs = new ArrayList<>();
        filterArgs.add(String.valueOf(minYear-1));
        filterArgs.add(String.valueOf(maxYear));
        filterArgs.add(String.valueOf(minYear-1));
        filterArgs.add(String.valueOf(maxYear));
        if (filter.groupId != 0) {
            filterQuery = filterQuery + " AND idGroup=?";
            filterArgs.add(String.valueOf(filter.groupId));
        }
        SwitchingDelegate table = new SwitchingDelegate("attendance");
        table.addColumn("Year", "Year");
        table.addColumn("Month", "Month");
        table.addColumn("Day", "Day");
        table.addColumn("Meeting", "Meeting");
        table.addSumOf("Attendance");
        // Attendance is summed per day and meeting and sorted by meeting first, so each meeting's
        // days form one run.
        return rawQueryList(" SELECT " + table + " FROM attendance" + filterQuery + " GROUP BY Year,Month,Day,Meeting ORDER BY Meeting,Year,Month", filterArgs);
    }

    /**
     * Fills sqliteHelper, database and sqlDatabase. A writable handle turns on SQLite foreign
     * keys, which are off by default and set per connection, so the cascading and SET NULL keys
     * take effect; a view-only handle skips this.
     */
    public final void openDatabase() {
        Context context = this.context;
        DatabaseHelper databaseHelper = new DatabaseHelper(this, getDatabaseFileName(context));
        sqliteHelper = databaseHelper;
        try {
            if (viewOnly) {
                database = databaseHelper.getReadableDatabase();
            } else {
                (database = databaseHelper.getWritableDatabase()).execSQL("PRAGMA foreign_keys = ON");
            }
            sqlDatabase = database;
        } catch (DatabaseUnavailableException exception) {
            // the database cannot be opened by this app version: point the user to the store page
            AppUtils.showToast(context, context.getString(2131755207), 1);
            String packageName = context.getPackageName();
            try {
                context.startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/details?id=".concat(packageName))));
            } catch (Exception e) {
                AppUtils.handleException(e, context);
            }
            Activity activity = AppUtils.getActivity(context, false);
            if (activity != null) {
                activity.finish();
            }
        } catch (SQLiteException exception) {
            // Other SQLite errors are only reported, and the database fields are not assigned.
            AppUtils.handleException(exception, context);
        }
    }

    /**
     * Filter type 1 returns the day rows straight from SQL with Header 1, optionally with one
     * Header 0 row per meeting, ordered by meeting, then header, then day, so each meeting's
     * header comes first. Other types build one MonthData per month in memory through
     * loadAttendanceItems, reverse the list when chronological is false, and wrap it in
     * MonthlyAttendanceCursor.
     */
    public final Cursor queryAttendance(AttendanceFilter filter, DateValue date, int filterType, boolean chronological, boolean includeAggregate) {
        String baseWhereClause = attendanceSelection(filter, date, filterType);
        String[] filterArgs = getFilterArgs(filterType, date);
        if (filter.groupId != 0) {
            filterArgs = concatArrays(filterArgs, String.valueOf(filter.groupId));
        }
        String orderSuffix = chronological ? "" : " DESC";
        if (filterType == 1) {
            StringBuilder query = new StringBuilder();
            query.append(" SELECT ").append(attendanceProjection()).append(",Day AS DayofWeek, publishers_groups.Name AS GroupDesc, 1 AS Header FROM attendance");
            appendAttendanceGroupJoin(query);
            query.append(" WHERE ").append(baseWhereClause);
            String[] queryArgs = filterArgs;
            if (includeAggregate) {
                // one header row per meeting, so the where arguments are needed twice
                StringUtils.appendAll(query, " UNION ALL ", " SELECT DISTINCT ", "  0, ", "  null, ");
                StringUtils.appendAll(query, "  null, ", "  null, ", "  null, ", "Meeting");
                StringUtils.appendAll(query, ", ", "  null, ", "  null, ", "  null, ");
                StringUtils.appendAll(query, "  null, ", "  null, ", "  0 ", " FROM ");
                query.append("attendance").append(" WHERE ").append(baseWhereClause);
                // Arrays.copyOf doubles the length with nulls, and the loop copies the arguments
                // into the second half, so [a, b, c] becomes [a, b, c, a, b, c].
                queryArgs = Arrays.copyOf(filterArgs, filterArgs.length * 2);
                for (int i = 0; i < filterArgs.length; i++) {
                    queryArgs[filterArgs.length+i] = filterArgs[i];
                }
            }
            StringUtils.appendAll(query, " ORDER BY ", "Meeting", ", ", "Header");
            query.append(", ").append("Day").append(orderSuffix);
            return rawQuery(database, query.toString(), queryArgs);
        }
        ArrayList<MonthData> dataList = loadAttendanceItems(filter, date, filterType);
        if (!chronological) {
            ArrayList<MonthData> reversedList = new ArrayList<>();
            for (int i = dataList.size()-1; i >= 0; i--) {
                reversedList.add(dataList.get(i));
            }
            dataList = reversedList;
        }
        return new MonthlyAttendanceCursor(dataList);
    }

    /**
     * Updates the month's row first. Only when no row changed does it add Year and Month to
     * oldValues and insert. Returns true when the update or the insert succeeded, and calls
     * notifyChanged only on the update path. The insert path changes oldValues.
     */
    public final boolean saveAdjustment(DateValue date, ContentValues oldValues) {
        boolean exists = database.update("adjustments", oldValues, "Year=? AND Month=?", getFilterArgs(1, date)) > 0;
        long idRow;
        if (exists) {
            notifyChanged();
        } else {
            oldValues.put("Year", Integer.valueOf(date.year));
            oldValues.put("Month", Integer.valueOf(date.month));
            idRow = insertRow(oldValues, "adjustments");
            if (idRow != -1) {
                exists = true;
            }

        }
        return exists;
    }

    /**
     * Filter type 1 loads the filter-type-3 period month by month, copies the month that matches
     * date into the result, and adds one bar per month at its offset from the first month. Other
     * types load their own period, add each month's bars, and sum its slots and depth counts into
     * the result's attendance arrays, which MonthData must already allocate. Errors are reported
     * and the partly filled result is returned.
     */
    public final MonthData buildBarData(AttendanceFilter filter, DateValue date, int filterType) {
        MonthData monthData = new MonthData();
        monthData.filter = filter;
        monthData.date = date;
        monthData.period = filterType;
        try {
            int i;
            if (filterType == 1) {
                ArrayList<MonthData> attendanceList = loadAttendanceItems(filter, date, 3);
                // With no months, firstSeries and secondSeries stay null.
                if (attendanceList.size() > 0) {
                    monthData.axisLabels = attendanceList.get(0).date;
                    monthData.firstSeries = new ArrayList();
                    monthData.secondSeries = new ArrayList();
                    for (MonthData monthData2 : attendanceList) {
                        if (monthData2.date.matches(date)) {
                            monthData.attendance = monthData2.attendance;
                            monthData.attendance2 = monthData2.attendance2;
                        }
                        // scaledTargetSum can be null for a month without data; such a month is
                        // plotted as 0.
                        Integer val1 = monthData2.attendance.scaledTargetSum();
                        Integer val2 = monthData2.attendance2.scaledTargetSum();
                        if (val1 == null) {
                            val1 = 0;
                        }
                        if (val2 == null) {
                            val2 = 0;
                        }
                        // The x value is the month offset from the first loaded month; e.g. first
                        // month 1 and row month 4 of the same year give 3.
                        int monthsDiff = monthData.axisLabels.monthsBetween(monthData2.date);
                        monthData.firstSeries.add(new BarEntry(monthsDiff, val1.intValue()));
                        monthData.secondSeries.add(new BarEntry(monthsDiff, val2.intValue()));
                    }
                }
            } else {
                ArrayList<MonthData> attendanceList2 = loadAttendanceItems(filter, date, filterType);
                if (attendanceList2.size() > 0) {
                    monthData.axisLabels = attendanceList2.get(0).date;
                    monthData.firstSeries = new ArrayList();
                    monthData.secondSeries = new ArrayList();
                    int length = ((Integer[]) monthData.attendance.target).length;
                    Iterator<MonthData> it = attendanceList2.iterator();
                    while (it.hasNext()) {
                        MonthData monthData3 = it.next();
                        monthData.attendance.depth += monthData3.attendance.depth;
                        monthData.attendance2.depth += monthData3.attendance2.depth;
                        Integer val3 = monthData3.attendance.scaledTargetSum();
                        Integer val4 = monthData3.attendance2.scaledTargetSum();
                        if (val3 == null) {
                            val3 = 0;
                        }
                        if (val4 == null) {
                            val4 = 0;
                        }
                        int monthsDiff2 = monthData.axisLabels.monthsBetween(monthData3.date);
                        monthData.firstSeries.add(new BarEntry(monthsDiff2, val3.intValue()));
                        monthData.secondSeries.add(new BarEntry(monthsDiff2, val4.intValue()));
                        i = 0;
                        while (i < length) {
                            accumulateCounts(monthData3.attendance, monthData.attendance, i);
                            accumulateCounts(monthData3.attendance2, monthData.attendance2, i);
                            i++;
                        }
                    }
                }
            }
        } catch (Exception exception) {
            AppUtils.handleException(exception, context);
        }
        return monthData;
    }

    /**
     * Overwrites the month's adjustment row with absolute values, whereas updateReportFlags adds
     * to the stored ones. HasData is the revisit flag as 1 or 0. The second group of six values
     * goes to the PA columns and the third to the PR columns, with minutes only in the first set.
     */
    public final boolean saveReport(DateValue date, boolean revisit, int reportCount, int placements, int video, int hours, int minutes, int returnVisits, int bibleStudies, int reportCount2, int placements2, int video2, int hours2, int returnVisits2, int bibleStudies2, int reportCount3, int placements3, int video3, int hours3, int returnVisits3, int bibleStudies3, String notes) {
        ContentValues oldValues = new ContentValues();
        oldValues.put("HasData", Integer.valueOf(revisit?1:0));
        oldValues.put("ReportCount", Integer.valueOf(reportCount));
        oldValues.put("Placements", Integer.valueOf(placements));
        oldValues.put("Video", Integer.valueOf(video));
        oldValues.put("Hours", Integer.valueOf(hours));
        oldValues.put("Minutes", Integer.valueOf(minutes));
        oldValues.put("ReturnVisits", Integer.valueOf(returnVisits));
        oldValues.put("BibleStudies", Integer.valueOf(bibleStudies));
        oldValues.put("ReportCount".concat(reportSuffix), Integer.valueOf(reportCount2));
        oldValues.put("Placements".concat(reportSuffix), Integer.valueOf(placements2));
        oldValues.put("Video".concat(reportSuffix), Integer.valueOf(video2));
        oldValues.put("Hours".concat(reportSuffix), Integer.valueOf(hours2));
        oldValues.put("ReturnVisits".concat(reportSuffix), Integer.valueOf(returnVisits2));
        oldValues.put("BibleStudies".concat(reportSuffix), Integer.valueOf(bibleStudies2));
        oldValues.put("ReportCount".concat(reportSuffixAlt), Integer.valueOf(reportCount3));
        oldValues.put("Placements".concat(reportSuffixAlt), Integer.valueOf(placements3));
        oldValues.put("Video".concat(reportSuffixAlt), Integer.valueOf(video3));
        oldValues.put("Hours".concat(reportSuffixAlt), Integer.valueOf(hours3));
        oldValues.put("ReturnVisits".concat(reportSuffixAlt), Integer.valueOf(returnVisits3));
        oldValues.put("BibleStudies".concat(reportSuffixAlt), Integer.valueOf(bibleStudies3));
        oldValues.put("Notes", trimOrNull(notes));
        return saveAdjustment(date, oldValues);
    }

    /**
     * Returns one MonthData per month from the period's first stored month to its last, including
     * empty months in between. Meeting 0 rows fill attendance and other meetings fill attendance2.
     * Each day's summed Attendance goes into target and its Attendance2 into state, at slot
     * getWeekIndex - 1; depth counts the slots that received a first value. Errors are reported
     * and the months built so far are returned.
     */
    public final ArrayList<MonthData> loadAttendanceItems(AttendanceFilter filter, DateValue date, int filterType) {
        Context context = this.context;
        ArrayList<MonthData> attendanceList = new ArrayList<MonthData>();
        Cursor cursor = null;
        try {
            String filterQuery = attendanceSelection(filter, date, filterType);
            String[] filterArgs = getFilterArgs(filterType, date);
            if (filter.groupId != 0) {
                filterArgs = concatArrays(filterArgs, String.valueOf(filter.groupId));
            }
            SwitchingDelegate table = new SwitchingDelegate("attendance");
            table.addSumOf("Attendance");
            table.addSumOf("Attendance2");
            table.addColumn("Meeting", "Meeting");
            table.addDateColumns("");
            cursor = rawQuery(database, " SELECT " + table + " FROM attendance WHERE " + filterQuery + " GROUP BY Meeting,Year,Month,Day ORDER BY Year,Month,Day", filterArgs);
            long manualIdLong = -1;
            if ((cursor != null) && (cursor.moveToFirst())) {
                int attendanceCol = cursor.getColumnIndex("Attendance");
                int attendance2Col = cursor.getColumnIndex("Attendance2");
                int meetingCol = cursor.getColumnIndex("Meeting");
                int yearCol = cursor.getColumnIndex("Year");
                int monthCol = cursor.getColumnIndex("Month");
                int dayCol = cursor.getColumnIndex("Day");
                // Starts one month before the first row so the same loop creates the first month
                // just like all later ones.
                DateValue dateCounter = new DateValue(cursor.getInt(yearCol), cursor.getInt(monthCol), 1);
                dateCounter.addMonths(-1);
                MonthData monthData = null;
                do {
                    int year = cursor.getInt(yearCol);
                    int month = cursor.getInt(monthCol);
                    // The loop adds a MonthData for every month up to the row's month; e.g. after
                    // month 3, a row in month 6 adds months 4, 5 and 6.
                    if ((dateCounter.month != month) || (dateCounter.year != year)) {
                        // add one entry per month, also for months without rows, up to the row's month
                        while (true) {
                            dateCounter.addMonths(1);
                            monthData = new MonthData();
                            monthData.filter = filter;
                            monthData.date = dateCounter.copy();
                            monthData.period = 1;
                            attendanceList.add(monthData);
                            if ((year > dateCounter.year) || ((year == dateCounter.year) && (month > dateCounter.month)) || ((year == dateCounter.year) && (month == dateCounter.month) && (1 > dateCounter.day))) {
                                continue;
                            }
                            dateCounter = new DateValue(year, month, 1);
                            break;
                        }
                    }

                    MarkupWriter temp = null;
                    if (cursor.getInt(meetingCol) != 0) {
                        temp = monthData.attendance2;
                    } else {
                        temp = monthData.attendance;
                    }

                    int rowYear = cursor.getInt(yearCol);
                    int rowMonth = cursor.getInt(monthCol);
                    int rowDay = cursor.getInt(dayCol);
                    int dayIndex = StringUtils.getWeekIndex(rowYear, rowMonth, rowDay) - 1;
                    // Months outside 0-11 or days outside 1-31 cannot be placed in a slot, so such
                    // a row is not counted.
                    if ((rowMonth < 0) || (rowMonth > 11) || (rowDay < 1) || (rowDay > 31)) {
                        // invalid stored date: open the record once so the user can correct it
                        if ((rowDay == 0) && (rowYear > 1870)) {
                            rowDay = 1;
                        }

                        StringBuilder sb = attendanceDayClause();
                        String[] args = {String.valueOf(rowYear), String.valueOf(rowMonth), String.valueOf(rowDay)};
                        long idRow = findId("attendance", sb.toString(), args);
                        // manualIdLong holds the last opened id, so several consecutive rows of
                        // one record open the editor only once.
                        if (manualIdLong != idRow) {
                            Intent intent = new Intent(context, AttendanceDetailSave.class);
                            Bundle bundle = SecretaryUtils.loadReportBundle(idRow, context);
                            intent.putExtra("idGroup", (int) bundle.getLong("idGroup"));
                            intent.putExtra("GroupDesc", bundle.getString("GroupDesc"));
                            intent.putExtra("Error", true);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                        manualIdLong = idRow;

                    } else {
                        Integer[] target = (Integer[]) temp.target;
                        // A null slot is empty: the first value is stored and depth is raised, and
                        // later rows for the same slot are added to it.
                        if (target[dayIndex] == null) {
                            temp.depth++;
                            target[dayIndex] = cursor.getInt(attendanceCol);
                        } else {
                            target[dayIndex] += cursor.getInt(attendanceCol);
                        }

                        Integer[] state = (Integer[]) temp.state;
                        if (state[dayIndex] == null) {
                            state[dayIndex] = cursor.getInt(attendance2Col);
                        } else {
                            state[dayIndex] += cursor.getInt(attendance2Col);
                        }
                    }
                } while (cursor.moveToNext());

            }
        } catch (Exception exception) {
            AppUtils.handleException(exception, context);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return attendanceList;
    }

    public final boolean insertApplications(DateValue date, String publisherListString) {
        // publisherListString is written into the SQL text, so it must be a comma-separated list
        // of numeric ids. Each listed publisher that exists gets an application with Pioneer 1 for
        // date's month.
        String sqlStatement = " INSERT INTO applications(idPublisher,Year,Month,Pioneer) SELECT " + "_id" + "," + date.year + "," + date.month + ",1 FROM publishers" + " WHERE " + "_id" + " IN (" + publisherListString + ")";
        return execRawSql(sqlStatement);
    }

    /**
     * Lists every range with the publisher's id and full name, newest first.
     */
    public final Cursor getDisfellowshipped() {
        SwitchingDelegate table = new SwitchingDelegate("disfellowshipped");
        table.addColumn("_id", "_id");
        table.addDateColumns("Ini");
        table.addDateColumns("End");
        table.addColumnEntry("publishers", "_id", "idPublisher");
        table.addColumnPair(fullNameSql(context), "FullName");
        // The ORDER BY packs a date as Year * 10000 + Month * 100 + Day, e.g. 2023, 4, 15 gives
        // 20230415. An open range's NULL end makes the sum NULL, so IFNULL falls back to the start
        // date.
        String sqlStatement = new StringBuilder(" SELECT ").append(table).append(" FROM disfellowshipped")
                .append(buildJoin("   LEFT OUTER JOIN ", "disfellowshipped", "publishers", "idPublisher", "_id"))
                .append(" ORDER BY IFNULL(disfellowshipped.YearEnd*10000 + disfellowshipped.MonthEnd*100 + disfellowshipped.DayEnd,disfellowshipped.YearIni*10000 + disfellowshipped.MonthIni*100 + disfellowshipped.DayIni) DESC ")
                .toString();
        return rawQuery(database, sqlStatement, null);
    }

    // DISFELLOWSHIPPED

    public final void saveDisfellowshipped(long idPublisher, DateRangeState dr) {
        // dr holds two sets of range fields; when the id and both dates agree between them,
        // nothing is written. A rangeId of -1 inserts a new row, with the End columns written by
        // putDateOrNull.
        if (dr.rangeId == dr.secondRangeId && dr.startDate.isSame(dr.secondStartDate) && dr.endDate.isSame(dr.secondEndDate)) return;

        if (dr.rangeId == -1L) {
            ContentValues cv = new ContentValues();
            dr.startDate.putDate(cv, "Ini");
            dr.endDate.putDateOrNull(cv, "End");
            cv.put("idPublisher", idPublisher);
            insertRow(cv, "disfellowshipped");
        }
        else {
            // For an existing row, a cleared start date deletes the row; otherwise its dates are
            // rewritten.
            if (dr.startDate.isEmpty()) {
                deleteById("disfellowshipped", dr.rangeId);
            }
            else {
                ContentValues cv = new ContentValues();
                dr.startDate.putDate(cv, "Ini");
                dr.endDate.putDateOrNull(cv, "End");
                updateById("disfellowshipped", cv, dr.rangeId);
            }
        }
    }

    /**
     * Returns at most one range for the publisher: the first in the Ini order that SelectBuilder
     * renders.
     */
    public final Cursor queryDisfellowshipped(long idPublisher) {
        SwitchingDelegate sb = new SwitchingDelegate("disfellowshipped");
        sb.addColumn("_id", "_id");
        sb.addDateColumns("Ini");
        sb.addDateColumns("End");

        SelectBuilder order = new SelectBuilder("disfellowshipped", false);
        order.terms.add(new OrderTerm(order, order.tableName, "Ini", order.direction));

        return queryTable(
                "disfellowshipped",
                sb.toStringArray(),
                "idPublisher".concat("=?"),
                new String[] {String.valueOf(idPublisher)},
                order.toString(),
                "1"
        );
    }

    // ADJUSTMENTS

    public final void updateReportFlags(DateValue date,
                                        int countA,
                                        int plcA,
                                        int videoA,
                                        int hoursA,
                                        int minA,
                                        int rvA,
                                        int sA,
                                        int countB,
                                        int plcB,
                                        int videoB,
                                        int hoursB,
                                        int rvB,
                                        int sB,
                                        int countC,
                                        int plcC,
                                        int videoC,
                                        int hoursC,
                                        int rvC,
                                        int sC,
                                        String notes,
                                        ReportData result) {
        // Adds each delta to the month's stored adjustment values. When there is no row, or no
        // bundle comes back, the empty Bundle makes every stored value 0. HasData becomes 1 when
        // any resulting total is non-zero; e.g. stored Hours 10 with hoursA -10 and every other
        // total 0 gives HasData 0. result, when given, receives the same flag, and saveAdjustment
        // updates or inserts the row.
        Bundle oldValues = util.AppUtils.cursorToBundle(queryAdjustments(date), true);
        if (oldValues == null) oldValues = new Bundle();

        ContentValues cv = new ContentValues();
        boolean has = false;

        if (addIntCounter(cv, oldValues, "ReportCount", countA)) has = true;
        if (addIntCounter(cv, oldValues, "Placements", plcA)) has = true;
        if (addIntCounter(cv, oldValues, "Video", videoA)) has = true;
        if (addIntCounter(cv, oldValues, "Hours", hoursA)) has = true;
        if (addIntCounter(cv, oldValues, "Minutes", minA)) has = true;
        if (addIntCounter(cv, oldValues, "ReturnVisits", rvA)) has = true;
        if (addIntCounter(cv, oldValues, "BibleStudies", sA)) has = true;

        if (addIntCounter(cv, oldValues, "ReportCount".concat(reportSuffix), countB)) has = true;
        if (addIntCounter(cv, oldValues, "Placements".concat(reportSuffix), plcB)) has = true;
        if (addIntCounter(cv, oldValues, "Video".concat(reportSuffix), videoB)) has = true;
        if (addIntCounter(cv, oldValues, "Hours".concat(reportSuffix), hoursB)) has = true;
        if (addIntCounter(cv, oldValues, "ReturnVisits".concat(reportSuffix), rvB)) has = true;
        if (addIntCounter(cv, oldValues, "BibleStudies".concat(reportSuffix), sB)) has = true;

        if (addIntCounter(cv, oldValues, "ReportCount".concat(reportSuffixAlt), countC)) has = true;
        if (addIntCounter(cv, oldValues, "Placements".concat(reportSuffixAlt), plcC)) has = true;
        if (addIntCounter(cv, oldValues, "Video".concat(reportSuffixAlt), videoC)) has = true;
        if (addIntCounter(cv, oldValues, "Hours".concat(reportSuffixAlt), hoursC)) has = true;
        if (addIntCounter(cv, oldValues, "ReturnVisits".concat(reportSuffixAlt), rvC)) has = true;
        if (addIntCounter(cv, oldValues, "BibleStudies".concat(reportSuffixAlt), sC)) has = true;

        cv.put("HasData", has ? 1 : 0);
        cv.put("Notes", BaseDatabase.trimOrNull(notes));

        if (result != null)
            result.hasData = has;

        saveAdjustment(date, cv);
    }

    // FAVORITES

    public final Cursor queryFavorites() {
        ArrayList<ColumnRef> input = new ArrayList<>();
        input.add(new ColumnRef("publishers", "_id", "_id"));
        input.add(new ColumnRef(null, sortNameSql(context), "FullName"));
        input.add(new ColumnRef("publishers", "thumbnailUri", "thumbnailUri"));

        SelectBuilder order = new SelectBuilder("publishers", true);
        order.terms.add(new NameOrderTerm(order, order.tableName, true, order.direction));
        order.terms.add(new NameOrderTerm(order, order.tableName, false, order.direction));

        ArrayList<String> whereArgs = new ArrayList<>();
        whereArgs.add(String.valueOf(1));

        ArrayList<String> columns = new ArrayList<>();
        for (ColumnRef ref : input) {
            columns.add(ref.toString());
        }

        SQLiteDatabase db = this.database;
        if (db == null || !db.isOpen()) return null;

        return db.query(
                "publishers",
                toStringArray(columns),
                "Favorite=?",
                toStringArray(whereArgs),
                null,
                null,
                order.toString(),
                "20"
        );
    }

    public final boolean setFavorite(int favorite, long idPublisher) {
        ContentValues cv = new ContentValues();
        cv.put("Favorite", favorite);

        boolean result = updateById("publishers", cv, idPublisher);
        if (result) {
            if (favorite == 1) {
                AppUtils.showShortToastRes(context, R.string.addedtofavorites);
                refreshShortcuts();
            }
            else {
                AppUtils.showShortToastRes(context, R.string.removedfromfavorites);
                removeShortcut(idPublisher);
            }
            return true;
        }

        return false;
    }

    @Override
    public final void refreshShortcuts() {
        updateShortcuts(context, database);
    }

    /**
     * The rest of a deleted publisher's data, once PublisherSaveActivity.onPublisherDeleted has
     * removed its reports, applications and disfellowshipped ranges: its reports still waiting in
     * reports_temp, its newly-baptized reminder and its launcher shortcut (the shortcuts are rebuilt
     * from the publishers left).
     */
    public final void deletePublisherData(long publisherId) {
        database.delete("reports_temp", "idPublisher = ?", new String[]{String.valueOf(publisherId)});
        com.service.secretary.PublisherSaveActivity.cancelAlarm(publisherId, context);
        refreshShortcuts();
    }

    // MAP

    public final Cursor queryMapPublishers(String idList, PublisherFilter filter, int mode) {
        SwitchingDelegate sb = new SwitchingDelegate("publishers");
        sb.addColumn("_id", "_id");
        sb.addColumnEntry(null, sortNameSql(context), "FullName");
        sb.addAddressColumns();

        StringBuilder where = new StringBuilder();
        ArrayList<String> whereArgs = new ArrayList<>();

        if (StringUtils.isEmpty(idList)) {
            where.append(" WHERE ");
            where.append(buildDateFilter(null, filter, mode));
            addAllTo(whereArgs, buildStatusArgs(filter, mode));
        }
        else {
            where.append(" WHERE _id IN (");
            where.append(idList);
            where.append(")");
        }

        where.append(" AND Not dbl_NE_Latitude Is Null");
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ").append(sb).append(" FROM publishers").append(where);
        return rawQueryList(sql.toString(), whereArgs);
    }

    // GROUPS

    public final boolean moveToGroup(String idList, long idGroup) {
        return updateGroup(idList, idGroup);
    }

    public final boolean updateGroup(String idList, long idGroup) {
        try {
            if (idList.length() > 0) {
                String query = "UPDATE publishers Set idGroup=" +
                        idGroup + " Where _id IN (" + idList + ")";

                database.execSQL(query);
                return true;
            }
        }
        catch (SQLException e) {
            AppUtils.handleException(e, context);
        }
        return false;
    }

    public final Cursor queryPublisher(long idPublisher) {
        return queryGroupedPublisher(idPublisher, true);
    }

    // One report row by its id, from reports_temp when temp is set
    /**
     * The one meeting-attendance record with its group name: its callers (the attendance list's
     * context menu, the editor opened for a row with a bad date) read an attendance row and its
     * GroupDesc, which queryAttendance(long) gives.
     */
    public final Cursor queryReport(long id, boolean temp) {
        return queryAttendance(id);
    }

    public final Cursor queryGroupedPublisher(long idPublisher, boolean full) {
        StringBuilder sql = StringUtils.newBuilder(" SELECT ");
        sql.append(createColumnList(full));
        sql.append(",publishers_groups.Name AS GroupDesc FROM publishers");
        appendPublisherGroupJoin(sql);
        return getById("publishers", sql, idPublisher);
    }

    // REGULAR QUERIES

    public final Cursor queryPublisherService(long idPublisher, DateValue date) {
        StringBuilder where = StringUtils.newBuilder("publishers._id" + "=?");

        Cursor cursor = buildQuery("publishers._id",
                null,
                new PublisherFilter(-2L),
                0,
                date,
                false,
                false,
                where,
                new String[] {String.valueOf(idPublisher)});
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public final Cursor queryPublishersByGroup(String order,
                                               int mode,
                                               DateValue date,
                                               boolean hasSub,
                                               boolean hasFull,
                                               StringBuilder where,
                                               String[] whereArgs) {
        StringBuilder sql = new StringBuilder(" SELECT ");
        StringBuilder groupColumn = new StringBuilder("ifnull(publishers_groups.Name, '");
        groupColumn.append(getEscapedString(R.string.nogroupselected));
        groupColumn.append("') ");
        sql.append(createColumnList(hasFull)).append(", publishers.idGroup AS idGroup, 1 AS GroupSort,")
                .append(groupColumn).append(" AS GroupDesc");

        ArrayList<String> allArgs = new ArrayList<>();
        ArrayList<String> constraintArgs = new ArrayList<>();
        StringBuilder from = new StringBuilder();

        from.append(" FROM publishers");
        appendPublisherGroupJoin(from);

        if (!(mode == 50 || mode == 51)) {
            switch (mode) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                    appendReportJoin(from, date, 1, constraintArgs, true);
                    break;
            }
        }
        else {
            appendReportJoin(from, date, 1, constraintArgs, true);
        }

        if (!(mode == 50 || mode == 51)) {
            switch (mode) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                    appendApplicationJoin(from, date, constraintArgs);
                    break;
            }
        }
        else {
            appendApplicationJoin(from, date, constraintArgs);
        }

        if (where.length() > 0) {
            from.append(" WHERE ");
            from.append(where);
        }

        addAllTo(constraintArgs, whereArgs);
        sql.append(from);
        allArgs.addAll(constraintArgs);

        if (hasSub) {
            // one header row per group, sorted before its members
            sql.append(" UNION ALL  SELECT DISTINCT 0, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, publishers.idGroup AS idGroup, 0 AS GroupSort, ");
            sql.append(groupColumn);
            sql.append(" AS GroupDesc");

            sql.append(from);
            allArgs.addAll(constraintArgs);

            order = "GroupDesc".concat(",").concat("GroupSort").concat(",").concat(order);
        }

        if (!StringUtils.isEmpty(order)) {
            sql.append(" ORDER BY ").append(order);
        }

        return rawQueryList(sql.toString(), allArgs);
    }

    public final Cursor queryActivePublishers(ExportOptions style) {
        StringBuilder cls = StringUtils.newBuilder("publishers.Disabled=? AND publishers.disfellowshipped=?");

        ArrayList<String> whereArgs = new ArrayList<>();
        whereArgs.add("0");
        whereArgs.add("0");

        if (style.irregularMonths > 0) {
            DateValue date = SecretaryUtils.getCurrentDate();
            date.addMonths(-style.irregularMonths);

            cls.append(" AND (publishers.Irregular<? Or publishers._id IN ( Select idPublisher From reports Where ");
            cls.append(BaseDatabase.stripLeadingFour(BaseDatabase.buildClause("reports", date, 10)));
            cls.append("))");

            whereArgs.add("6");
            BaseDatabase.addAllTo(whereArgs, BaseDatabase.getFilterArgs(10, date));
        }

        SelectBuilder order = new SelectBuilder(null, true);
        order.terms.add(new SimpleOrderTerm(order.tableName, "GroupDesc", order.direction));
        order.terms.add(new NameOrderTerm(order, order.tableName, !isLastNameFirst(context), order.direction));

        return queryPublishersByGroup(order.toString(), 0, new DateValue(), false, true, cls, toStringArray(whereArgs));
    }

    public final Cursor queryPublishersByIds(String idList, String orderBy) {
        StringBuilder cls = new StringBuilder("_id IN (").append(idList).append(")");

        String col1 = "IfNull("
                .concat(orderBy)
                .concat(",")
                .concat(BaseDatabase.sortNameSql(context))
                .concat(")");

        ArrayList<ColumnRef> input = new ArrayList<>();
        input.add(new ColumnRef(null, col1, orderBy));

        ArrayList<String> columns = new ArrayList<>();
        for (ColumnRef ref : input) {
            columns.add(ref.toString());
        }

        SQLiteDatabase db = this.database;
        return db == null || !db.isOpen() ? null
                : db.query("publishers", toStringArray(columns), cls.toString(), null, null, null, null);
    }

    public final Cursor searchPublishers(String text) {
        ArrayList<ColumnRef> input = new ArrayList<>();
        input.add(new ColumnRef("publishers", "_id", "_id"));
        input.add(new ColumnRef(null, sortNameSql(context), "FullName"));
        input.add(new ColumnRef("publishers", "thumbnailUri", "thumbnailUri"));

        String trimmed = text != null ? text.trim() : text;

        StringBuilder where = new StringBuilder();
        where.append("publishers.Disabled=?");
        appendDisfellowshipFilter(where);
        where.append(buildSearchClause(trimmed));

        ArrayList<String> whereArgs = new ArrayList<>();
        whereArgs.add("0");
        whereArgs.add("6");
        whereArgs.add("0");
        addAllTo(whereArgs, toStringArray(new ArrayList<>()));

        ArrayList<String> columns = new ArrayList<>();
        for (ColumnRef ref : input) {
            columns.add(ref.toString());
        }

        SQLiteDatabase db = this.database;
        return db != null && db.isOpen()
                ? db.query("publishers", toStringArray(columns), where.toString(), toStringArray(whereArgs), null, null, "FullName")
                : null;
    }

    // SPECIALIZED QUERIES

    public final boolean isInactive(long idPublisher, DateValue dateLimit) {
        Cursor cursor = null;
        boolean bresult = false;

        try {
            StringBuilder sql = new StringBuilder(" SELECT PioneerReport FROM reports WHERE idPublisher=? AND ");
            String columns = buildDateCompare("reports", "", "<", false).toString();

            sql.append(columns);

            // ordering
            sql.append(" ORDER BY reports.Year DESC,reports.Month DESC  LIMIT 6");

            // args
            ArrayList<String> args = new ArrayList<>();
            args.add(String.valueOf(idPublisher));
            addAllTo(args, toDateArgs(dateLimit));
            cursor = rawQueryList(sql.toString(), args);

            if (cursor != null && cursor.moveToLast()) {
                int col = cursor.getColumnIndex("PioneerReport");
                bresult = false;

                while (true) {
                    int value = cursor.getInt(col);
                    if (value == -1) {
                        bresult = true;
                        if (!cursor.moveToPrevious()) {
                            bresult = true;
                            break;
                        }
                    }
                    else {
                        bresult = false;
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            AppUtils.handleException(e, context);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bresult;
    }

    public final Cursor queryPublisherReportList(String order, String name, PublisherFilter filter, int listMode, DateValue date, boolean byGroup, int reportSortOrder) {
        boolean fakePublishers = reportSortOrder == 4 && !filter.isSpecific();

        StringBuilder where = buildDateFilter(name, filter, listMode);
        String[] whereArgs = buildStatusArgs(filter, listMode);
        if (where.length() == 0) {
            // Mode -1 (all publishers) has no clause; WHERE must still be followed by one.
            where.append("1");
        }

        boolean hasRealPublishers = true;

        boolean hasSub = byGroup || fakePublishers;
        String statusColumn = " COALESCE(PioneerReport, applications.Pioneer, publishers.Pioneer) ";

        boolean additDisfellowshipFilter = listMode == 43 || listMode == 1;

        StringBuilder groupColumn = StringUtils.newBuilder("ifnull(publishers_groups.Name, '");
        groupColumn.append(getEscapedString(R.string.nogroupselected)).append("') ");

        ArrayList<String> statusArgs = new ArrayList<>();
        StringBuilder sql = buildGroupSelect(2, hasSub, statusColumn, groupColumn, additDisfellowshipFilter, "disfellowshipped", false);
        StringBuilder from = new StringBuilder();

        from.append(" FROM publishers");
        appendPublisherGroupJoin(from);

        sql.append(from);

        appendReportJoin(sql, date, 1, statusArgs, hasRealPublishers);
        appendApplicationJoin(sql, date, statusArgs);

        if (additDisfellowshipFilter) {
            StringUtils.appendAll(sql, " LEFT OUTER JOIN ", "disfellowshipped", " ON ", "publishers");
            StringUtils.appendAll(sql, ".", "_id", "=", "disfellowshipped");
            StringUtils.appendAll(sql, ".", "idPublisher", " AND ", "disfellowshipped");
            StringUtils.appendAll(sql, ".", "Year", "End", " Is Null ");
        }

        sql.append(" WHERE ").append(where);
        addAllTo(statusArgs, whereArgs);

        if (byGroup) {
            sql.append(buildUnionSelect(true, 0, "Null", 2, 0, "publishers".concat(".").concat("idGroup"), groupColumn.toString(), false));

            sql.append(from);

            if (!(listMode == 50 || listMode == 51)) {
                switch (listMode) {
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        appendReportJoin(sql, date, 1, statusArgs, true);
                        break;
                }
            }
            else {
                appendReportJoin(sql, date, 1, statusArgs, true);
            }

            if (!(listMode == 50 || listMode == 51)) {
                switch (listMode) {
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        appendApplicationJoin(sql, date, statusArgs);
                        break;
                }
            }
            else {
                appendApplicationJoin(sql, date, statusArgs);
            }

            sql.append(" WHERE ").append(where);
            addAllTo(statusArgs, whereArgs);

            order = "GroupDesc".concat(",").concat("GroupSort").concat(",").concat(order);
        }

        if (fakePublishers) {
            String gname;
            if (filter.isPrimary()) {
                gname = "'" + getEscapedString(R.string.financial_remittances) + "'";
            }
            else {
                gname = "'" + getEscapedString(R.string.payment_notes) + "'";
            }

            // extra summary rows, appended after the publishers
            sql.append(buildUnionSelect(true, 0,
                    "Null", 0, 0, "-10",
                    gname, false));

            sql.append(buildUnionSelect(false, -100,
                    "'" + getEscapedString(R.string.pioneersterm) + "'", 0, 1, "-10",
                    gname, false));

            sql.append(buildUnionSelect(false, -99,
                    "'" + getEscapedString(R.string.minorthousand) + "'", 0, 1, "-10",
                    gname, false));

            sql.append(buildUnionSelect(false, -95,
                    "'" + getEscapedString(R.string.assembly) + "'", 0, 1, "-10",
                    gname, false));

            if (hasMultipleDeafActivePublishers()) {
                sql.append(buildUnionSelect(false, -94,
                        "'" + getEscapedString(R.string.deaf) + "'", 0, 1, "-10",
                        gname, false));
            }

            if (!byGroup) {
                sql.append(buildUnionSelect(
                        true,
                        0,
                        "Null", 1, 0, "-9",
                        "'" + getEscapedString(R.string.pioneersterm) + "'",
                        false));
            }

            order = "Last".concat(",").concat(order);
        }

        if (!StringUtils.isEmpty(order)) {
            sql.append(" ORDER BY ").append(order);
        }

        return rawQueryList(sql.toString(), statusArgs);
    }

    public final Cursor queryPublisherList(PublisherFilter filter, DateValue date) {
        ArrayList<String> args = new ArrayList<>();

        SwitchingDelegate columns = new SwitchingDelegate("reports");

        columns.addColumnEntry("publishers", "_id", "_id");
        columns.addSumOf("Hours");
        columns.addSumOf("Minutes");
        columns.addSumOf("HoursLDC");
        columns.addSumOf("TSHours");
        columns.addColumnEntry(null, String.valueOf(0), "Credit");

        int quota = SecretaryUtils.getQuotaForYear(date);
        columns.addColumnEntry(null, String.valueOf(quota), reportSuffix);

        StringBuilder query = new StringBuilder();
        query.append(" SELECT ").append(columns);
        query.append(",").append(sortNameSql(context)).append(" AS FullName FROM publishers");

        appendReportJoin(query, date, 5, args, false);

        if (date.getYear() == StringUtils.currentDate().getYear()) {
            StringUtils.appendAll(query, " WHERE ", "publishers", ".", "Pioneer");
            query.append("=?");
            args.add(String.valueOf(2));
        }
        else {
            DateValue ndate = new DateValue(date.getYear() + 1, 7, 31);
            String nfilter = buildClause("reports", ndate, 1);
            String[] nfilterArgs = getFilterArgs(1, ndate);

            query.append(" WHERE ").append("publishers");
            StringUtils.appendAll(query, ".", "_id", " IN (Select ", "idPublisher");
            StringUtils.appendAll(query, " From ", "reports", " Where ", "PioneerReport");
            query.append("=?");
            query.append(nfilter).append(")");

            args.add(String.valueOf(2));
            addAllTo(args, nfilterArgs);
        }

        appendPublisherFilter(query, filter);
        addStatusArgs(args, filter);

        query.append(" GROUP BY ");
        StringUtils.appendAll(query, "publishers", ".", "_id", ", ");
        query.append("FullName");
        query.append(" ORDER BY ").append(PublisherListActivity.getSortOrder(context, context.getSharedPreferences("publisher", 0)));

        return rawQueryList(query.toString(), args);
    }

	// region Report Queries
	public final Cursor buildQuery(String sortOrder, String lastNameSort, PublisherFilter publisherFilter, int reportType,
	                               DateValue monthFilter, boolean groupedByGroups, boolean useLastName,
	                               StringBuilder filterClause, String[] filterArgs) {
		final String columns = ", reports.PioneerReport AS PioneerApp, 1 AS GroupSort, 1 AS ReportCount, ";
		final String orderByCount = "ReportCount";
		final String groupDescAlias = "GroupDesc";
		final String groupSortAlias = "GroupSort";

		var query = new SwitchingDelegate("reports");
		query.addColumnEntry("publishers", "_id", "_id");
		query.addColumnPair(getSortKeyColumn(context, useLastName), "FullName");
		query.addColumnEntry("publishers", "Number", "Number");
		query.addColumnEntry("publishers", "IdContact", "IdContact");
		query.addColumnEntry("publishers", "thumbnailUri", "thumbnailUri");
		query.addColumnEntry("publishers", "FirstName", "FirstName");
		query.addColumnEntry("publishers", "LastName", "LastName");
		query.addColumnEntry("publishers", "PhoneMobile", "PhoneMobile");
		query.addColumnEntry("publishers", "Email", "Email");
		query.addYearBaptRange("publishers");
		query.addDateParts("publishers", "Birth");
		query.addColumn("_id", "idService");
		query.addColumn("Year", "Year");
		query.addColumn("Month", "Month");
		query.addColumn("Hours", "Hours");
		query.addColumn("Minutes", "Minutes");
		query.addColumn("Placements", "Placements");
		query.addColumn("Video", "Video");
		query.addColumn("ReturnVisits", "ReturnVisits");
		query.addColumn("BibleStudies", "BibleStudies");
		query.addColumn("BibleStudies2", "BibleStudies2");
		query.addColumn("Miles", "Miles");
		query.addColumn("PioneerReport", "PioneerReport");
		query.addColumn("HoursLDC", "HoursLDC");
		query.addColumn("AANotes", "AANotes");
		query.addColumn("TSHours", "TSHours");
		query.addColumn("TSNotes", "TSNotes");
		query.addColumn("ConstructionServant", "ConstructionServant");
		query.addColumn("OtherCongregation", "OtherCongregation");
		query.addColumn("Notes", "Notes");

		var groupDescParts = new StringBuilder();
		var groupIdParts = new StringBuilder();
		if (groupedByGroups) {
			groupDescParts.append("ifnull(publishers_groups.Name, '").append(getEscapedString(R.string.title_none)).append("') ");
			groupIdParts.append("ifnull(publishers_groups._id, 0) ");
		} else {
			groupDescParts.append("'").append(getEscapedString(R.string.default_group)).append("'");
			groupIdParts.append("-1");
		}

		var pioneerGroupTitle = new StringBuilder();
		pioneerGroupTitle.append("'").append(getEscapedString(R.string.label_pioneers)).append("'");

		var baseQuery = new StringBuilder();
		baseQuery.append(" SELECT ").append(query)
						.append(columns)
						.append(groupIdParts).append(" AS ").append("idGroup")
						.append(", ").append(groupDescParts).append(" AS ").append(groupDescAlias);

		var pubFrom = new StringBuilder();
		pubFrom.append(" FROM publishers");
		if (groupedByGroups) {
			appendPublisherGroupJoin(pubFrom);
		}
		baseQuery.append(pubFrom);

		boolean isRegularPioneer = reportType == 11;
		var joinArgs = new ArrayList<String>();
		appendReportJoin(baseQuery, monthFilter, 1, joinArgs, isRegularPioneer);
		switch (reportType) {
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 50:
			case 51:
				appendApplicationJoin(baseQuery, monthFilter, joinArgs);
				break;
		}
		if (!StringUtils.isEmpty(filterClause.toString())) baseQuery.append(" WHERE ").append(filterClause);
		addAllTo(joinArgs, filterArgs);

		boolean isPublisherReport = (reportType == 10) && !isMonthLocked(monthFilter);
		String orderBy = isPublisherReport
						? orderByCount + "," + groupDescAlias + "," + groupSortAlias + "," + sortOrder
						: groupedByGroups
						? groupDescAlias + "," + groupSortAlias + "," + sortOrder
						: sortOrder;

		StringBuilder activeFilter = filterClause;
		String[] activeArgs = filterArgs;

		if (isPublisherReport) {
			final String groupDesc = groupDescAlias;

			baseQuery.append(" UNION ALL ");
			baseQuery.append(" SELECT ");
			baseQuery.append(query);
			baseQuery.append(", COALESCE(");
			baseQuery.append("applications").append(".").append("Pioneer").append(", ");
			baseQuery.append("publishers").append(".").append("Pioneer").append(") ");
			baseQuery.append(", 1 AS ").append(groupSortAlias).append(", 0 AS ").append(orderByCount);
			baseQuery.append(", -2 AS ").append("idGroup").append(", ").append(pioneerGroupTitle).append(" AS ").append(groupDesc);
			baseQuery.append(pubFrom);
			appendReportJoin(baseQuery, monthFilter, 1, joinArgs, true);
			appendApplicationJoin(baseQuery, monthFilter, joinArgs);

			StringBuilder pioneerFilter = buildDateFilter(lastNameSort, publisherFilter, 11);
			String[] pioneerStaticArgs = buildStatusArgs(publisherFilter, 11);
			if (!StringUtils.isEmpty(pioneerFilter.toString())) {
				baseQuery.append(" WHERE ").append(pioneerFilter);
			}
			addAllTo(joinArgs, pioneerStaticArgs);

			activeFilter = buildDateFilter(lastNameSort, publisherFilter, 0);
			activeArgs = buildStatusArgs(publisherFilter, 0);
			isRegularPioneer = true;
		}

		if (isPublisherReport || groupedByGroups) {
			// header row of each group, sorted before its members
			baseQuery.append(" UNION ALL ").append(" SELECT DISTINCT ").append("0").append(", Null");
			baseQuery.append(", Null").append(", Null").append(", Null").append(", Null");
			baseQuery.append(", Null").append(", Null").append(", Null").append(", Null");
			baseQuery.append(", Null").append(", Null").append(", Null").append(", Null");
			baseQuery.append(", Null").append(", Null").append(", Null").append(", Null");
			baseQuery.append(", Null").append(", Null").append(", Null").append(", Null");
			baseQuery.append(", Null").append(", Null").append(", Null").append(", Null");
			baseQuery.append(", Null").append(", Null").append(", Null").append(", Null");
			baseQuery.append(", Null").append(", Null").append(", Null").append(", Null");
			baseQuery.append(", Null").append(", Null").append(", 0 AS ").append(groupSortAlias);
			baseQuery.append(", Case When ").append("reports").append(".").append("_id");
			baseQuery.append(" Is Null ").append("\tthen 0 Else 1 End AS ").append(orderByCount).append(", Case When ");
			baseQuery.append("reports").append(".").append("_id").append(" Is Null ");
			baseQuery.append("\tthen -2 ");
			baseQuery.append("\tElse ").append(groupIdParts).append(" End AS ");
			baseQuery.append("idGroup").append(", Case When ").append("reports").append(".");
			baseQuery.append("_id").append(" Is Null ").append("\tthen ").append(pioneerGroupTitle)
							.append("\tElse ").append(groupDescParts).append("\tEnd AS ").append(groupDescAlias);
			baseQuery.append(pubFrom);
			appendReportJoin(baseQuery, monthFilter, 1, joinArgs, isRegularPioneer);
			switch (reportType) {
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 50:
				case 51:
					appendApplicationJoin(baseQuery, monthFilter, joinArgs);
					break;
			}
			if (!StringUtils.isEmpty(activeFilter.toString())) baseQuery.append(" WHERE ").append(activeFilter);
			addAllTo(joinArgs, activeArgs);
		}

		baseQuery.append(" ORDER BY ").append(orderBy);

		return rawQueryList(baseQuery.toString(), joinArgs);
	}

	public final Cursor queryPioneerPublishers(String sortOrder, String lastNameSort, PublisherFilter publisherFilter,
	                                           int reportType, DateValue monthFilter, boolean isPioneerApp, int groupbyBy,
	                                           boolean useLastName) {
		final String groupSortCol = "GroupSort";
		final String groupDescCol = "GroupDesc";

		var dateFilter = buildDateFilter(lastNameSort, publisherFilter, reportType);
		var pubfilterStaticArgs = buildStatusArgs(publisherFilter, reportType);
		var baseArgs = new ArrayList<String>();
		var query = new StringBuilder();
		var args = new ArrayList<String>();
		var whereArgs = new ArrayList<String>();

		boolean isBothReport = reportType == 60 || reportType == 61;
		if (isBothReport) isPioneerApp = false;
		boolean isIndicatorReport = isBothReport || isPioneerApp;

		final var groupRateDescExpr = new StringBuilder();
		String orderBy;
		if (isPioneerApp) {
			groupRateDescExpr.append("ifnull(publishers_groups.Name, '").append(getEscapedString(R.string.title_none)).append("') ");
			orderBy = groupDescCol + "," + groupSortCol + "," + sortOrder;
		} else {
			groupRateDescExpr.append("''");
			orderBy = "Last" + "," + sortOrder;
		}

		StringBuilder pubFrom = new StringBuilder(" FROM publishers");
		if (isPioneerApp) appendPublisherGroupJoin(pubFrom);
		appendReportJoin(pubFrom, monthFilter, 1, baseArgs, true);

		StringBuilder pubWhere = new StringBuilder(" WHERE ");
		if (!StringUtils.isEmpty(dateFilter.toString())) {
			pubWhere.append(dateFilter);
			pubWhere.append(" AND ");
			addAllTo(whereArgs, pubfilterStaticArgs);
		}

		final StringBuilder reportPubFilter = new StringBuilder();
		final ArrayList<String> reportPubArgs = new ArrayList<String>();
		if (isBothReport || reportType == 72 || reportType == 69 || reportType == 70 || reportType == 71) {
			reportPubArgs.addAll(whereArgs);
			reportPubFilter.append(pubWhere).append(buildReportFilter(monthFilter, null, reportPubArgs));
		}

		if (reportType == 60 || reportType == 72) {
			var dynamicArgs = new ArrayList<String>();
			query.append(" UNION ALL ");
			query.append(buildGroupSelect(72, true,
							"PioneerReport", groupRateDescExpr, false, "0", useLastName));
			query.append(pubFrom);
			query.append(reportPubFilter);
			args.addAll(dynamicArgs);
			args.addAll(baseArgs);
			args.addAll(reportPubArgs);

			if (isIndicatorReport) {
				query.append(buildGroupFilter(72,
								groupRateDescExpr, isPioneerApp, R.string.label_report_only,
								false, useLastName));
				query.append(pubFrom);
				query.append(reportPubFilter);
				args.addAll(baseArgs);
				args.addAll(reportPubArgs);
			}
		}

		if (isBothReport || reportType == 69) {
			var dateStaticArgs = new ArrayList<String>();
			final var reportFilter = new StringBuilder(reportPubFilter);
			reportFilter.append(" AND ").append("publishers.Deaf =?").append(" ");
			dateStaticArgs.addAll(reportPubArgs);
			dateStaticArgs.add("1");

			var dateParams = new ArrayList<String>();
			query.append(" UNION ALL ");
			query.append(buildGroupSelect(69, true,
							"PioneerReport", groupRateDescExpr, false, "0", useLastName));
			query.append(pubFrom);
			query.append(reportFilter);
			args.addAll(dateParams);
			args.addAll(baseArgs);
			args.addAll(dateStaticArgs);

			if (isIndicatorReport) {
				query.append(buildGroupFilter(69,
								groupRateDescExpr, isPioneerApp, R.string.label_deaf,
								false, useLastName));
				query.append(pubFrom);
				query.append(reportFilter);
				args.addAll(baseArgs);
				args.addAll(dateStaticArgs);
			}
		}

		if (isBothReport || reportType == 70) {
			var dateStaticArgs = new ArrayList<String>();
			final var reportFilter = new StringBuilder(reportPubFilter);
			reportFilter.append(" AND ").append("publishers.Blind").append(" =? ");
			dateStaticArgs.addAll(reportPubArgs);
			dateStaticArgs.add("1");

			var dateParams = new ArrayList<String>();
			query.append(" UNION ALL ");
			query.append(buildGroupSelect(70, true,
							"PioneerReport", groupRateDescExpr, false, "0", useLastName));
			query.append(pubFrom);
			query.append(reportFilter);
			args.addAll(dateParams);
			args.addAll(baseArgs);
			args.addAll(dateStaticArgs);

			if (isIndicatorReport) {
				query.append(buildGroupFilter(70,
								groupRateDescExpr, isPioneerApp, R.string.label_blind,
								false, useLastName));
				query.append(pubFrom);
				query.append(reportFilter);
				args.addAll(baseArgs);
				args.addAll(dateStaticArgs);
			}
		}

		if (isBothReport || reportType == 71) {
			var dateStaticArgs = new ArrayList<String>();
			final var reportFilter = new StringBuilder(reportPubFilter);
			reportFilter.append(" AND ").append("publishers.Incarcerated").append(" =? ");
			dateStaticArgs.addAll(reportPubArgs);
			dateStaticArgs.add("1");

			var dateParams = new ArrayList<String>();
			query.append(" UNION ALL ");
			query.append(buildGroupSelect(71, true,
							"PioneerReport", groupRateDescExpr, false, "0", useLastName));
			query.append(pubFrom);
			query.append(reportFilter);
			args.addAll(dateParams);
			args.addAll(baseArgs);
			args.addAll(dateStaticArgs);

			if (isIndicatorReport) {
				query.append(buildGroupFilter(71,
								groupRateDescExpr, isPioneerApp, R.string.label_incarcerated,
								false, useLastName));
				query.append(pubFrom);
				query.append(reportFilter);
				args.addAll(baseArgs);
				args.addAll(dateStaticArgs);
			}
		}

		DateValue prmFromDate;
		MarkupWriter prmRange;
		if (groupbyBy == R.id.rdbGroupByTri) {
			prmFromDate = new DateValue(monthFilter.getYear(), 8, 1);
			prmRange = new MarkupWriter(5, monthFilter);
		} else {
			prmFromDate = monthFilter.copy();
			if (groupbyBy == R.id.rdbGroupBySix) prmFromDate.addMonths(-11);
			else prmFromDate.addMonths(-5);
			prmRange = new MarkupWriter(prmFromDate, monthFilter);
		}

		InactiveTally pioneerIds = new InactiveTally();
		pioneerIds.inactiveIds = new StringBuilder();
		pioneerIds.reactivatedIds = new StringBuilder();

		if (isBothReport || reportType == 62 || reportType == 63) {
			countInactiveAndReactivated(pioneerIds, prmRange);
			// an explicitly requested section still gets a (matching nothing) id list
			if (pioneerIds.inactiveIds.length() == 0 && reportType == 62) {
				pioneerIds.inactiveIds.append(",0");
			}
			if (pioneerIds.reactivatedIds.length() == 0 && reportType == 63) {
				pioneerIds.reactivatedIds.append(",0");
			}
		}

		if (pioneerIds.inactiveIds.length() > 0) {
			if (isBothReport || reportType == 62) {
				StringBuilder filterReportPubFilter2 = new StringBuilder(pubWhere);
				filterReportPubFilter2.append("publishers._id").append(" IN (");
				filterReportPubFilter2.append(pioneerIds.inactiveIds.substring(1));
				filterReportPubFilter2.append(")");

				var dynamicArgs = new ArrayList<String>();
				query.append(" UNION ALL ");
				query.append(buildGroupSelect(62, true,
								"PioneerReport", groupRateDescExpr, false, "0", useLastName));
				query.append(pubFrom).append(filterReportPubFilter2);
				args.addAll(dynamicArgs);
				args.addAll(baseArgs);
				args.addAll(whereArgs);

				if (isIndicatorReport) {
					query.append(buildGroupFilter(62,
									groupRateDescExpr, isPioneerApp, R.string.label_pioneers_only,
									false, useLastName));
					query.append(pubFrom).append(filterReportPubFilter2);
					args.addAll(baseArgs);
					args.addAll(whereArgs);
				}
			}
		}

		if (pioneerIds.reactivatedIds.length() > 0) {
			if (isBothReport || reportType == 63) {
				StringBuilder filterReportPubFilter2 = new StringBuilder(pubWhere);
				filterReportPubFilter2.append("publishers._id").append(" IN (");
				filterReportPubFilter2.append(pioneerIds.reactivatedIds.substring(1));
				filterReportPubFilter2.append(")");

				var dynamicArgs = new ArrayList<String>();
				query.append(" UNION ALL ");
				query.append(buildGroupSelect(63, true,
								"PioneerReport", groupRateDescExpr, false, "0", useLastName));
				query.append(pubFrom).append(filterReportPubFilter2);
				args.addAll(dynamicArgs);
				args.addAll(baseArgs);
				args.addAll(whereArgs);

				if (isIndicatorReport) {
					query.append(buildGroupFilter(63,
									groupRateDescExpr, isPioneerApp, R.string.label_publishers,
									false, useLastName));
					query.append(pubFrom).append(filterReportPubFilter2);
					args.addAll(baseArgs);
					args.addAll(whereArgs);
				}
			}
		}

		if (isBothReport || reportType == 64) {
			var reportPubFrom = new StringBuilder(pubFrom);
			reportPubFrom.append(buildJoin("   INNER JOIN ", "publishers", "disfellowshipped", "_id", "idPublisher"));
			var rangeFilter = new StringBuilder(pubWhere);
			rangeFilter.append(stripLeadingFour(buildFilterClause("disfellowshipped", "Ini", prmRange)));

			var reportPubArgs2 = new ArrayList<String>();
			reportPubArgs2.addAll(whereArgs);
			addAllTo(reportPubArgs2, getRangeArgs(prmRange));

			var dateStaticArgs = new ArrayList<String>();
			query.append(" UNION ALL ");
			query.append(buildGroupSelect(64, true,
							"PioneerReport", groupRateDescExpr, true, "1", useLastName));
			query.append(reportPubFrom);
			query.append(rangeFilter);
			args.addAll(dateStaticArgs);
			args.addAll(baseArgs);
			args.addAll(reportPubArgs2);

			if (isIndicatorReport) {
				query.append(buildGroupFilter(64,
								groupRateDescExpr, isPioneerApp, R.string.label_service_resumed,
								true, useLastName));
				query.append(reportPubFrom);
				query.append(rangeFilter);
				args.addAll(baseArgs);
				args.addAll(reportPubArgs2);
			}
		}

		if (isBothReport || reportType == 65) {
			var reportPubFrom = new StringBuilder(pubFrom);
			reportPubFrom.append(buildJoin("   INNER JOIN ", "publishers", "disfellowshipped", "_id", "idPublisher"));
			var rangeFilter = new StringBuilder(pubWhere);
			rangeFilter.append(stripLeadingFour(buildFilterClause("disfellowshipped", "End", prmRange)));

			var reportPubArgs2 = new ArrayList<String>();
			reportPubArgs2.addAll(whereArgs);
			addAllTo(reportPubArgs2, getRangeArgs(prmRange));

			var dateStaticArgs = new ArrayList<String>();
			query.append(" UNION ALL ");
			query.append(buildGroupSelect(65, true,
							"PioneerReport", groupRateDescExpr, true, "-1", useLastName));
			query.append(reportPubFrom);
			query.append(rangeFilter);
			args.addAll(dateStaticArgs);
			args.addAll(baseArgs);
			args.addAll(reportPubArgs2);

			if (isIndicatorReport) {
				query.append(buildGroupFilter(65,
								groupRateDescExpr, isPioneerApp, R.string.label_service_discontinued,
								true, useLastName));
				query.append(reportPubFrom);
				query.append(rangeFilter);
				args.addAll(baseArgs);
				args.addAll(reportPubArgs2);
			}
		}

		if (isBothReport || reportType == 66) {
			var dynamicClause = buildFilterClause("reports", "", prmRange);
			var dynamicParams = getRangeArgs(prmRange);

			var rangeFilter = new StringBuilder(pubWhere);
			rangeFilter.append("publishers.").append("_id").append(" IN ( Select idPublisher From ").append("reports")
							.append(" Where ").append(stripLeadingFour(dynamicClause)).append(")");
			rangeFilter.append(" AND NOT publishers.").append("_id")
							.append(" IN ( Select idPublisher From ").append("reports").append(" Where ")
							.append(buildDateCompare("reports", "", "<", false)).append(")");

			var reportPubArgs2 = new ArrayList<String>();
			reportPubArgs2.addAll(whereArgs);
			addAllTo(reportPubArgs2, dynamicParams);
			addAllTo(reportPubArgs2, toDateArgs(prmFromDate));

			var dynamicArgs = new ArrayList<String>();
			query.append(" UNION ALL ");
			query.append(buildGroupSelect(66, true,
							"PioneerReport", groupRateDescExpr, false, "0", useLastName));
			query.append(pubFrom).append(rangeFilter);
			args.addAll(dynamicArgs);
			args.addAll(baseArgs);
			args.addAll(reportPubArgs2);

			if (isIndicatorReport) {
				query.append(buildGroupFilter(66,
								groupRateDescExpr, isPioneerApp, R.string.label_no_reports_current_month,
								false, useLastName));
				query.append(pubFrom).append(rangeFilter);
				args.addAll(baseArgs);
				args.addAll(reportPubArgs2);
			}
		}

		if (isBothReport || reportType == 67) {
			int prmBackSix = 0;
			if (groupbyBy == R.id.rdbGroupByTri) {
				int prmFromYear = monthFilter.getYear();
				DateValue serviceYearStart = new DateValue(prmFromYear, 8, 1);
				while (monthFilter.isAfter(serviceYearStart)) {
					prmBackSix++;
					serviceYearStart.addMonths(1);
				}
			} else if (groupbyBy == R.id.rdbGroupBySix) {
				prmBackSix = 11;
			} else {
				prmBackSix = 5;
			}

			final StringBuilder rangeFilter = new StringBuilder(pubWhere);
			rangeFilter.append("publishers.").append("_id").append(" IN ( Select idPublisher From ").append("reports")
							.append(" Where OtherCongregation=? ")
							.append(buildMonthRangeClause("reports", "", -prmBackSix - 1, monthFilter))
							.append(")");
			rangeFilter.append(" AND publishers.").append("_id")
							.append(" IN ( Select idPublisher From ").append("reports").append(" Where OtherCongregation=? ")
							.append(buildMonthRangeClause("reports", "", -prmBackSix, monthFilter)).append(")");

			var dynamicParams = new ArrayList<String>();
			dynamicParams.addAll(whereArgs);
			dynamicParams.add("1");
			addAllTo(dynamicParams, getShiftedArgs(-prmBackSix - 1, monthFilter));
			dynamicParams.add("0");
			addAllTo(dynamicParams, getShiftedArgs(-prmBackSix, monthFilter));

			var reportPubArgs2 = new ArrayList<String>();
			query.append(" UNION ALL ");
			query.append(buildGroupSelect(67, true,
							"PioneerReport", groupRateDescExpr, false, "0", useLastName));
			query.append(pubFrom).append(rangeFilter);
			args.addAll(reportPubArgs2);
			args.addAll(baseArgs);
			args.addAll(dynamicParams);

			if (isIndicatorReport) {
				query.append(buildGroupFilter(67,
								groupRateDescExpr, isPioneerApp, R.string.label_report_other_congregation_since,
								false, useLastName));
				query.append(pubFrom).append(rangeFilter);
				args.addAll(baseArgs);
				args.addAll(dynamicParams);
			}
		}

		if (isBothReport || reportType == 68) {
			var reportPubFrom = new StringBuilder(pubFrom);
			reportPubFrom.append(buildJoin("   LEFT OUTER JOIN ", "publishers", "disfellowshipped", "_id", "idPublisher"));
			var rangeFilter = new StringBuilder(pubWhere);
			rangeFilter.append("publishers.").append("Disabled").append("=?  AND (")
							.append("(").append(stripLeadingFour(buildFilterClause("publishers", "Last", prmRange))).append(") OR ")
							.append("(").append(stripLeadingFour(buildFilterClause("disfellowshipped", "End", prmRange))).append(")")
							.append(") ");

			var reportPubArgs2 = new ArrayList<String>();
			reportPubArgs2.addAll(whereArgs);
			reportPubArgs2.add("1");
			addAllTo(reportPubArgs2, getRangeArgs(prmRange));
			addAllTo(reportPubArgs2, getRangeArgs(prmRange));

			var dynamicArgs = new ArrayList<String>();
			query.append(" UNION ALL ");
			query.append(buildGroupSelect(68, true,
							"PioneerReport", groupRateDescExpr, false, "0", useLastName));
			query.append(reportPubFrom);
			query.append(rangeFilter);
			args.addAll(dynamicArgs);
			args.addAll(baseArgs);
			args.addAll(reportPubArgs2);

			if (isIndicatorReport) {
				query.append(buildGroupFilter(68,
								groupRateDescExpr, isPioneerApp, R.string.label_disabled,
								false, useLastName));
				query.append(reportPubFrom);
				query.append(rangeFilter);
				args.addAll(baseArgs);
				args.addAll(reportPubArgs2);
			}
		}

		query.append(" ORDER BY ").append(orderBy);

		// drops the leading " UNION ALL "
		String sql = query.substring(11);
		return rawQueryList(sql, args);
	}
	// endregion


	public final Cursor queryAdjustedCursor(long idPublisher, DateValue firstDate, int type, boolean addSubtotalNumber,
	boolean isAscending, boolean adjustWeeks)
	{
		Cursor cursor;
		int count;
		DateValue lastWeekReportDate;
		
		cursor = queryReports(idPublisher, firstDate, type, addSubtotalNumber, isAscending);
		if (adjustWeeks && cursor != null && type == 10)
		{
			boolean shouldAdjust = false;
			count = SecretaryUtils.getPeriodType(firstDate);
			if (cursor.getCount() == 0)
			{
				shouldAdjust = true;
			}
			else
			{
				if (count != 6)
				{
					int cursorPosition = cursor.getPosition();
					if (isAscending)
					{
						cursor.moveToFirst();
					}
					else
					{
						cursor.moveToLast();
					}
					int lastReportYear = cursor.getInt(cursor.getColumnIndex("Year"));
					int lastReportMonth = cursor.getInt(cursor.getColumnIndex("Month"));
					if (firstDate.month == lastReportMonth && firstDate.year == lastReportYear)
					{
						cursor.moveToPosition(cursorPosition);
					}
					else
					{
						shouldAdjust = true;
					}
				} 
				else if (cursor.getCount() < count)
				{
					shouldAdjust = true;
				}
			}
			
			// Re-query from the last loaded report, or from the latest stored one when nothing was loaded
			if (shouldAdjust)
			{
				if (cursor.getCount() == 0)
				{
					Cursor tempCursor = null;
					String[] args = { String.valueOf(idPublisher) };
					try
					{
						tempCursor = queryTable("reports", new String[] { "Year", "Month" },
							"reports.idPublisher=?", args, 
							"Year DESC, Month DESC", "1");
						if (tempCursor != null && tempCursor.isFirst())
						{
							int dbReportYear = tempCursor.getInt(tempCursor.getColumnIndex("Year"));
							int dbReportMonth = tempCursor.getInt(tempCursor.getColumnIndex("Month"));
							lastWeekReportDate = new DateValue(dbReportYear, dbReportMonth, 1);
						}
						else
						{
							lastWeekReportDate = new DateValue();
						}
					}
					catch (Exception e)
					{
						AppUtils.handleException(e, context);
						lastWeekReportDate = new DateValue();
					}
					finally
					{
						if (tempCursor != null)
						{
							tempCursor.close();
						}
					}
				}
				else
				{
					if (isAscending)
					{
						cursor.moveToLast();
					}
					else
					{
						cursor.moveToFirst();
					}
					
					int lastWeekReportYear = cursor.getInt(cursor.getColumnIndex("Year"));
					int lastWeekReportMonth = cursor.getInt(cursor.getColumnIndex("Month"));
					lastWeekReportDate = new DateValue(lastWeekReportYear, lastWeekReportMonth, 1);
				}
				
				lastWeekReportDate = SecretaryUtils.shiftMonth(count, lastWeekReportDate);
				cursor.close();
				cursor = queryReports(idPublisher, lastWeekReportDate, type, addSubtotalNumber, isAscending);
			}
		}
		
		return cursor;
	}
	
	public final ReportSet buildReportGroups(int type, long idPublisher, DateValue firstDate, boolean refresh)
	{
		ReportSet reports = new ReportSet();
		PublisherFilter filter = new PublisherFilter(idPublisher);
		reports.publishers = getMonthReport(firstDate, type, 0, filter, refresh);
		reports.auxiliaryPioneers = getMonthReport(firstDate, type, 1, filter, refresh);
		reports.regularPioneers = getMonthReport(firstDate, type, 2, filter, refresh);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int maxDistance = GeneralPreference.getPrefDistance(prefs);
		boolean hasBibleStudy2 = GeneralPreference.getBibleStudy2Enabled(prefs);
		
		if (!refresh)
		{
			reports.specialPioneers = getMonthReport(firstDate, type, 3, filter, refresh);
			reports.missionaries = getMonthReport(firstDate, type, 4, filter, refresh);
			reports.others = getMonthReport(firstDate, type, 6, filter, refresh);
			reports.specialPioneers.flagD = (reports.specialPioneers.sumE > 0 || hasBibleStudy2);
			reports.missionaries.flagD = (reports.missionaries.sumE > 0 || hasBibleStudy2);
			reports.others.flagD = (reports.others.sumE > 0 || hasBibleStudy2);
			boolean distFlag = (maxDistance != 0);
			reports.specialPioneers.flagE = distFlag;
			reports.missionaries.flagE = distFlag;
			reports.others.flagE = distFlag;
			reports.regularPioneers.flagF = !reports.regularPioneers.secondCounter.isZero();
			reports.others.flagF = !reports.others.secondCounter.isZero();
			reports.regularPioneers.flagG = !reports.regularPioneers.thirdCounter.isZero();
			reports.others.flagG = !reports.others.thirdCounter.isZero();
			reports.regularPioneers.pending = false;
			reports.others.pending = false;
		}
		
		reports.publishers.flagD = (reports.publishers.sumE > 0 || hasBibleStudy2);
		reports.auxiliaryPioneers.flagD = (reports.auxiliaryPioneers.sumE > 0 || hasBibleStudy2);
		reports.regularPioneers.flagD = (reports.regularPioneers.sumE > 0 || hasBibleStudy2);
		boolean distFlag = (maxDistance != 0);
		reports.publishers.flagE = distFlag;
		reports.auxiliaryPioneers.flagE = distFlag;
		reports.regularPioneers.flagE = distFlag;
		reports.publishers.flagF = !reports.publishers.secondCounter.isZero();
		reports.auxiliaryPioneers.flagF = !reports.auxiliaryPioneers.secondCounter.isZero();
		reports.regularPioneers.flagF = !reports.regularPioneers.secondCounter.isZero();
		reports.publishers.flagG = !reports.publishers.thirdCounter.isZero();
		reports.auxiliaryPioneers.flagG = !reports.auxiliaryPioneers.thirdCounter.isZero();
		reports.regularPioneers.flagG = !reports.regularPioneers.thirdCounter.isZero();
		reports.publishers.pending = false;
		reports.auxiliaryPioneers.pending = false;
		reports.regularPioneers.pending = !reports.regularPioneers.fourthCounter.isZero();
		return reports;
	}
	
	public final Cursor queryReports(long idPublisher, DateValue value, int type,
								boolean excludePublisherName, boolean isAsc)
	{
		StringBuilder whereClause = new StringBuilder(
				publisherSelection("reports", value, type));
		ArrayList args = buildReportArgs(value, type, idPublisher);
		String orderSuffix = isAsc ? "" : " DESC";
		SwitchingDelegate baseUnion = new SwitchingDelegate("reports");
		baseUnion.addColumn("_id", "_id");
		baseUnion.addColumn("Month", "Month");
		baseUnion.addColumn("Year", "Year");
		baseUnion.addColumn("idPublisher", "idPublisher");
		baseUnion.addColumnPair(" 1 ", "Header");
		appendOrderColumn(baseUnion, "reports");
		baseUnion.addColumn("Hours", "Hours");
		baseUnion.addColumn("Minutes", "Minutes");
		baseUnion.addColumn("Placements", "Placements");
		baseUnion.addColumn("Video", "Video");
		baseUnion.addColumn("ReturnVisits", "ReturnVisits");
		baseUnion.addColumn("BibleStudies", "BibleStudies");
		baseUnion.addColumn("BibleStudies2", "BibleStudies2");
		baseUnion.addColumn("Miles", "Miles");
		baseUnion.addColumn("PioneerReport", "PioneerReport");
		baseUnion.addColumn("HoursLDC", "HoursLDC");
		baseUnion.addColumn("AANotes", "AANotes");
		baseUnion.addColumn("TSHours", "TSHours");
		baseUnion.addColumn("TSNotes", "TSNotes");
		baseUnion.addColumn("ConstructionServant", "ConstructionServant");
		baseUnion.addColumn("OtherCongregation", "OtherCongregation");
		baseUnion.addColumn("Notes", "Notes");
		StringBuilder query = new StringBuilder(" SELECT ");
		query.append(baseUnion);
		query.append(" FROM reports WHERE ");
		query.append(whereClause);
		String yearCol = YearService;
		if ((type == 10) && (!excludePublisherName))
		{
			// Adds one header row per service year
			SwitchingDelegate summarySelect = new SwitchingDelegate((String) null);
			summarySelect.addNullColumn("idPublisher");
			summarySelect.addColumnPair(" 0 ", "Header");
			summarySelect.addColumnPair("Year".concat(" + Case When ").concat("Month").concat(" <8 ")
					.concat("    Then 0 Else 1 End "), yearCol);
			summarySelect.addNullColumn("Hours");
			summarySelect.addNullColumn("Minutes");
			summarySelect.addNullColumn("Placements");
			summarySelect.addNullColumn("Video");
			summarySelect.addNullColumn("ReturnVisits");
			summarySelect.addNullColumn("BibleStudies");
			summarySelect.addNullColumn("BibleStudies2");
			summarySelect.addNullColumn("Miles");
			summarySelect.addNullColumn("PioneerReport");
			summarySelect.addNullColumn("HoursLDC");
			summarySelect.addNullColumn("AANotes");
			summarySelect.addNullColumn("TSHours");
			summarySelect.addNullColumn("TSNotes");
			summarySelect.addNullColumn("ConstructionServant");
			summarySelect.addNullColumn("OtherCongregation");
			summarySelect.addNullColumn("Notes");
			query.append(" UNION ALL  SELECT DISTINCT   0,   7 AS Month,");
			if (isAsc)
			{
				query.append("Year - Case When Month <8     Then 1 Else 0   End ");
			}
			else
			{
				query.append("Year + Case When Month <8     Then 0 Else 1   End ");
			}
			query.append(" AS Year,");
			query.append(summarySelect);
			query.append(" FROM ( SELECT DISTINCT   0, Month,Year,");
			query.append(summarySelect);
			query.append(" FROM reports WHERE ");
			query.append(whereClause);
			query.append(" ORDER BY Year DESC,Month DESC) ");
			// The where clause appears twice, so its arguments are repeated
			int count = args.size();
			int j = 0;
			while (j < count)
			{
				args.add((String) args.get(j));
				j++;
			}
		}
		
		StringUtils.appendAll(query, " ORDER BY ", yearCol, orderSuffix, ",Year");
		StringUtils.appendAll(query, orderSuffix, ",Month", orderSuffix, ",Header");
		try
		{
			return rawQueryList(query.toString(), args);
		} catch (Exception e)
		{
			AppUtils.handleException(e, context);
			return null;
		}
	}
	
	public final Cursor queryTempReports()
	{
		SwitchingDelegate baseSelect = reportProjection("reports_temp");
		appendOrderColumn(baseSelect, "reports_temp");
		baseSelect.addColumnPair(BaseDatabase.sortNameSql(context), "FullName");
		StringBuilder query = new StringBuilder();
		query.append(" SELECT ").append(baseSelect)
				.append(" FROM reports_temp LEFT OUTER JOIN publishers ON publishers._id=reports_temp.idPublisher ORDER BY Year,Month");
		return BaseDatabase.rawQuery(database, query.toString(), 
				new String[0]);
	}

    public ReportData buildReport(long context, String context_type, DateValue date, int publisher_only) {
        ReportData report = new ReportData();
        report.stats.timestamp = context;
        report.stats.params = date.copy();
        report.stats.periodType = publisher_only;
        report.stats.name = context_type;
        StringUtils.currentDate().addMonths(-1);

        Cursor c = null;
        Context context1 = this.context;
        try {
            DateValue date_start = null;

            DateValue date_end = null;
            DateValue date_entityStart = null;
            // rows for months before the limit date go into the chart and the averages; the others
            // only into the report totals
            DateValue date_limit = date;
            if (publisher_only==5) {
                date_start = new DateValue(date.getYear(), 8, 1);
                date_end = new DateValue((date.getYear() + 1), 8, 1);
                date_entityStart = StringUtils.currentDate();
                date_entityStart.addMonths(-1);
                date_limit	= StringUtils.currentDate();
            }else {
                date_start = date.copy();
                date_start.addMonths(-6);
                date_start.day = 1;

                date_end = date.copy();
                date_end.addMonths(1);
                date_end.day = 1;

                date_entityStart = date.copy();
                date_entityStart.addMonths(-1);
            }

            ArrayList paramsList = new ArrayList();
            String query = buildReportTotalsQuery(context, date_start, date_end, paramsList);
            String[] params = BaseDatabase.toStringArray(paramsList);
            c = BaseDatabase.rawQuery(database,query, params);


            if (c != null) {
                if (c.moveToFirst()) {
                    int hoursCol = c.getColumnIndex("Hours");
                    int minutesCol = c.getColumnIndex("Minutes");
                    int speterCol = c.getColumnIndex("Placements");
                    int epistolerCol = c.getColumnIndex("Video");
                    int returnsCol = c.getColumnIndex("ReturnVisits");
                    int bibledultCol = c.getColumnIndex("BibleStudies");
                    int bibledueCol = c.getColumnIndex("BibleStudies2");
                    int milageCol = c.getColumnIndex("Miles");
                    int pioCol = c.getColumnIndex("PioneerReport");
                    int hoursldcCol = c.getColumnIndex("HoursLDC");
                    int hourstsCol = c.getColumnIndex("TSHours");
                    int yearCol = c.getColumnIndex("Year");
                    int monthCol = c.getColumnIndex("Month");

                    int pioCount = 0;

                    ReportStats stats = new ReportStats();
                    ArrayList<BarEntry> barEntries = new ArrayList<>();
                    report.barEntries = barEntries;
                    report.startDate = date_start;

                    DateValue date_spannedLimit;
                    float y;
                    do {


                        int year = c.getInt(yearCol);
                        int month = c.getInt(monthCol);



                        date_spannedLimit = new DateValue(year, month, 1);

                        ReportStats target;
                         if (date_limit.isAfter(date_spannedLimit)) {
                            int timeSpan = c.getInt(hoursCol) * 60 + c.getInt(minutesCol);

                            int hours = timeSpan / 60;
                            int mins = timeSpan % 60;

                            float count = 0;

                            year = c.getInt(yearCol);
                            month = c.getInt(monthCol);
                            DateValue monthCursor = date_start.copy();
                            while (true) {
                                if (year > monthCursor.year || year == monthCursor.year && month > monthCursor.month) {
                                    count++;
                                    monthCursor.addMonths(1);
                                } else {
                                    break;
                                }
                            }



                            if (mins == 0)
                                y = hours;
                            else

                                y =hours + mins * 100.f / 6000.f;

                            barEntries.add(new BarEntry(count, y));
                            target = stats;
                        } else {
                             target = report.stats;
                        }



                         target.firstCounter.shiftMinutes(c.getInt(hoursCol), c.getInt(minutesCol));
                        target.secondCounter.shiftMinutes(c.getInt(hoursldcCol), 0);
                        target.thirdCounter.shiftMinutes(c.getInt(hourstsCol), 0);
                        int hoursLDC = 0;

                        hoursLDC = c.getInt(hoursldcCol);

                        if (hoursLDC > 0) {
                            int hoursTValue = c.getInt(hoursCol);
                            int minutesTValue = c.getInt(minutesCol);
                            int maxAllowed = ServiceDetailSave.getCreditMinutes(date_spannedLimit, hoursTValue, minutesTValue, hoursLDC);
                            target.fourthCounter.shiftMinutes(0, maxAllowed);
                        }
                        target.fourthCounter.shiftMinutes(c.getInt(hourstsCol), 0);


                        target.sumF += c.getInt(milageCol);

                        target.sumA += c.getInt(speterCol);
                        target.sumB += c.getInt(epistolerCol);
                        target.sumC += c.getInt(returnsCol);
                        target.sumD += c.getInt(bibledultCol);
                        target.sumE += c.getInt(bibledueCol);



                        int pioReport = c.getInt(pioCol);

                        if(pioReport != -1) {
                            target.count++;
                        }else {
                            target.countB++;
                        }
                        // pioCount counts only chart rows, like stats.count, which it is compared
                        // with below.
                        if (pioReport >= 2 && target == stats)  {
                            pioCount++;
                        }

                    } while (c.moveToNext());


                    if (stats.count != 0) {
                        Summary summary;
                        summary = new Summary();
                        report.summary = summary;
                        summary.params = (date);
                        // 2 when every counted month has a pioneer report, else 0
                        boolean hasPioReport = pioCount > 0 && pioCount == stats.count;
                        summary.pioneerStatus = (hasPioReport ? 2 : 0);
                        report.stats.filter= (hasPioReport ? 2 : 0);

                        summary.reportedRatio = (stats.count / (float)stats.count);
                        summary.missedRatio = (stats.countB / (float)stats.count);

                        int avgBusiness = (int)util.AppUtils.roundTo(stats.firstCounter.totalMinutes() / (float)stats.count, 0);
                        summary.preachTime =  (new TimeSpan(0, avgBusiness, 0, 0));

                        int avgField = (int)util.AppUtils.roundTo(stats.secondCounter.totalMinutes() / (float)stats.count, 0);
                        report.summary.credit =  (new TimeSpan(0, avgField, 0, 0));

                        summary.placements = (stats.sumA / (float)stats.count);
                        summary.pictures = (stats.sumB / (float)stats.count);
                        summary.returnVisits = (stats.sumC / (float)stats.count);
                        summary.bibleStudies = (stats.sumD / (float)stats.count);
                        summary.bibleStudies2 = (stats.sumE / (float)stats.count);

                        summary.distance	= (stats.sumF / (float)stats.count);

                        if(publisher_only==5) {
                            summary.title = (context1.getString(2131755378));

                            if(StringUtils.currentDate().getYear() == date_start.getYear())
                                report.summary.note =  (buildPublisherNameClause(context1, date_start, date_entityStart));
                            else
                                report.summary.note =  (null);

                        }else {
                            summary.title = (context1.getString(2131755601));

                            report.summary.note =  (buildPublisherNameClause(context1, date_start, date_entityStart));

                        }
                    }

                    if(publisher_only== 5) {

                        report.stats.firstCounter.add(stats.firstCounter);
                        report.stats.secondCounter.add(stats.secondCounter);
                        report.stats.thirdCounter.add(stats.thirdCounter);
                        report.stats.fourthCounter.add(stats.fourthCounter);

                        report.stats.sumA += stats.sumA;
                        report.stats.sumB+= stats.sumB;
                        report.stats.sumC+= stats.sumC;
                        report.stats.sumD+= stats.sumD;
                        report.stats.sumE+= stats.sumE;
                        report.stats.sumF+= stats.sumF;

                        report.stats.count += stats.count;
                        report.stats.countB += stats.countB;



                    }
                }
            }

        } catch (Exception e) {
            AppUtils.handleException(e, context1);

        } finally {
            if (c != null) {
                c.close();
            }
        }

        ReportStats reportStats = report.stats;


        Allocation allocation = new Allocation();
        allocation.date =  (date);
        allocation.kind =  (5);
        try {

            if (hasPioneerReport(date.getYear(), context)) {
                allocation.status =  (2);

                int quota = SecretaryUtils.getQuotaForYear(date);

                allocation.quota =  (new TimeSpan(quota, 0, 0, 0));
            }

            if (allocation.isAllocated()) {
                int totalMinutes = ((TimeSpan)allocation.quota).totalMinutes();
                int dated = (reportStats.firstCounter.totalMinutes() + reportStats.fourthCounter.totalMinutes());
                totalMinutes -= dated;
                if (totalMinutes < 0)
                    totalMinutes = 0;
                allocation.remaining =  (new TimeSpan(0, totalMinutes, 0, 0));

                DateValue current = StringUtils.currentDate();

                if (date.getYear() < StringUtils.currentDate().getYear()) {
                    allocation.monthsLeft =  (0);
                } else {
                    DateValue currentCopy = current.copy();
                    if (currentCopy.month != 8 && StringUtils.currentDate().getYear() == date.getYear()) {
                        DateValue firstDayOfServiceYear = new DateValue(currentCopy.getYear(), 8, 1);
                        int diff = 0;
                        while (!(firstDayOfServiceYear.month == currentCopy.month)) {
                            diff++;
                            firstDayOfServiceYear.addMonths(1);
                        }
                        allocation.monthsLeft =  (12 - diff);
                        Extent extentSums = sumPublisherHours(context, current);

                        int sumPrior = extentSums.first + extentSums.second;

                        sumPrior -= (int)util.AppUtils.roundTo(((TimeSpan)allocation.quota).totalMinutes() / 12.0f, 0) * diff;

                        allocation.balance =  (new TimeSpan(0, sumPrior, 0, 0));

                        if (totalMinutes > 0 && allocation.monthsLeft >= 2) {

                            String query2 = publisherSelection("reports", current, 1);
                            ArrayList paramsList2 = buildReportArgs(current, 1, context);

                            Extent extent = sumReportHours(query2, paramsList2);

                            int pendingFieldService = totalMinutes + (extent.first + extent.second);
                            pendingFieldService = pendingFieldService / allocation.monthsLeft;

                            allocation.monthlyTarget =  (new TimeSpan(0, pendingFieldService, 0, 0));
                        }
                    }
                }
            }

        }catch (Exception e) {
            AppUtils.logException(e);
        }
        report.allocation = allocation;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context1);

        int distance = GeneralPreference.getPrefDistance(preferences);
        boolean bibledue = GeneralPreference.getBibleStudy2Enabled(preferences);

        report.stats.flagD =  (report.stats.sumE > 0 || bibledue);
        report.stats.flagE =  (distance != 0);
        report.stats.flagF =  (!report.stats.secondCounter.isZero());
        report.stats.flagG =  (!report.stats.thirdCounter.isZero());
        report.stats.pending =  (!report.stats.fourthCounter.isZero());

        return report;
    }


    public final ReportData buildChartData(DateValue dateValue, int reportType, long publisherId) {
        Context context = this.context;
        ReportData reportData = new ReportData();
        PublisherFilter filter = new PublisherFilter(publisherId);
        if (!filter.isSinglePublisher()) {
            StringBuilder queryBuilder = new StringBuilder("SELECT  Count(_id) AS ReportCount FROM publishers WHERE ");
            ArrayList args = new ArrayList();
            reportData.publisherCount = firstInt(rawQuery(this.database, queryBuilder.append(buildReportFilter(dateValue, filter, args)).toString(), toStringArray(args)), 0);
        }
        reportData.stats = new ReportStats();
        reportData.stats.params = dateValue.copy();
        reportData.stats.periodType = reportType;
        reportData.stats.name = context.getString(2131755544);
        reportData.stats.filter = 10;
        reportData.summary = new Summary();
        switch (dateValue.month) {
            case 7:
                reportData.s10 = getPublisherCounts(dateValue.getServiceYear());
                break;
            case 8:
                reportData.s10 = getPublisherCounts(dateValue.getServiceYear() - 1);
                break;
        }
        reportData.monthLocked = isMonthLocked(dateValue);
        reportData.hasAdjustments = hasAdjustmentData(dateValue);
        reportData.newFormat = SecretaryUtils.isAfterSeptember2023(dateValue);
        reportData.startDate = StringUtils.getStartDate(new MarkupWriter(3, dateValue));
        reportData.mainEntries = new ArrayList();
        if (reportData.newFormat) {
            reportData.auxiliaryBarEntries = new ArrayList();
            reportData.studyEntries = new ArrayList();
        } else {
            reportData.pioneerEntries = new ArrayList();
            reportData.auxiliaryEntries = new ArrayList();
        }
        Cursor cursor = null;
        try {
            ArrayList args2 = new ArrayList();
            cursor = rawQuery(this.database, buildReportSummaryQuery(dateValue, 3, 10, filter, args2, false), toStringArray(args2));
            ReportStats totals = new ReportStats();

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int id_hours = cursor.getColumnIndex("Hours");
                    int id_minutes = cursor.getColumnIndex("Minutes");
                    int id_count = cursor.getColumnIndex("ReportCount");
                    int id_irregular = cursor.getColumnIndex("Irregular");
                    int id_year = cursor.getColumnIndex("Year");
                    int id_month = cursor.getColumnIndex("Month");
                    int id_pioneerReport = cursor.getColumnIndex("PioneerReport");
                    int id_hoursLDC = cursor.getColumnIndex("HoursLDC");
                    int id_TSHours = cursor.getColumnIndex("TSHours");
                    int id_miles = cursor.getColumnIndex("Miles");
                    int id_placements = cursor.getColumnIndex("Placements");
                    int id_video = cursor.getColumnIndex("Video");
                    int id_returnVisits = cursor.getColumnIndex("ReturnVisits");
                    int id_bibleStudies = cursor.getColumnIndex("BibleStudies");
                    int id_bibleStudies2 = cursor.getColumnIndex("BibleStudies2");
                    int periodLength = reportData.startDate.monthsUntil(dateValue);
                    // One empty chart slot per month of the period
                    for (int i = 0; i <= periodLength; i++) {
                        if (reportData.newFormat) {
                            reportData.mainEntries.add(new BarEntry(i, 0.0f, 10));
                            reportData.auxiliaryBarEntries.add(new BarEntry(i, 0.0f, 14));
                            reportData.studyEntries.add(new Entry(i, 0.0f, 10));
                        } else {
                            reportData.mainEntries.add(new BarEntry(i, 0.0f, 13));
                            reportData.pioneerEntries.add(new BarEntry(i, 0.0f, 15));
                            reportData.auxiliaryEntries.add(new Entry(i, 0.0f, 14));
                        }
                    }
                    while (true) {
                        int year = cursor.getInt(id_year);
                        int month = cursor.getInt(id_month);
                        int count = cursor.getInt(id_count);
                        int irregular = cursor.getInt(id_irregular);
                        int pioneerReport = cursor.getInt(id_pioneerReport);
                        DateValue period = reportData.startDate.copy();
                        int index = 0;
                        // Advance to the slot of the report's year and month
                        while (year > period.year || (year == period.year && month > period.month)) {
                            index++;
                            period.addMonths(1);
                        }
                        if (reportData.newFormat) {
                            Entry entry = (Entry) reportData.mainEntries.get(index);
                            entry.setY(entry.getY() + count);
                            switch (pioneerReport) {
                                case 1:
                                    ((BarEntry) reportData.auxiliaryBarEntries.get(index)).setY(count);
                                    break;
                            }
                            int studies = cursor.getInt(id_bibleStudies);
                            Entry studyEntry = (Entry) reportData.studyEntries.get(index);
                            studyEntry.setY(studyEntry.getY() + studies);
                        } else {
                            switch (pioneerReport) {
                                case 0:
                                    if (count > 0) {
                                        ((BarEntry) reportData.mainEntries.get(index)).setY(averageTime(cursor.getInt(id_hours), cursor.getInt(id_minutes), count).toHours());
                                        break;
                                    }
                                    break;
                                case 1:
                                    ((Entry) reportData.auxiliaryEntries.get(index)).setY(count);
                                    break;
                                case 2:
                                    if (count > 0) {
                                        ((BarEntry) reportData.pioneerEntries.get(index)).setY(averageTime(cursor.getInt(id_hours), cursor.getInt(id_minutes), count).toHours());
                                        break;
                                    }
                                    break;
                            }
                        }
                        if (dateValue.month == month && dateValue.year == year) {
                            reportData.stats.firstCounter.shiftMinutes(cursor.getInt(id_hours), cursor.getInt(id_minutes));
                            reportData.stats.secondCounter.shiftMinutes(cursor.getInt(id_hoursLDC), 0);
                            reportData.stats.thirdCounter.shiftMinutes(cursor.getInt(id_TSHours), 0);
                            reportData.stats.count += count;
                            reportData.stats.countB += irregular;
                            switch (pioneerReport) {
                                case 1:
                                    reportData.stats.countC += count;
                                    break;
                                case 2:
                                    reportData.stats.countD += count;
                                    break;
                            }
                            reportData.stats.sumA += cursor.getInt(id_placements);
                            reportData.stats.sumB += cursor.getInt(id_video);
                            reportData.stats.sumC += cursor.getInt(id_returnVisits);
                            reportData.stats.sumD += cursor.getInt(id_bibleStudies);
                            reportData.stats.sumE += cursor.getInt(id_bibleStudies2);
                            reportData.stats.sumF += cursor.getInt(id_miles);
                        }
                        totals.firstCounter.shiftMinutes(cursor.getInt(id_hours), cursor.getInt(id_minutes));
                        totals.secondCounter.shiftMinutes(cursor.getInt(id_hoursLDC), 0);
                        totals.thirdCounter.shiftMinutes(cursor.getInt(id_TSHours), 0);
                        totals.count += count;
                        totals.countB += irregular;
                        totals.sumA += cursor.getInt(id_placements);
                        totals.sumB += cursor.getInt(id_video);
                        totals.sumC += cursor.getInt(id_returnVisits);
                        totals.sumD += cursor.getInt(id_bibleStudies);
                        totals.sumE += cursor.getInt(id_bibleStudies2);
                        totals.sumF += cursor.getInt(id_miles);
                        if (!cursor.moveToNext()) {
                            cursor.close();
                            break;
                        }
                    }
                }
            }
            if (!SecretaryUtils.isAfterSeptember2023(reportData.stats.params)) {
                reportData.cellData = totals.buildStats();
                if (reportData.cellData != null) {
                    reportData.cellData.title = context.getString(2131755601);
                    reportData.cellData.params = reportData.stats.params;
                    reportData.cellData.note = buildPublisherNameClause(context, reportData.startDate, dateValue);
                }
            }
        } catch (Exception e) {
            AppUtils.handleException(e, context);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int prefDistance = GeneralPreference.getPrefDistance(defaultSharedPreferences);
        boolean bibleStudy2Enabled = GeneralPreference.getBibleStudy2Enabled(defaultSharedPreferences);
        reportData.stats.flagD = reportData.stats.sumE > 0 || bibleStudy2Enabled;
        reportData.stats.flagE = prefDistance != 0;
        reportData.stats.flagF = !reportData.stats.secondCounter.isZero();
        reportData.stats.flagG = !reportData.stats.thirdCounter.isZero();
        reportData.stats.pending = !reportData.stats.fourthCounter.isZero();
        return reportData;
    }

    public final Cursor queryReports(long id) {
        SQLiteDatabase db = this.database;

        String[] projection = { "Year", "Month", "TSNotes" };
        String selection =
                "idPublisher".concat("=? AND ") +
                        "TSHours".concat(">?");
        String[] selectionArgs = { String.valueOf(id), "0" };
        String sortOrder = "Year".concat(" DESC,") +
                "Month".concat(" DESC");

        Cursor cursor = null;

        if (db != null && db.isOpen()) {
            cursor = db.query(
                    "reports",
                    projection,
                    selection,
                    selectionArgs,
                    "",
                    "",
                    sortOrder
            );
        }

        return cursor;
    }

    public final SwitchingDelegate createColumnList(boolean shouldTrim) {
        SwitchingDelegate delegate = new SwitchingDelegate("publishers");

        delegate.addColumn("_id", "_id");
        delegate.addColumnPair(getSortKeyColumn(context, shouldTrim), "FullName");
        delegate.addColumn("Pioneer", "Pioneer");
        delegate.addColumn("ConstructionServant", "ConstructionServant");
        delegate.addColumn("IdContact", "IdContact");
        delegate.addColumn("thumbnailUri", "thumbnailUri");
        delegate.addColumn("FirstName", "FirstName");
        delegate.addColumn("MiddleName", "MiddleName");
        delegate.addColumn("LastName", "LastName");
        delegate.addColumn("PhoneMobile", "PhoneMobile");
        delegate.addColumn("PhoneHome", "PhoneHome");
        delegate.addColumn("PhoneWork", "PhoneWork");
        delegate.addColumn("Email", "Email");
        delegate.addColumn("EmergencyName", "EmergencyName");
        delegate.addColumn("EmergencyContact", "EmergencyContact");
        delegate.addAddressColumns();
        delegate.addColumn("Favorite", "Favorite");
        delegate.addColumn("idGroup", "idGroup");
        delegate.addColumn("Servant", "Servant");
        delegate.addColumn("Elder", "Elder");
        delegate.addColumn("Anointed", "Anointed");
        delegate.addColumn("disfellowshipped", "disfellowshipped");
        delegate.addColumn("SexMF", "SexMF");
        delegate.addColumn("Deaf", "Deaf");
        delegate.addColumn("Blind", "Blind");
        delegate.addColumn("Incarcerated", "Incarcerated");
        delegate.addColumn("Number", "Number");
        delegate.addYearBaptRange("publishers");
        delegate.addDateColumns("Birth");
        delegate.addDateColumns("Last");
        delegate.addColumn("Irregular", "Irregular");
        delegate.addColumn("Disabled", "Disabled");
        delegate.addColumn("Notes", "Notes");
        return delegate;
    }

    public final StringBuilder buildDateFilter(String searchFragment, PublisherFilter filter, int mode) {
        StringBuilder sb = new StringBuilder();
        sb.append(buildSearchClause(searchFragment));
        boolean hasPublisherRestriction = false;
        boolean filterBaptismOnly = false;
        switch (mode) {
            case -1:
                break;
            case 10:
                sb.append(" AND ");
                sb.append("NOT ");
                sb.append("reports");
                sb.append(".");
                sb.append("_id");
                sb.append(" IS NULL ");
                hasPublisherRestriction = true;
                break;
            case 11:
                sb.append(" AND ");
                sb.append("reports");
                sb.append(".");
                sb.append("_id");
                sb.append(" IS NULL ");
                filterBaptismOnly = true;
                break;
            case 12:
                sb.append(" AND ");
                sb.append("PioneerReport");
                sb.append("=?");
                hasPublisherRestriction = true;
                break;
            case 18:
                sb.append(" AND ");
                sb.append("reports");
                sb.append(".");
                sb.append("ConstructionServant");
                sb.append("=?");
                break;
            case 19:
                sb.append(" AND ");
                sb.append("OtherCongregation");
                sb.append("=?");
                break;
            case 30:
                sb.append(" AND ");
                sb.append("publishers");
                sb.append(".");
                sb.append("YearBapt");
                sb.append(" is null ");
                filterBaptismOnly = true;
                break;
            case 31:
                sb.append(" AND ");
                sb.append(baptismClause());
                filterBaptismOnly = true;
                break;
            case 32:
                sb.append(" AND ");
                sb.append("Not ");
                sb.append("publishers");
                sb.append(".");
                sb.append("YearBapt");
                sb.append(" is null ");
                filterBaptismOnly = true;
                break;
            case 33:
                sb.append(" AND ");
                sb.append("Not ");
                sb.append("publishers");
                sb.append(".");
                sb.append("YearBapt");
                sb.append(" is null ");
                sb.append(" AND ");
                sb.append("publishers");
                sb.append(".");
                sb.append("SexMF");
                sb.append("=?");
                filterBaptismOnly = true;
                break;
            case 34:
                sb.append(" AND ");
                sb.append("publishers");
                sb.append(".");
                sb.append("Servant");
                sb.append("=?");
                filterBaptismOnly = true;
                break;
            case 35:
                sb.append(" AND ");
                sb.append("publishers");
                sb.append(".");
                sb.append("Elder");
                sb.append("=?");
                filterBaptismOnly = true;
                break;
            case 36:
                sb.append(" AND (");
                sb.append("publishers");
                sb.append(".");
                sb.append("Elder");
                sb.append("=? Or ");
                sb.append("publishers");
                sb.append(".");
                sb.append("Servant");
                sb.append("=?)");
                filterBaptismOnly = true;
                break;
            case 37:
                sb.append(" AND ");
                sb.append("publishers");
                sb.append(".");
                sb.append("Pioneer");
                sb.append("=?");
                filterBaptismOnly = true;
                break;
            case 38:
                sb.append(" AND ");
                sb.append("publishers");
                sb.append(".");
                sb.append("Pioneer");
                sb.append(">=?");
                filterBaptismOnly = true;
                break;
            case 39:
                sb.append(" AND ");
                sb.append("publishers");
                sb.append(".");
                sb.append("ConstructionServant");
                sb.append(">=?");
                filterBaptismOnly = true;
                break;
            case 40:
                sb.append(" AND ");
                sb.append("publishers");
                sb.append(".");
                sb.append("Deaf");
                sb.append("=?");
                filterBaptismOnly = true;
                break;
            case 41:
                sb.append(" AND ");
                sb.append("publishers");
                sb.append(".");
                sb.append("Incarcerated");
                sb.append("=?");
                filterBaptismOnly = true;
                break;
            case 42:
                sb.append(" AND ");
                sb.append("publishers");
                sb.append(".");
                sb.append("Irregular");
                sb.append(">=?");
                sb.append(" AND ");
                sb.append("publishers");
                sb.append(".");
                sb.append("disfellowshipped");
                sb.append("=?");
                filterBaptismOnly = true;
                break;
            case 43:
                sb.append(" AND ");
                sb.append("publishers");
                sb.append(".");
                sb.append("disfellowshipped");
                sb.append("=?");
                filterBaptismOnly = true;
                break;
            default:
                switch (mode) {
                    case 1:
                        sb.append(" AND ");
                        sb.append("publishers");
                        sb.append(".");
                        sb.append("Favorite");
                        sb.append("=?");
                        filterBaptismOnly = true;
                        break;
                    case 2:
                    case 3:
                        sb.append(" AND ");
                        sb.append("publishers");
                        sb.append(".");
                        sb.append("SexMF");
                        sb.append("=?");
                        filterBaptismOnly = true;
                        break;
                    default:
                        switch (mode) {
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 50:
                            case 51:
                                sb.append(" AND ");
                                sb.append("COALESCE(reports.PioneerReport, applications.Pioneer, publishers.Pioneer)");
                                sb.append("=");
                                int i = 0;
                                switch (mode) {
                                    case 14:
                                    case 50:
                                        i = 1;
                                        break;
                                    case 15:
                                        i = 2;
                                        break;
                                    case 16:
                                        i = 3;
                                        break;
                                    case 17:
                                        i = 4;
                                        break;
                                }
                                sb.append(String.valueOf(i));
                                sb.append(" AND ((");
                                sb.append("NOT ");
                                sb.append("reports");
                                sb.append(".");
                                sb.append("_id");
                                sb.append(" IS NULL ");
                                sb.append(" AND ");
                                sb.append("reports");
                                sb.append(".");
                                sb.append("OtherCongregation");
                                sb.append("=?) OR (");
                                sb.append("publishers");
                                sb.append(".");
                                sb.append("Disabled");
                                sb.append("=? ");
                                appendDisfellowshipFilter(sb);
                                sb.append("))");
                                break;
                            default:
                                switch (mode) {
                                    case 60:
                                    case 61:
                                    case 62:
                                    case 63:
                                    case 64:
                                    case 65:
                                    case 66:
                                    case 67:
                                    case 68:
                                    case 69:
                                    case 70:
                                    case 71:
                                    case 72:
                                        break;
                                    default:
                                        filterBaptismOnly = true;
                                        break;
                                }
                                break;
                        }
                }
        }
        appendPublisherFilter(sb, filter);
        if (filterBaptismOnly && (filter == null || !filter.includesDisabled())) {
            StringUtils.appendAll(sb, " AND ", "publishers", ".", "Disabled");
            sb.append("=?");
        }
        switch (mode) {
            case 0:
            case 11:
                appendDisfellowshipFilter(sb);
                break;
            case 2:
            case 3:
            case 40:
            case 41:
                appendDisfellowshipFilter(sb);
                break;
            case 30:
            case 31:
            case 32:
            case 33:
                appendDisfellowshipFilter(sb);
                break;
            case 51:
                StringUtils.appendAll(sb, " AND Not ", "publishers", ".", "Year");
                sb.append("Bapt");
                sb.append(" is null ");
                appendDisfellowshipFilter(sb);
                break;
        }
        if (hasPublisherRestriction) {
            StringUtils.appendAll(sb, " AND ", "reports", ".", "OtherCongregation");
            sb.append("=?");
        }
        if (sb.length() >= 5) {
            sb.delete(0, 4);
        }
        return sb;
    }

    /**
     * Counts publishers matched by the report filter for the card's month. A flag counts only when
     * it is exactly 1; null and other values are skipped. total stays 0 when no rows
     * match or the query fails.
     */
    public final CardTotals getPublisherCounts(int congregationId) {
        CardTotals counts = new CardTotals(congregationId);
        MonthData monthData = buildBarData(new AttendanceFilter(0, ""), counts.date, 5);
        counts.secondOptional = monthData.attendance.scaledTargetSum();
        counts.firstOptional = monthData.attendance2.scaledTargetSum();
        counts.total = 0;
        counts.thirdRow = 0;
        counts.fourthRow = 0;
        counts.fifthRow = 0;
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT Deaf, Blind, Incarcerated FROM publishers WHERE ");
        ArrayList<String> args = new ArrayList<>();
        sb.append(buildReportFilter(counts.date, null, args));
        Cursor cursor = null;
        try {
            cursor = rawQueryList(sb.toString(), args);
            if (cursor != null && cursor.moveToFirst()) {
                counts.total = cursor.getCount();
                int deafCol = cursor.getColumnIndex("Deaf");
                int blindCol = cursor.getColumnIndex("Blind");
                int jailedCol = cursor.getColumnIndex("Incarcerated");
                do {
                    if (!cursor.isNull(deafCol) && cursor.getInt(deafCol) == 1) {
                        counts.thirdRow++;
                    }
                    if (!cursor.isNull(blindCol) && cursor.getInt(blindCol) == 1) {
                        counts.fourthRow++;
                    }
                    if (!cursor.isNull(jailedCol) && cursor.getInt(jailedCol) == 1) {
                        counts.fifthRow++;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            AppUtils.handleException(ex, context);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        InactiveTally pioneerCounts = new InactiveTally();
        // The two pioneer counts are read back from fields inactiveCount and reactivatedCount of
        // pioneerCounts after countInactiveAndReactivated fills them.
        countInactiveAndReactivated(pioneerCounts, new MarkupWriter(5, counts.date));
        counts.firstRow = pioneerCounts.inactiveCount;
        counts.secondRow = pioneerCounts.reactivatedCount;
        return counts;
    }

    public final DateValue getLastLockedMonth() {
        Cursor cursor = null;
        try {
            String orderBy = "Year".concat(" Desc, ").concat("Month").concat(" Desc");
            cursor = queryTable("months_locked", new String[]{"Year", "Month"}, null, null, orderBy, "1");
            if (cursor != null && cursor.moveToFirst()) {
                int year = cursor.getInt(0);
                int month = cursor.getInt(1);
                DateValue result = new DateValue(year, month, 1);
                result.setType(1);
                return result;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when the query returns no cursor or no row.
        return StringUtils.defaultMonth();
    }

    public final ReportStats getMonthReport(DateValue date, int year, int month, PublisherFilter filter, boolean includeInactive) {
        ReportStats stats = new ReportStats();
        stats.params = date;
        stats.periodType = year;
        stats.filter = month;
        Context ctx = this.context;
        switch (month) {
            case 0:
                stats.name = ctx.getString(2131755713);
                break;
            case 1:
                stats.name = ctx.getString(2131755475);
                break;
            case 2:
                stats.name = ctx.getString(2131755477);
                break;
            case 3:
                stats.name = ctx.getString(2131755478);
                stats.active = true;
                break;
            case 4:
                stats.name = ctx.getString(2131755589);
                stats.active = true;
                break;
            case 5:
            case 7:
            case 8:
            case 9:
            default:
                break;
            case 6:
                stats.name = ctx.getString(2131755550);
                stats.active = true;
                break;
            case 10:
                stats.name = ctx.getString(2131755544);
                break;
        }
        Cursor cursor = null;
        try {
            ArrayList<String> args = new ArrayList<>();
            String query = buildReportSummaryQuery(date, year, month, filter, args, includeInactive);
            String[] argArray = toStringArray(args);
            cursor = rawQuery(this.database, query, argArray);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.isFirst()) {
                int hoursCol = cursor.getColumnIndex("Hours");
                int minutesCol = cursor.getColumnIndex("Minutes");
                int hoursLdcCol = cursor.getColumnIndex("HoursLDC");
                int hoursTsCol = cursor.getColumnIndex("TSHours");
                int milesCol = cursor.getColumnIndex("Miles");
                int placementsCol = cursor.getColumnIndex("Placements");
                int videoCol = cursor.getColumnIndex("Video");
                int returnVisitsCol = cursor.getColumnIndex("ReturnVisits");
                int bibleStudiesCol = cursor.getColumnIndex("BibleStudies");
                int bibleStudies2Col = cursor.getColumnIndex("BibleStudies2");
                int reportCountCol = cursor.getColumnIndex("ReportCount");
                int irregularCol = cursor.getColumnIndex("Irregular");
                stats.firstCounter.shiftMinutes(cursor.getInt(hoursCol), cursor.getInt(minutesCol));
                stats.secondCounter.shiftMinutes(cursor.getInt(hoursLdcCol), 0);
                stats.thirdCounter.shiftMinutes(cursor.getInt(hoursTsCol), 0);
                stats.count = cursor.getInt(reportCountCol);
                stats.countB = cursor.getInt(irregularCol);
                stats.sumF = cursor.getInt(milesCol);
                stats.sumA = cursor.getInt(placementsCol);
                stats.sumB = cursor.getInt(videoCol);
                stats.sumC = cursor.getInt(returnVisitsCol);
                stats.sumD = cursor.getInt(bibleStudiesCol);
                stats.sumE = cursor.getInt(bibleStudies2Col);
                cursor.close();
                return stats;
            }
        } catch (Exception ex) {
            AppUtils.handleException(ex, context);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return stats;
    }

    public final Extent sumReportHours(String whereClause, ArrayList<String> parameter) {
        Extent result = new Extent(false);
        result.first = 0;
        result.second = 0;
        Cursor cursor = null;
        try {
            String query = " SELECT Year,Month,Hours,Minutes,HoursLDC,TSHours FROM reports WHERE " + whereClause;
            cursor = rawQueryList(query, parameter);
            if (cursor != null && cursor.moveToFirst()) {
                int yearCol = cursor.getColumnIndexOrThrow("Year");
                int monthCol = cursor.getColumnIndexOrThrow("Month");
                int hoursCol = cursor.getColumnIndexOrThrow("Hours");
                int minutesCol = cursor.getColumnIndexOrThrow("Minutes");
                int hoursLdcCol = cursor.getColumnIndexOrThrow("HoursLDC");
                int hoursTsCol = cursor.getColumnIndexOrThrow("TSHours");
                do {
                    int hours = cursor.getInt(hoursCol);
                    int minutes = cursor.getInt(minutesCol);
                    int hoursLdc = cursor.getInt(hoursLdcCol);
                    int hoursTs = cursor.getInt(hoursTsCol);
                    result.first += (hours * 60) + minutes;
                    int year = cursor.getInt(yearCol);
                    int month = cursor.getInt(monthCol);
                    int availableTsMinutes = hoursLdc * 60;
                    int creditedMinutes;
                    if (availableTsMinutes > 0) {
                        int totalMinutes = (hours * 60) + minutes;
                        int situationCap;
                        // LDC minutes are credited only up to a cap in minutes that depends on the report's date
                        if (year <= 2023 && (year != 2023 || month < 2)) {
                            int startYear = year;
                            if (month < 8) {
                                startYear--;
                            }
                            if (startYear >= 2019) {
                                situationCap = 4500;
                            } else {
                                situationCap = 4200;
                            }
                        } else {
                            situationCap = 3300;
                        }
                        if (totalMinutes < situationCap) {
                            creditedMinutes = Math.min(situationCap - totalMinutes, availableTsMinutes);
                        } else {
                            creditedMinutes = 0;
                        }
                    } else {
                        creditedMinutes = 0;
                    }
                    result.second += (hoursTs * 60) + creditedMinutes;
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            AppUtils.handleException(ex, context);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public final Extent sumPublisherHours(long publisherId, DateValue date) {
        ArrayList<String> args = new ArrayList<>();
        StringBuilder sb;
        if (date.year == date.serviceYear()) {
            sb = StringUtils.create("reports.idPublisher=? AND reports.Year=? AND reports.Month>=8 AND reports.Month<?");
            args.add(String.valueOf(publisherId));
            args.add(String.valueOf(date.year));
            args.add(String.valueOf(date.month));
        } else {
            sb = StringUtils.create("reports.idPublisher=? AND ((reports.Year=? AND reports.Month>=?) OR (reports.Year=? AND reports.Month<?))");
            args.add(String.valueOf(publisherId));
            args.add(String.valueOf(date.serviceYear()));
            args.add(String.valueOf(8));
            args.add(String.valueOf(date.serviceYear() + 1));
            args.add(String.valueOf(date.month));
        }
        return sumReportHours(sb.toString(), args);
    }

    public final StringBuilder buildGroupSelect(int groupId, boolean includeNumber, String disfellowshipColumn, StringBuilder fullNameSql, boolean includeReportFields, String reportTableAlias, boolean includeDisfellowshipDates) {
        SwitchingDelegate delegate = new SwitchingDelegate("publishers");
        delegate.addColumn("_id", "_id");
        delegate.addColumn("LastName", "LastName");
        delegate.addColumn("IdContact", "IdContact");
        delegate.addColumn("thumbnailUri", "thumbnailUri");
        delegate.addColumn("Pioneer", "Pioneer");
        delegate.addColumn("Irregular", "Irregular");
        delegate.addYearBaptRange((String) delegate.primary);
        delegate.addDateColumns("Birth");
        delegate.addDateColumns("Last");
        delegate.addColumn("PhoneMobile", "PhoneMobile");
        delegate.addColumn("Email", "Email");
        delegate.addColumn("idGroup", "idGroup");
        delegate.addColumnEntry(null, String.valueOf(groupId), "Last");
        delegate.addColumnEntry(null, String.valueOf(1), "GroupSort");
        delegate.addColumnPair(fullNameSql.toString(), "GroupDesc");
        if (includeDisfellowshipDates) {
            delegate.addColumn("FirstName", "FirstName");
            delegate.addColumn("MiddleName", "MiddleName");
            delegate.addColumn("PhoneHome", "PhoneHome");
            delegate.addColumn("PhoneWork", "PhoneWork");
            delegate.addColumn("EmergencyName", "EmergencyName");
            delegate.addColumn("EmergencyContact", "EmergencyContact");
            delegate.addColumn("Street", "Street");
            delegate.addColumn("City", "City");
            delegate.addColumn("Notes", "Notes");
            delegate.addColumn("Number", "Number");
            delegate.addColumn("Servant", "Servant");
            delegate.addColumn("Elder", "Elder");
            delegate.addColumn("Anointed", "Anointed");
        } else {
            if (includeNumber) {
                delegate.addColumn("Number", "Number");
                delegate.addColumn("FirstName", "FirstName");
            }
            delegate.addColumnEntry(null, sortNameSql(context), "FullName");
            delegate.addColumnEntry(null, fullNameSql(context), "FullName3");
            delegate.addColumn("Favorite", "Favorite");
            delegate.addColumnPair(reportTableAlias, "disfellowshipped");
            if (!includeReportFields) {
                delegate.addColumnPair("Null ", "YearDisf");
                delegate.addColumnPair("Null ", "MonthDisf");
                delegate.addColumnPair("Null ", "DayDisf");
            } else if (reportTableAlias.equals("-1")) {
                delegate.addColumnEntry("disfellowshipped", "YearEnd", "YearDisf");
                delegate.addColumnEntry("disfellowshipped", "MonthEnd", "MonthDisf");
                delegate.addColumnEntry("disfellowshipped", "DayEnd", "DayDisf");
            } else {
                delegate.addColumnEntry("disfellowshipped", yearIni, "YearDisf");
                delegate.addColumnEntry("disfellowshipped", "MonthIni", "MonthDisf");
                delegate.addColumnEntry("disfellowshipped", "DayIni", "DayDisf");
            }
            delegate.addColumnEntry("reports", "PioneerReport", "ReportLast");
            delegate.addColumnPair(disfellowshipColumn, "PioneerApp");
        }
        return new StringBuilder().append(" SELECT ").append(delegate);
    }
}
