package app.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import app.attendance.StringUtils;
import app.attendance.SwitchingDelegate;
import app.error.AppUtils;
import app.compat.SecretaryUtils;
import app.data.CursorUtils;
import app.database.BaseDatabase;
import app.database.ColumnRef;
import app.database.NameOrderTerm;
import app.database.OrderTerm;
import app.database.SelectBuilder;
import app.database.SimpleOrderTerm;
import app.model.DateValue;
import app.model.PublisherFilter;
import app.attendance.StringUtils;
import com.service.secretary.PublisherListActivity;
import com.service.secretary.R;

import java.util.ArrayList;

public final class AttendanceDatabase extends BaseDatabase {
    public static final String reportSuffix;
    public static final String reportSuffixAlt;
    public static final String YearBirth = "Year".concat("Birth");
    public static final String YearBapt = "Year".concat("Bapt");
    public static final String YearService = "Year".concat("Service");

    // DISFELLOWSHIPPED

    public final void saveDisfellowshipped(long idPublisher, DateRangeState dr) {
        // Returns without writing when the id and both dates are unchanged.
        if (dr.id == dr.originalId && dr.start.sameAs(dr.startDate) && dr.end.sameAs(dr.endDate)) return;

        // An id of -1 means no stored row exists yet, so a new row is inserted for this publisher.
        if (dr.id == -1L) {
            ContentValues cv = new ContentValues();
            dr.start.putDate(cv, "Ini");
            dr.end.putDate(cv, "End");
            cv.put("idPublisher", idPublisher);
            insertRow(cv, "disfellowshipped");
        }
        else {
            // For an existing row, start.isSet() decides whether the row is deleted or its dates
            // are rewritten.
            if (dr.start.isSet()) {
                deleteById("disfellowshipped", dr.id);
            }
            else {
                ContentValues cv = new ContentValues();
                dr.start.putDate(cv, "Ini");
                dr.end.putDate(cv, "End");
                updateById("disfellowshipped", cv, dr.id);
            }
        }
    }

