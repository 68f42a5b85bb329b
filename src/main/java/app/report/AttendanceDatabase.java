package app.report;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;

import app.attendance.StringUtils;
import app.attendance.SwitchingDelegate;
import app.database.AttendanceFilter;
import app.database.BaseDatabase;
import app.error.AppUtils;
import app.math.MathUtils;
import app.model.DateValue;
import app.model.PublisherFilter;
import app.model.TimeSpan;
import app.shortcut.ShortcutHelper;
import app.stats.TotalsPair;
import app.attendance.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;

public final class AttendanceDatabase extends BaseDatabase {
    /**
     * These equal the column names YearBirth, YearBapt, YearService and YearIni used in the tables
     * and queries.
     */
    public static final String YearBirth = "Year".concat("Birth");
    public static final String YearBapt = "Year".concat("Bapt");
    public static final String YearService = "Year".concat("Service");
    public static final String yearIni = "Year".concat("Ini");
    public static final String reportSuffix = "PA";
    public static final String reportSuffixAlt = "PR";

    public AttendanceDatabase(Context context, boolean openWritable) {
        super(context, openWritable);
    }

    // Builds a group header row that is appended to a publisher query with UNION ALL
    public static StringBuilder buildGroupUnionSelect(boolean distinct, int rowType, String column, int last,
                                                      int groupSort, String groupIdSql, String groupDescSql,
                                                      boolean allNulls) {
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
        if (allNulls) {
            sb.append(", Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null");
        } else {
            StringUtils.appendAll(sb, ", Null, Null, ", column, ", ", column);
            sb.append(", Null, Null, Null, Null, Null, Null , Null ");
        }
        return sb;
    }

