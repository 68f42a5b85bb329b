package app.report;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.github.mikephil.charting.data.BarEntry;
import com.service.secretary.AttendanceDetailSave;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import app.attendance.StringUtils;
import app.attendance.SwitchingDelegate;
import app.compat.SecretaryUtils;
import app.database.AttendanceFilter;
import app.database.BaseDatabase;
import app.database.DatabaseHelper;
import app.database.DatabaseUnavailableException;
import app.error.AppUtils;
import app.markup.MarkupWriter;
import app.model.DateValue;
import app.attendance.StringUtils;

public final class AttendanceDatabase extends BaseDatabase {
    public static final String yearBirth = "Year".concat("Birth");
    public static final String yearBapt = "Year".concat("Bapt");
    public static final String reportSuffix;
    public static final String reportSuffixAlt;

    /**
     * Each call applies the step for one version only; versions without a case, such as 5009, do
     * nothing. Cases 5003 and 5011 drop reports_temp and lose its rows.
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
                    // This step writes a preference only and leaves the schema as it is.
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

    public final Cursor getMonthlyAttendance(AttendanceFilter filter, int minYear, int maxYear) {
        // The window runs from month 8 of minYear-1 through month 7 of maxYear, plus every full
        // year in between; for minYear 2020 and maxYear 2021 it takes 2019 months 8 and up, 2021
        // months below 8, and all of 2020.
        String filterQuery = " WHERE ((" + "Year" + "=? AND " + "Month" + ">=8  ) OR (" + "Year" + "=? AND " + "Month" + "<8  ) OR (" + "Year" + ">? AND " + "Year" + "<? ))";
        ArrayList<String> filterArgs = new ArrayList<>();
        // The four arguments must follow the placeholder order above: minYear-1, maxYear,
        // minYear-1, maxYear.
        filterArgs.add(String.valueOf(minYear-1));
        filterArgs.add(String.valueOf(maxYear));
        filterArgs.add(String.valueOf(minYear-1));
        filterArgs.add(String.valueOf(maxYear));
        // A group id of 0 means no group filter; its argument is added last to match the extra
        // placeholder.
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
        return rawQueryList(" SELECT " + table + " FROM attendance" + filterQuery + " GROUP BY Year,Month,Day,Meeting ORDER BY Meeting,Year,Month", filterArgs);
    }

    public final void openDatabase() {
        Context context = this.context;
        DatabaseHelper databaseHelper = new DatabaseHelper(this, getDatabaseName(context));
        helper = databaseHelper;
        try {
            if (readOnly) {
                database = databaseHelper.getReadableDatabase();
            } else {
                (database = databaseHelper.getWritableDatabase()).execSQL("PRAGMA foreign_keys = ON");
            }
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
            // The activity is closed since the database could not be opened.
            Activity activity = AppUtils.getActivity(context, false);
            if (activity != null) {
                activity.finish();
            }
        } catch (SQLiteException exception) {
            AppUtils.handleException(exception, context);
        }
    }

    public final Cursor queryAttendance(AttendanceFilter filter, DateValue date, int filterType, boolean chronological, boolean includeAggregate) {
        String baseWhereClause = attendanceSelection(filter, date, filterType);
        String[] filterArgs = getFilterArgs(filterType, date);
        if (filter.groupId != 0) {
            // The group id is added after the date arguments.
            filterArgs = concatArrays(filterArgs, String.valueOf(filter.groupId));
        }
        String orderSuffix = chronological ? "" : " DESC";
        // Type 1 returns the raw day rows; other types return one summary per month.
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
                // The where clause appears twice, so the arguments are repeated: three arguments
                // become six, the second three a copy of the first.
                queryArgs = Arrays.copyOf(filterArgs, filterArgs.length * 2);
                for (int i = 0; i < filterArgs.length; i++) {
                    queryArgs[filterArgs.length+i] = filterArgs[i];
                }
            }
            // Header rows carry 0 and detail rows 1, so each meeting's header sorts ahead of its
            // days.
            StringUtils.appendAll(query, " ORDER BY ", "Meeting", ", ", "Header");
            query.append(", ").append("Day").append(orderSuffix);
            return rawQuery(database, query.toString(), queryArgs);
        }
        ArrayList<MonthData> dataList = loadAttendanceItems(filter, date, filterType);
        // The list is built oldest first; it is reversed for newest first.
        if (!chronological) {
            ArrayList<MonthData> reversedList = new ArrayList<>();
            for (int i = dataList.size()-1; i >= 0; i--) {
                reversedList.add(dataList.get(i));
            }
            dataList = reversedList;
        }
        return new ReportSpinnerHelper(dataList);
    }

    public final boolean saveAdjustment(DateValue date, ContentValues oldValues) {
        // An existing row for the year and month is updated; otherwise Year and Month are added to
        // the passed values and a row is inserted.
        boolean exists = database.update("adjustments", oldValues, "Year=? AND Month=?", getFilterArgs(1, date)) > 0;
        long idRow;
        if (exists) {
            notifyChanged();
        } else {
            oldValues.put("Year", Integer.valueOf(date.year));
            oldValues.put("Month", Integer.valueOf(date.month));
            idRow = insertRow(oldValues, "adjustments");
            // An insert counts as saved unless insertRow returns -1.
            if (idRow != -1) {
                exists = true;
            }

        }
        return exists;
    }

    /**
     * For type 1 the chart uses the type 3 month list, and the totals come from the one month that
     * matches date; other types sum every month into the totals.
     */
    public final MonthData buildBarData(AttendanceFilter filter, DateValue date, int filterType) {
        MonthData monthData = new MonthData();
        monthData.filter = filter;
        monthData.date = date;
        monthData.type = filterType;
        try {
            int i;
            if (filterType == 1) {
                ArrayList<MonthData> attendanceList = loadAttendanceItems(filter, date, 3);
                // With no months, entries1 and entries2 stay null.
                if (attendanceList.size() > 0) {
                    monthData.baseDate = attendanceList.get(0).date;
                    monthData.entries1 = new ArrayList();
                    monthData.entries2 = new ArrayList();
                    for (MonthData monthData2 : attendanceList) {
                        if (monthData2.date.matches(date)) {
                            monthData.attendance = monthData2.attendance;
                            monthData.attendance2 = monthData2.attendance2;
                        }
                        Integer val1 = monthData2.attendance.scaledTargetSum();
                        Integer val2 = monthData2.attendance2.scaledTargetSum();
                        // A month with no sum is plotted as 0.
                        if (val1 == null) {
                            val1 = 0;
                        }
                        if (val2 == null) {
                            val2 = 0;
                        }
                        // The x value is months since the first month: a base of month 8 and an
                        // item in month 10 give 2.
                        int monthsDiff = monthData.baseDate.monthsBetween(monthData2.date);
                        monthData.entries1.add(new BarEntry(monthsDiff, val1.intValue()));
                        monthData.entries2.add(new BarEntry(monthsDiff, val2.intValue()));
                    }
                }
            } else {
                ArrayList<MonthData> attendanceList2 = loadAttendanceItems(filter, date, filterType);
                if (attendanceList2.size() > 0) {
                    monthData.baseDate = attendanceList2.get(0).date;
                    monthData.entries1 = new ArrayList();
                    monthData.entries2 = new ArrayList();
                    // The slot count comes from the empty totals and is used for every month.
                    int length = ((Integer[]) monthData.attendance.target).length;
                    Iterator<MonthData> it = attendanceList2.iterator();
                    while (it.hasNext()) {
                        MonthData monthData3 = it.next();
                        // Depth adds up the filled slots across all months.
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
                        int monthsDiff2 = monthData.baseDate.monthsBetween(monthData3.date);
                        monthData.entries1.add(new BarEntry(monthsDiff2, val3.intValue()));
                        monthData.entries2.add(new BarEntry(monthsDiff2, val4.intValue()));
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
            // On failure the partly filled result is still returned.
            AppUtils.handleException(exception, context);
        }
        return monthData;
    }

    /**
     * The same six counts are stored three times: without a suffix, with reportSuffix and with
     * reportSuffixAlt; only the first set has Minutes.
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
        // Notes are trimmed before saving.
        oldValues.put("Notes", trimOrNull(notes));
        return saveAdjustment(date, oldValues);
    }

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
                DateValue dateCounter = new DateValue(cursor.getInt(yearCol), cursor.getInt(monthCol), 1);
                dateCounter.addMonths(-1);
                MonthData monthData = null;
                do {
                    int year = cursor.getInt(yearCol);
                    int month = cursor.getInt(monthCol);
                    // Rows come sorted by year, month and day, so a new month only ever lies after
                    // the counter; the counter starts one month before the first row so the first
                    // pass adds that month.
                    if ((dateCounter.month != month) || (dateCounter.year != year)) {
                        // add one entry per month, also for months without rows, up to the row's month
                        while (true) {
                            dateCounter.addMonths(1);
                            monthData = new MonthData();
                            monthData.filter = filter;
                            monthData.date = dateCounter.copy();
                            monthData.type = 1;
                            attendanceList.add(monthData);
                            // Keep adding entries while the counter is before the row's month, so
                            // months with no rows still get an empty entry and the list has no
                            // gaps.
                            if ((year > dateCounter.year) || ((year == dateCounter.year) && (month > dateCounter.month)) || ((year == dateCounter.year) && (month == dateCounter.month) && (1 > dateCounter.day))) {
                                continue;
                            }
                            dateCounter = new DateValue(year, month, 1);
                            break;
                        }
                    }

                    MarkupWriter temp = null;
                    // A nonzero Meeting goes into attendance2 and zero into attendance; the query
                    // groups by Meeting, so both can share a day.
                    if (cursor.getInt(meetingCol) != 0) {
                        temp = monthData.attendance2;
                    } else {
                        temp = monthData.attendance;
                    }

                    int rowYear = cursor.getInt(yearCol);
                    int rowMonth = cursor.getInt(monthCol);
                    int rowDay = cursor.getInt(dayCol);
                    // The index is worked out before the range check below and is used only when
                    // the date passes it.
                    int dayIndex = StringUtils.getWeekIndex(rowYear, rowMonth, rowDay) - 1;
                    // Months are stored 0 to 11 and days 1 to 31; a row outside that is not
                    // counted.
                    if ((rowMonth < 0) || (rowMonth > 11) || (rowDay < 1) || (rowDay > 31)) {
                        // invalid stored date: open the record once so the user can correct it
                        if ((rowDay == 0) && (rowYear > 1870)) {
                            rowDay = 1;
                        }

                        StringBuilder sb = attendanceDayClause();
                        String[] args = {String.valueOf(rowYear), String.valueOf(rowMonth), String.valueOf(rowDay)};
                        long idRow = findId("attendance", sb.toString(), args);
                        // Only the previous id is remembered, so consecutive bad rows for the same
                        // record open the editor once.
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
                        // The first value in a slot raises depth, so depth counts the filled
                        // slots; Attendance is summed into target and Attendance2 into state.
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
            // On failure the months collected so far are returned; the cursor is closed either
            // way.
            AppUtils.handleException(exception, context);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return attendanceList;
    }

    public final boolean insertApplications(DateValue date, String publisherListString) {
        // One applications row with Pioneer set to 1 is added per listed id; ids not found in
        // publishers add nothing.
        String sqlStatement = " INSERT INTO applications(idPublisher,Year,Month,Pioneer) SELECT " + "_id" + "," + date.year + "," + date.month + ",1 FROM publishers" + " WHERE " + "_id" + " IN (" + publisherListString + ")";
        return execRawSql(sqlStatement);
    }

    public final Cursor queryDisfellowshipped() {
        SwitchingDelegate table = new SwitchingDelegate("disfellowshipped");
        table.addColumn("_id", "_id");
        table.addDateColumns("Ini");
        table.addDateColumns("End");
        table.addTableColumn("publishers", "_id", "idPublisher");
        table.addTableColumn(null, fullNameColumn(context), "FullName");
        // The sort key is the end date as a number such as 20210315 for day 15 of month 3 of 2021;
        // if any end part is null the start date is used, and the newest comes first.
        String sqlStatement = new StringBuilder(" SELECT ").append(table).append(" FROM disfellowshipped")
                .append(joinClause("   LEFT OUTER JOIN ", "disfellowshipped", "publishers", "idPublisher", "_id"))
                .append(" ORDER BY IFNULL(disfellowshipped.YearEnd*10000 + disfellowshipped.MonthEnd*100 + disfellowshipped.DayEnd,disfellowshipped.YearIni*10000 + disfellowshipped.MonthIni*100 + disfellowshipped.DayIni) DESC ")
                .toString();
        return rawQuery(database, sqlStatement, null);
    }
}
