package app.report;

import android.content.Context;
import android.database.Cursor;

import androidx.appcompat.widget.T_2;

import java.util.ArrayList;

import app.attendance.StringUtils;
import app.attendance.SwitchingDelegate;
import app.database.AttendanceFilter;
import app.database.BaseDatabase;
import app.error.AppUtils;
import app.markup.MarkupWriter;
import app.model.DateValue;
import app.model.PublisherFilter;
import app.attendance.StringUtils;
import spreadsheet.CardTotals;
import spreadsheet.Extent;

/**
 * Builds report SQL and totals over the publishers, reports and months_locked tables. Query
 * failures in most methods go to AppUtils.handleException and are not rethrown.
 */
public final class AttendanceDatabase extends BaseDatabase {
    /**
     * Column name "YearIni". It is the source for YearDisf in buildGroupSelect unless
     * reportTableAlias is "-1".
     */
    public static final String yearIni = "Year".concat("Ini");

    /**
     * Returns a WHERE body whose "?" placeholders appear in append order: search clause, mode
     * clause, publisher filter, Disabled, disfellowship filter, then OtherCongregation. The caller
     * must bind arguments in exactly that order, so reordering the steps below changes the
     * binding.
     */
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
            // Each default branch falls through to the next switch, so one mode value is tested
            // against all the groups in turn.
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
                                // The pioneer value is written as an inline literal, not a
                                // placeholder. Modes 13 and 51 give 0, 14 and 50 give 1, 15 gives
                                // 2, 16 gives 3 and 17 gives 4. For example, mode 16 appends "=3".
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
                                // This group matches rows that have a report with a matching
                                // OtherCongregation, or a publisher with a matching Disabled value
                                // that also passes the disfellowship filter. It adds two
                                // placeholders of its own, plus any the filter adds.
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
                                // Modes 60 to 72 add no clause and no Disabled check. Any other
                                // unlisted mode, 0 included, adds no clause but still turns on the
                                // Disabled check.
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
        // The Disabled check is skipped when the publisher filter already includes disabled
        // publishers.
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
                // Mode 51 also requires a non-null publishers.YearBapt ("Year" + "Bapt").
                StringUtils.appendAll(sb, " AND Not ", "publishers", ".", "Year");
                sb.append("Bapt");
                sb.append(" is null ");
                appendDisfellowshipFilter(sb);
                break;
        }
        // Only modes 10 and 12 reach this step, and it adds one more placeholder at the very end.
        if (hasPublisherRestriction) {
            StringUtils.appendAll(sb, " AND ", "reports", ".", "OtherCongregation");
            sb.append("=?");
        }
        // Removes the leading " AND" of the first clause so the result can follow WHERE. Every
        // clause built here starts with " AND ", and the first four characters are assumed to be
        // that prefix.
        if (sb.length() >= 5) {
            sb.delete(0, 4);
        }
        return sb;
    }

    /**
     * Counts publishers matched by the report filter for the card's month. A flag counts only when
     * it is exactly 1; null and other values are skipped. publisherCount stays 0 when no rows
     * match or the query fails.
     */
    public final CardTotals getPublisherCounts(int congregationId) {
        CardTotals counts = new CardTotals(congregationId);
        MonthData monthData = buildBarData(new AttendanceFilter(0, ""), (DateValue) counts.month, 5);
        counts.firstTotal = monthData.first.total();
        counts.secondTotal = monthData.second.total();
        counts.publisherCount = 0;
        counts.deafCount = 0;
        counts.blindCount = 0;
        counts.incarceratedCount = 0;
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT Deaf, Blind, Incarcerated FROM publishers WHERE ");
        ArrayList<String> args = new ArrayList<>();
        sb.append(buildReportFilter((DateValue) counts.month, null, args));
        Cursor cursor = null;
        try {
            cursor = rawQueryList(sb.toString(), args);
            if (cursor != null && cursor.moveToFirst()) {
                counts.publisherCount = cursor.getCount();
                int deafCol = cursor.getColumnIndex("Deaf");
                int blindCol = cursor.getColumnIndex("Blind");
                int jailedCol = cursor.getColumnIndex("Incarcerated");
                do {
                    if (!cursor.isNull(deafCol) && cursor.getInt(deafCol) == 1) {
                        counts.deafCount++;
                    }
                    if (!cursor.isNull(blindCol) && cursor.getInt(blindCol) == 1) {
                        counts.blindCount++;
                    }
                    if (!cursor.isNull(jailedCol) && cursor.getInt(jailedCol) == 1) {
                        counts.incarceratedCount++;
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
        T_2 pioneerCounts = new T_2();
        // The two pioneer counts are read back from fields a and b of pioneerCounts after
        // collectPioneerReports fills them.
        collectPioneerReports(pioneerCounts, new MarkupWriter(5, (DateValue) counts.month));
        counts.firstPioneerCount = pioneerCounts.a;
        counts.secondPioneerCount = pioneerCounts.b;
        return counts;
    }

    /**
     * Sorting Year then Month descending with limit "1" picks the latest locked month. Exceptions
     * are not caught here; they reach the caller after the cursor is closed.
     */
    public final DateValue getLastLockedMonth() {
        Cursor cursor = null;
        try {
            String orderBy = "Year".concat(" Desc, ").concat("Month").concat(" Desc");
            cursor = queryTable("months_locked", new String[]{"Year", "Month"}, null, null, orderBy, "1");
            if (cursor != null) {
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
        // Reached only when the query returns no cursor.
        return StringUtils.defaultMonth();
    }

    /**
     * The month argument picks the label. Only 3, 4 and 6 mark the stats active, and 5, 7 to 9 and
     * unlisted values leave the name unset. With no row or on error, only period, year, month and
     * the label fields are filled.
     */
    public final ReportStats getMonthReport(DateValue date, int year, int month, PublisherFilter filter, boolean includeInactive) {
        ReportStats stats = new ReportStats();
        stats.period = date.toKey();
        stats.year = year;
        stats.month = month;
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
            // The query and its argument list are built together, so args holds the values in
            // placeholder order.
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
                stats.hours.set(cursor.getInt(hoursCol), cursor.getInt(minutesCol));
                stats.ldcHours.set(cursor.getInt(hoursLdcCol), 0);
                stats.tsHours.set(cursor.getInt(hoursTsCol), 0);
                stats.count = cursor.getInt(reportCountCol);
                stats.irregular = cursor.getInt(irregularCol);
                stats.miles = cursor.getInt(milesCol);
                stats.placements = cursor.getInt(placementsCol);
                stats.videos = cursor.getInt(videoCol);
                stats.returnVisits = cursor.getInt(returnVisitsCol);
                stats.bibleStudies = cursor.getInt(bibleStudiesCol);
                stats.bibleStudies2 = cursor.getInt(bibleStudies2Col);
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

    /**
     * whereClause is concatenated directly into the SQL. Its "?" placeholders must match the
     * parameter list in count and order. On any exception the totals gathered so far are returned.
     */
    public final Extent sumReportHours(String whereClause, ArrayList<String> parameter) {
        Extent result = new Extent(false);
        result.totalMinutes = 0;
        result.creditMinutes = 0;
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
                    result.totalMinutes += (hours * 60) + minutes;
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
                        // LDC credit only fills the gap between a report's own minutes and the
                        // cap. For example, 60 h 30 min gives 3630 minutes; with a 4500 cap and 20
                        // LDC hours (1200 minutes), the credit is min(870, 1200) = 870. At or
                        // above the cap the credit is 0.
                        if (totalMinutes < situationCap) {
                            creditedMinutes = Math.min(situationCap - totalMinutes, availableTsMinutes);
                        } else {
                            creditedMinutes = 0;
                        }
                    } else {
                        creditedMinutes = 0;
                    }
                    // TSHours are always credited in full; only HoursLDC is capped. totalMinutes
                    // is never capped.
                    result.creditMinutes += (hoursTs * 60) + creditedMinutes;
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
        // When the date is in its own service year, only months 8 up to, but not including,
        // date.month of that year are summed. Otherwise the range runs from month 8 of the service
        // year through the months before date.month of the next year. For example, service year
        // 2023 with month 3 covers 2023 months 8 and up, plus 2024 months below 3. date.month
        // itself is always excluded.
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
            // The arguments are added in the same order as the five placeholders above.
            args.add(String.valueOf(date.serviceYear() + 1));
            args.add(String.valueOf(date.month));
        }
        return sumReportHours(sb.toString(), args);
    }

    /**
     * Builds a SELECT column list over publishers. includeDisfellowshipDates selects the
     * contact-detail columns; otherwise the list columns are used. The result starts with " SELECT
     * " and is followed by the delegate's text.
     */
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
            // Without report fields, the three date aliases are NULL literals, so the result keeps
            // the same column names.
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