    // Adds the values at the given index of the source totals to the target totals
    public static void accumulateTotals(TotalsPair source, TotalsPair target, int index) {
        Integer value = ((Integer[]) source.primary)[index];
        if (value != null) {
            Integer[] targetValues = (Integer[]) target.primary;
            Integer existing = targetValues[index];
            if (existing == null) {
                targetValues[index] = value;
            } else {
                int existingValue = existing;
                targetValues[index] = value.intValue() + existingValue;
            }
        }
        Integer secondValue = ((Integer[]) source.secondary)[index];
        if (secondValue != null) {
            Integer[] targetValues = (Integer[]) target.secondary;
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
     * count must be non-zero, because float division by 0 gives infinity or NaN. The result is
     * whole minutes per entry with hours fixed at 0. For example, 10 h 30 min over 3 gives 630 / 3
     * = 210 minutes.
     */
    public static TimeSpan averageTime(int hours, int minutes, int count) {
        int totalMinutes = hours * 60 + minutes;
        int wholeHours = totalMinutes / 60;
        int restMinutes = totalMinutes % 60;
        return new TimeSpan(0, (int) MathUtils.round((float) (wholeHours * 60 + restMinutes) / count, 0), 0, 0);
    }

    /**
     * Each "=?" added here needs the matching argument from addStatusArgs, in the same position.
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
     * The date clause is appended right after the join condition, and its arguments follow
     * whatever the caller already added. Put this call where its placeholders fall in the final
     * SQL.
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
        // Filtering inside the ON of a LEFT OUTER JOIN keeps publishers with no report in range,
        // with the report columns null.
        sb.append(BaseDatabase.buildClause("reports", date, filterType));
        BaseDatabase.addAllTo(args, BaseDatabase.getFilterArgs(filterType, date));
    }

    public static void appendApplicationJoin(StringBuilder sb, DateValue date, ArrayList<String> args) {
        StringUtils.appendAll(sb, " LEFT OUTER JOIN ", "applications", " ON ", "publishers");
        StringUtils.appendAll(sb, ".", "_id", "=", "applications");
        sb.append(".");
        sb.append("idPublisher");
        // Applications always use filter type 1, whatever filter the reports use.
        sb.append(BaseDatabase.buildClause("applications", date, 1));
        BaseDatabase.addAllTo(args, BaseDatabase.getFilterArgs(1, date));
    }

    public static void appendAttendanceGroupJoin(StringBuilder sb) {
        //receives the join string and appends the Groups join
        StringUtils.appendAll(sb, "   LEFT OUTER JOIN ", "publishers_groups", " ON ", "attendance");
        StringUtils.appendAll(sb, ".", "idGroup", "=", "publishers_groups");
        sb.append(".");
        sb.append("_id");
    }

    public static void appendPublisherGroupJoin(StringBuilder sb) {
        //receives the join string and appends the Groups join
        StringUtils.appendAll(sb, "  LEFT OUTER JOIN ", "publishers_groups", " ON ", "publishers");
        StringUtils.appendAll(sb, ".", "idGroup", "=", "publishers_groups");
        sb.append(".");
        sb.append("_id");
    }

    /**
     * This must stay in step with appendPublisherFilter. An ungrouped filter uses "Is Null" and
     * binds nothing, disabled-only binds "1", and a single group binds its groupId.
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
     * Bundle.getInt returns 0 for a missing key, so a new key starts from delta. Returns whether
     * the stored total is non-zero. For example, old 3 with delta -3 stores 0 and returns false.
     */
    public static boolean addIntCounter(ContentValues counters, Bundle old, String key, int delta) {
        int total = old.getInt(key) + delta;
        counters.put(key, Integer.valueOf(total));
        return total != 0;
    }

    public static void updateShortcuts(Context context, SQLiteDatabase db) {
        Cursor c = null;
        try {
            // ShortcutManager exists only from API 25, so older devices skip shortcuts entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                String[] args = {String.valueOf(1)};
                SwitchingDelegate proj = new SwitchingDelegate("publishers");
                proj.addColumn("_id", "_id");
                proj.addColumnEntry(null, BaseDatabase.sortNameSql(context), "Name");
                proj.addColumnEntry(null, BaseDatabase.fullNameSql(context), "FullName");
                proj.addColumn("thumbnailUri", "thumbnailUri");

                // The row limit is the per-activity maximum minus the static shortcuts from the
                // manifest, so the dynamic favorites fit beside them. For example, 5 allowed and 1
                // from the manifest gives LIMIT 4.
                c = db.query(false, "publishers",
                        proj.toStringArray(),
                        "Favorite=?",
                        args, null, null, "FullName",
                        String.valueOf(shortcutManager.getMaxShortcutCountPerActivity() -
                                shortcutManager.getManifestShortcuts().size())
                );
                if (c != null && c.moveToFirst()) {

                    int colId = c.getColumnIndex("_id");
                    int colName = c.getColumnIndex("Name");
                    int colFullName = c.getColumnIndex("FullName");
                    int colImgUri = c.getColumnIndex("thumbnailUri");

                    ArrayList<ShortcutInfo> list = new ArrayList<>();
                    do {
                        list.add(createShortcut(context, c.getLong(colId), c.getString(colName), c.getString(colFullName), c.getString(colImgUri)));
                    } while(c.moveToNext());

                    ShortcutHelper.addDynamicShortcuts(shortcutManager, list);
                }
            }
        } catch (Exception err) {
            AppUtils.handleException(err, context);
        }
        // The cursor is closed after the catch, so it is released even when building a shortcut
        // throws.
        if (c != null) c.close();
    }

    // Counts the consecutive irregular months up to the latest of the last six reports and stores it
    public static void updateIrregular(SQLiteDatabase database, long publisherId, boolean notify, Context context) {
        Cursor c = null;
        try {
            SwitchingDelegate proj = new SwitchingDelegate("reports");
            proj.addColumnEntry("reports", "PioneerReport", "PioneerReport");
            proj.addColumnEntry("reports", "Month", "Month");
            proj.addColumnEntry("reports", "Year", "Year");
            StringBuilder sql = new StringBuilder(" SELECT ").append(proj)
                    .append(" FROM reports WHERE idPublisher=? GROUP BY reports.PioneerReport,reports.Year,reports.Month ORDER BY reports.Year DESC,reports.Month DESC  LIMIT 6");
            if (database != null) {
                c = database.rawQuery(sql.toString(), new String[]{String.valueOf(publisherId)});
            }
            if (c != null && c.moveToLast()) {
                int colYear = c.getColumnIndex("Year");
                int colMonth = c.getColumnIndex("Month");
                int colPioneerReport = c.getColumnIndex("PioneerReport");
                int irregularCount = 0;
                DateValue last;
                // The loop always runs at least once, so last is always set, and it ends holding
                // the newest month, which is stored in the Last columns.
                do {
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
                // The toast shows only when a publisher row was changed and all six fetched months
                // count as irregular.
                if (database.update("publishers", values, "_id=?", new String[]{String.valueOf(publisherId)}) > 0
                        && irregularCount >= 6 && notify) {
                    AppUtils.showToast(context, 2131755565);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * args is filled while the WHERE text is built, so it is converted to an array only
     * afterwards.
     */
    public static int countPublishers(AttendanceDatabase database, DateValue date, PublisherFilter filter) {
        StringBuilder sb = new StringBuilder("SELECT  Count(_id) AS ReportCount FROM publishers WHERE ");
        ArrayList<String> args = new ArrayList<>();
        String sql = sb.append(buildPublisherWhere(date, filter, args)).toString();
        String[] selectionArgs = BaseDatabase.toArray(args);
        return BaseDatabase.getIntAndClose(BaseDatabase.query(database.db, sql, selectionArgs), 0);
    }

    /**
     * Months 8 and later are counted in the following year. For example, Year 2020 with Month 9
     * gives 2021, and Month 7 gives 2020. The value is exposed as YearService.
     */
    public static void appendOrderColumn(SwitchingDelegate proj, String tableName) {
        proj.addColumnPair(tableName.concat(".").concat("Year").concat(" + Case When ").concat(tableName).concat(".")
                .concat("Month").concat(" <8 ").concat("    Then 0 Else 1 End "), YearService);
    }

    public static void createTables(SQLiteDatabase mDb) {
        // A failing statement skips every table after it, and the error is only printed.
        try {
            String sql;
            sql = "create table publishers_groups("+ BaseColumns._ID + " integer primary key autoincrement, " +
                    "Name text not null collate nocase)";
            mDb.execSQL(sql);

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
            // ON DELETE SET NULL and CASCADE act only when the connection has SQLite foreign key
            // enforcement switched on.
            mDb.execSQL(sql);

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

            // It has the same columns as reports, but idPublisher may be null and it has no
            // foreign key, so rows here need not point to an existing publisher.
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

            // Only one attendance row is allowed per group per day.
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

            sql = "create table months_locked (" +
                    "Year integer not null, " +
                    "Month integer not null, " +
                    "PRIMARY KEY (Year, Month)); ";
            mDb.execSQL(sql);

            // The PA and PR column suffixes match reportSuffix and reportSuffixAlt.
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
     * Adds two placeholders, Irregular<? and then disfellowshipped=?, and the caller must bind
     * them in that order.
     */
    public static void appendDisfellowshipFilter(StringBuilder sb) {
        StringUtils.appendAll(sb, " AND ", "publishers", ".", "Irregular");
        StringUtils.appendAll(sb, "<?", " AND ", "publishers", ".");
        sb.append("disfellowshipped");
        sb.append("=?");
    }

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
     * Date arguments for one year, one month and one day before today, followed by two "0"
     * arguments.
     */
    public static String[] buildPastDateArgs() {
        DateValue date = StringUtils.today();
        date.addYears(-1);
        date.addMonths(-1);
        date.addDays(-1);
        String[] args = BaseDatabase.getDateArgs(date);
        Integer zero = 0;
        return BaseDatabase.appendArgs(args, String.valueOf(zero), String.valueOf(zero));
    }

    public static String publisherDateClause(String tableName, DateValue date, int filterType) {
        // The publisher id placeholder comes first, so bind it before the date clause's arguments.
        return tableName + ".idPublisher=?" + BaseDatabase.buildClause(tableName, date, filterType);
    }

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

    public static String attendanceClause(AttendanceFilter filter, DateValue date, int filterType) {
        StringBuilder sb = new StringBuilder();
        sb.append(BaseDatabase.toWhereClause(BaseDatabase.buildClause("attendance", date, filterType)));
        // A groupId of 0 adds no group condition, and only a non-zero groupId needs a bound
        // argument.
        if (filter.groupId != 0) {
            sb.append(" AND idGroup=?");
        }
        return sb.toString();
    }

    // 1 when the date falls on a Saturday or Sunday, else 0
    public static int weekendFlag(DateValue date) {
        int dayOfWeek = date.toCalendar().get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek != Calendar.SUNDAY && dayOfWeek != Calendar.SATURDAY) {
            return 0;
        }
        return 1;
    }

    // Selection arguments for the publisher list in the given filter mode
    public static String[] getListFilterArgs(PublisherFilter filter, int filterMode) {
        ArrayList<String> args = new ArrayList<>();
        boolean addActiveArg = true;
        boolean addTrailingArg = false;
        switch (filterMode) {
            case -1:
                addActiveArg = false;
                break;
            case 31: {
                // Cutoff date is one year and six months before today.
                DateValue date = StringUtils.today();
                date.addYears(-1);
                date.addMonths(-6);
                BaseDatabase.addAllTo(args, BaseDatabase.getDateArgs(date));
                break;
            }
            case 1:
                args.add("1");
                break;
            case 2:
                args.add("0");
                break;
            case 3:
                args.add("1");
                break;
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
            case 42:
                args.add("6");
                args.add("0");
                break;
            case 43:
                args.add("1");
                break;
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
        // A disabled-only filter has already bound Disabled=1 in addStatusArgs, so the active "0"
        // argument is left out for it.
        if (addActiveArg && (filter == null || !filter.isDisabledOnly())) {
            args.add("0");
        }
        // Modes 0, 2, 3, 11, 40, 41 and 51, plus 30 to 33 in the inner switch, end with the same
        // "6","0" pair. Every other mode adds nothing here.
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
        if (addTrailingArg) {
            args.add("0");
        }
        // Drops any null entries before the array is returned.
        String[] all = BaseDatabase.toArray(args);
        ArrayList<String> nonNull = new ArrayList<>();
        for (String arg : all) {
            if (arg != null) {
                nonNull.add(arg);
            }
        }
        return BaseDatabase.toArray(nonNull);
    }

    public static String formatMonthCaption(Context context, DateValue month, DateValue date) {
        StringBuilder sb = new StringBuilder("(");
        String monthName = StringUtils.getMonthName(context, month.month);
        // The month name is lower-cased unless the boolean resource is true, and the whole caption
        // is wrapped in parentheses.
        return sb.append(context.getString(2131755226,
                !context.getResources().getBoolean(2131034122) ? monthName.toLowerCase() : monthName)).append(" ")
                .append(context.getString(2131755227, StringUtils.formatDate(context, date, false))).append(")").toString();
    }
}