    public final Cursor queryDisfellowshipped(long idPublisher) {
        SwitchingDelegate sb = new SwitchingDelegate("disfellowshipped");
        sb.addColumn("_id", "_id");
        sb.addDateColumns("Ini");
        sb.addDateColumns("End");

        SelectBuilder order = new SelectBuilder("disfellowshipped", false);
        // Ordered by Ini with a limit of 1, so at most one row is returned: the first by that
        // ordering.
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
        // The stored adjustment row is loaded so addIntCounter can compare each value against it.
        // If there is no row, an empty Bundle is used, so every counter is compared against
        // nothing.
        Bundle oldValues = CursorUtils.cursorToBundle(queryAdjustments(date), true);
        if (oldValues == null) oldValues = new Bundle();

        ContentValues cv = new ContentValues();
        boolean has = false;

        // has becomes true if any single counter call returns true, and stays true. Minutes exists
        // only in the first set. The second and third sets use column names ending in reportSuffix
        // and reportSuffixAlt.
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

        // HasData is written on every save, including 0 when no counter reported data, and result
        // mirrors the same flag.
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
        // Returns null instead of querying when the database is missing or closed.
        if (db == null || !db.isOpen()) return null;

        // At most 20 favorites are returned, sorted by both name orderings.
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

    /**
     * Returns false without a toast or a shortcut change when updateById reports no update. Any
     * value other than 1 is treated as removal.
     */
    public final boolean setFavorite(int favorite, long idPublisher) {
        ContentValues cv = new ContentValues();
        cv.put("Favorite", favorite);

        boolean result = updateById("publishers", cv, idPublisher);
        if (result) {
            if (favorite == 1) {
                AppUtils.showShortToastRes(context, R.string.addedtofavorites);
                updateShortcuts();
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
    public final void updateShortcuts() {
        rebuildShortcuts(context, database);
    }

    // MAP

    public final Cursor queryMapPublishers(String idList, PublisherFilter filter, int mode) {
        SwitchingDelegate sb = new SwitchingDelegate("publishers");
        sb.addColumn("_id", "_id");
        sb.addColumnEntry(null, sortNameSql(context), "FullName");
        sb.addCoordinateColumns();

        StringBuilder where = new StringBuilder();
        ArrayList<String> whereArgs = new ArrayList<>();

        // When an id list is given, it replaces the date and status filter entirely. The list is
        // inserted verbatim into IN (...), so it must be a comma-separated list of ids.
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

    public final boolean updateGroup(String idList, long idGroup) {
        try {
            // An empty list returns false without touching the database. A null list throws
            // NullPointerException here. idGroup and the ids are concatenated into the statement,
            // not bound.
            if (idList.length() > 0) {
                String query = "UPDATE publishers Set idGroup=" +
                        idGroup + " Where _id IN (" + idList + ")";

                database.execSQL(query);
                return true;
            }
        }
        catch (SQLException e) {
            // SQL errors are reported and turned into a false return.
            AppUtils.handleException(e, context);
        }
        return false;
    }

    public final Cursor queryGroupedPublisher(long idPublisher, boolean full) {
        StringBuilder sql = StringUtils.newBuilder(" SELECT ");
        sql.append(createColumnList(full));
        sql.append(",publishers_groups.Name AS GroupDesc FROM publishers");
        appendPublisherGroupJoin(sql);
        return getById("publishers", sql, idPublisher);
    }

    // REGULAR QUERIES

    public final Cursor queryPublisherById(long idPublisher, DateValue date) {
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
        // The cursor is already positioned on the row, so callers can read columns directly.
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

        // Report and application joins are added only for modes 10 to 19, 50 and 51.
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

        // Join arguments were collected while the join text was appended, so they come before the
        // WHERE arguments. This matches the order of the placeholders in the SQL.
        addAllTo(constraintArgs, whereArgs);
        sql.append(from);
        allArgs.addAll(constraintArgs);

        // The header row's literal Null list must keep the same column count as
        // createColumnList(hasFull) plus idGroup, GroupSort and GroupDesc, or SQLite rejects the
        // UNION ALL. GroupSort 0 puts each group's header row ahead of its members, which carry
        // GroupSort 1.
        if (hasSub) {
            // one header row per group, sorted before its members
            sql.append(" UNION ALL  SELECT DISTINCT 0, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, publishers.idGroup AS idGroup, 0 AS GroupSort, ");
            sql.append(groupColumn);
            sql.append(" AS GroupDesc");

            sql.append(from);
            // The FROM text, with its join placeholders and the WHERE, is appended a second time
            // for the header select, so the same arguments must be bound again in the same order.
            allArgs.addAll(constraintArgs);

            // Grouping keys are put ahead of the caller's order so each header row sits directly
            // above its group. The caller's order is assumed to be non-empty here.
            order = "GroupDesc".concat(",").concat("GroupSort").concat(",").concat(order);
        }

        if (!StringUtils.isEmpty(order)) {
            sql.append(" ORDER BY ").append(order);
        }

        return rawQueryList(sql.toString(), allArgs);
    }

    public final Cursor queryActivePublishers(ReportStyle style) {
        StringBuilder cls = StringUtils.newBuilder("publishers.Disabled=? AND publishers.disfellowshipped=?");

        ArrayList<String> whereArgs = new ArrayList<>();
        whereArgs.add("0");
        whereArgs.add("0");

        // When irregularMonths is positive, a publisher also qualifies with Irregular below 6 or
        // with any report since that many months ago. For example, 3 moves the current date back 3
        // months.
        if (style.irregularMonths > 0) {
            DateValue date = SecretaryUtils.getCurrentDate();
            date.addMonths(-style.irregularMonths);

            cls.append(" AND (publishers.Irregular<? Or publishers._id IN ( Select idPublisher From reports Where ");
            cls.append(BaseDatabase.stripLeadingFour(BaseDatabase.buildClause("reports", date, 10)));
            cls.append("))");

            // These arguments follow the two 0 values, matching the Irregular placeholder and then
            // the report clause placeholders.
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

        // orderBy is used both as the expression and as the alias. When the column is null, the
        // sort name is used instead.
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

        // A null text is passed on as null, not as an empty string.
        String trimmed = text != null ? text.trim() : text;

        StringBuilder where = new StringBuilder();
        where.append("publishers.Disabled=?");
        appendActiveFilter(where);
        where.append(buildSearchClause(trimmed));

        // These values bind in order: the Disabled placeholder, then those written by
        // appendActiveFilter and buildSearchClause.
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

    public final boolean hasPioneerReport(long idPublisher, DateValue dateLimit) {
        Cursor cursor = null;
        boolean bresult = false;

        try {
            StringBuilder sql = new StringBuilder(" SELECT PioneerReport FROM reports WHERE idPublisher=? AND ");
            String columns = buildDateCompare("reports", "", "<", false);

            sql.append(columns);

            // ordering
            sql.append(" ORDER BY reports.Year DESC,reports.Month DESC  LIMIT 6");

            // args
            ArrayList<String> args = new ArrayList<>();
            args.add(String.valueOf(idPublisher));
            // The date arguments must follow idPublisher, because the date comparison comes after
            // idPublisher=? in the SQL.
            addAllTo(args, toDateArgs(dateLimit));
            cursor = rawQueryList(sql.toString(), args);

            if (cursor != null && cursor.moveToLast()) {
                int col = cursor.getColumnIndex("PioneerReport");
                bresult = false;

                // Rows arrive newest first (at most six), and the walk starts at the oldest and
                // moves toward newer rows. The result is true only if every fetched row has
                // PioneerReport == -1. The first other value makes it false, and no rows at all
                // also gives false.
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
        // Summary rows are added only for sort order 4 with a non-specific filter. Either they or
        // byGroup turns on the header and sort columns in buildGroupSelect.
        boolean fakePublishers = reportSortOrder == 4 && !filter.isSpecific();

        StringBuilder where = buildDateFilter(name, filter, listMode);
        String[] whereArgs = buildStatusArgs(filter, listMode);

        boolean hasRealPublishers = true;

        boolean hasSub = byGroup || fakePublishers;
        String statusColumn = " COALESCE(PioneerReport, applications.Pioneer, publishers.Pioneer) ";

        // The extra disfellowshipped join applies only to list modes 43 and 1. It matches only
        // rows with no end year.
        boolean additDisfellowshipFilter = listMode == 43 || listMode == 1;

        StringBuilder groupColumn = StringUtils.newBuilder("ifnull(publishers_groups.Name, '");
        groupColumn.append(getEscapedString(R.string.nogroupselected)).append("') ");

        ArrayList<String> statusArgs = new ArrayList<>();
        StringBuilder sql = buildGroupSelect(2, hasSub, statusColumn, groupColumn, additDisfellowshipFilter, "disfellowshipped", false);
        StringBuilder from = new StringBuilder();

        from.append(" FROM publishers");
        appendPublisherGroupJoin(from);

        sql.append(from);

        // These joins are appended after the FROM text is copied into sql, so the union branch
        // below repeats the FROM but adds its own joins. Arguments are appended to statusArgs in
        // the same order the placeholders are written.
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
            // The union branch repeats the WHERE clause, so its arguments are bound a second time
            // after that branch's join arguments.
            addAllTo(statusArgs, whereArgs);

            // Grouping keys come first so group headers sort with their members.
            order = "GroupDesc".concat(",").concat("GroupSort").concat(",").concat(order);
        }

        // Summary rows are only added when reportSortOrder is 4 and the filter is not specific.
        // Each one is a separate UNION ALL select under a fixed group id of -10.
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

            // The extra summary row is added only when hasMultipleDeafActivePublishers() returns
            // true.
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

            // Last becomes the leading sort key, ahead of any group ordering, so it decides where
            // the summary rows fall relative to the publisher rows.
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
        // The quota for the year is returned as a constant column, under the alias held in
        // reportSuffix.
        columns.addColumnEntry(null, String.valueOf(quota), reportSuffix);

        StringBuilder query = new StringBuilder();
        query.append(" SELECT ").append(columns);
        query.append(",").append(sortNameSql(context)).append(" AS FullName FROM publishers");

        appendReportJoin(query, date, 5, args, false);

        // For the current year, only the publisher's own Pioneer value (2) is checked. For other
        // years, the report filter is built for month 7, day 31 of the following year. For
        // example, year Y uses Y+1, 7, 31.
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
            // nfilter carries its own placeholders, so nfilterArgs are added right after the
            // PioneerReport argument.
            query.append(nfilter).append(")");

            args.add(String.valueOf(2));
            addAllTo(args, nfilterArgs);
        }

        appendPublisherFilter(query, filter);
        addStatusArgs(args, filter);

        query.append(" GROUP BY ");
        StringUtils.appendAll(query, "publishers", ".", "_id", ", ");
        query.append("FullName");
        query.append(" ORDER BY ").append(PublisherListActivity.buildSortOrderFromPrefs(context, context.getSharedPreferences("publisher", 0)));

        return rawQueryList(query.toString(), args);
    }
}
