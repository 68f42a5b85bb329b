package app.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.service.secretary.preferences.GeneralPreference;

import java.util.ArrayList;

import app.attendance.StringUtils;
import app.attendance.SwitchingDelegate;
import app.compat.SecretaryUtils;
import app.database.BaseDatabase;
import app.error.AppUtils;
import app.markup.MarkupWriter;
import app.model.DateValue;
import app.model.PublisherFilter;

public final class AttendanceDatabase extends BaseDatabase {

    public final ReportData buildChartData(DateValue dateValue, int reportType, long publisherId) {
        Context context = this.context;
        ReportData reportData = new ReportData();
        PublisherFilter filter = new PublisherFilter(publisherId);
        // A single-publisher filter skips the count query, so publisherCount keeps its default.
        if (!filter.isSinglePublisher()) {
            StringBuilder queryBuilder = new StringBuilder("SELECT  Count(_id) AS ReportCount FROM publishers WHERE ");
            ArrayList args = new ArrayList();
            reportData.publisherCount = firstInt(rawQuery(this.database, queryBuilder.append(buildReportFilter(dateValue, filter, args)).toString(), toStringArray(args)), 0);
        }
        reportData.stats = new ReportStats();
        reportData.stats.params = dateValue.copy();
        reportData.stats.flagA = reportType;
        reportData.stats.name = context.getString(2131755544);
        reportData.stats.filter = 10;
        // Month 7 loads counts for the current service year and month 8 for the previous one. Any
        // other month leaves totals unset.
        switch (dateValue.month) {
            case 7:
                reportData.totals = getPublisherCounts(dateValue.getServiceYear());
                break;
            case 8:
                reportData.totals = getPublisherCounts(dateValue.getServiceYear() - 1);
                break;
        }
        reportData.monthLocked = isMonthLocked(dateValue);
        reportData.hasAdjustments = hasAdjustmentData(dateValue);
        reportData.newFormat = SecretaryUtils.isAfterSeptember2023(dateValue);
        reportData.startDate = StringUtils.getStartDate(new MarkupWriter(3, dateValue));
        reportData.mainEntries = new ArrayList();
        // Only the two lists for the active format are created; the other pair stays null, and
        // callers must check newFormat before using them.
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
                    // The loop below runs with i <= periodLength, so both end months get a slot.
                    // For example, a periodLength of 5 gives 6 slots.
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
                        // addMonths changes period in place, so each row starts from a fresh copy
                        // and reportData.startDate itself never moves.
                        DateValue period = reportData.startDate.copy();
                        int index = 0;
                        // Advance to the slot of the report's year and month
                        while (year > period.year || (year == period.year && month > period.month)) {
                            index++;
                            period.addMonths(1);
                        }
                        if (reportData.newFormat) {
                            Entry entry = (Entry) reportData.mainEntries.get(index);
                            // Several rows can share a month, so the main bar adds up their
                            // counts.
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
                                    // The count > 0 check keeps averageTime from being called with
                                    // no reports, which leaves the slot at 0.
                                    if (count > 0) {
                                        ((BarEntry) reportData.mainEntries.get(index)).setY(averageTime(cursor.getInt(id_hours), cursor.getInt(id_minutes), count).toFloat());
                                        break;
                                    }
                                    break;
                                case 1:
                                    ((Entry) reportData.auxiliaryEntries.get(index)).setY(count);
                                    break;
                                case 2:
                                    if (count > 0) {
                                        ((BarEntry) reportData.pioneerEntries.get(index)).setY(averageTime(cursor.getInt(id_hours), cursor.getInt(id_minutes), count).toFloat());
                                        break;
                                    }
                                    break;
                            }
                        }
                        // Only rows for the selected month feed stats; every row, from any month,
                        // feeds totals below.
                        if (dateValue.month == month && dateValue.year == year) {
                            reportData.stats.firstCounter.add(cursor.getInt(id_hours), cursor.getInt(id_minutes));
                            reportData.stats.secondCounter.add(cursor.getInt(id_hoursLDC), 0);
                            reportData.stats.thirdCounter.add(cursor.getInt(id_TSHours), 0);
                            reportData.stats.reportCount += count;
                            reportData.stats.irregularCount += irregular;
                            switch (pioneerReport) {
                                case 1:
                                    reportData.stats.auxiliaryCount += count;
                                    break;
                                case 2:
                                    reportData.stats.pioneerCount += count;
                                    break;
                            }
                            reportData.stats.placements += cursor.getInt(id_placements);
                            reportData.stats.videos += cursor.getInt(id_video);
                            reportData.stats.returnVisits += cursor.getInt(id_returnVisits);
                            reportData.stats.bibleStudies += cursor.getInt(id_bibleStudies);
                            reportData.stats.sumE += cursor.getInt(id_bibleStudies2);
                            reportData.stats.miles += cursor.getInt(id_miles);
                        }
                        totals.firstCounter.add(cursor.getInt(id_hours), cursor.getInt(id_minutes));
                        totals.secondCounter.add(cursor.getInt(id_hoursLDC), 0);
                        totals.thirdCounter.add(cursor.getInt(id_TSHours), 0);
                        totals.reportCount += count;
                        totals.irregularCount += irregular;
                        totals.placements += cursor.getInt(id_placements);
                        totals.videos += cursor.getInt(id_video);
                        totals.returnVisits += cursor.getInt(id_returnVisits);
                        totals.bibleStudies += cursor.getInt(id_bibleStudies);
                        totals.sumE += cursor.getInt(id_bibleStudies2);
                        totals.miles += cursor.getInt(id_miles);
                        // The loop ends when the cursor has no more rows. finally also closes the
                        // cursor, including when the loop throws.
                        if (!cursor.moveToNext()) {
                            cursor.close();
                            break;
                        }
                    }
                }
            }
            // The summary card is built only for periods before the new format, using the totals
            // for the whole period.
            if (!SecretaryUtils.isAfterSeptember2023(reportData.stats.params)) {
                reportData.cellData = totals.createCard();
                if (reportData.cellData != null) {
                    reportData.cellData.title = context.getString(2131755601);
                    reportData.cellData.period = reportData.stats.params;
                    reportData.cellData.description = buildPublisherNameClause(context, reportData.startDate, dateValue);
                }
            }
        } catch (Exception e) {
            // A failure is reported here, and the partly filled reportData is still returned
            // below.
            AppUtils.handleException(e, context);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int prefDistance = GeneralPreference.getPrefDistance(defaultSharedPreferences);
        boolean bibleStudy2Enabled = GeneralPreference.getBibleStudy2Enabled(defaultSharedPreferences);
        // These flags are set outside the try block, so they are computed even when the query
        // failed and stats are still zero.
        reportData.stats.flagD = reportData.stats.sumE > 0 || bibleStudy2Enabled;
        reportData.stats.flagE = prefDistance != 0;
        // Each flag is set only when its counter is nonzero, so a column with no data for the
        // month can be left out.
        reportData.stats.flagF = !reportData.stats.secondCounter.isZero();
        reportData.stats.flagG = !reportData.stats.thirdCounter.isZero();
        reportData.stats.pending = !reportData.stats.fourthCounter.isZero();
        return reportData;
    }

    /**
     * Returns null when the database is missing or closed; callers must check for it.
     */
    public final Cursor queryReports(long id) {
        SQLiteDatabase db = this.database;

        String[] projection = { "Year", "Month", "TSNotes" };
        // Only this publisher's reports with TSHours above 0 are returned, newest year and month
        // first.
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

        delegate.setPublisherColumnList("_id", "_id");
        // FullName comes from the sort key expression chosen by shouldTrim rather than from a
        // stored column.
        delegate.setPublisherColumnExpression(null, getSortKeyColumn(context, shouldTrim), "FullName");
        delegate.setPublisherColumnList("Pioneer", "Pioneer");
        delegate.setPublisherColumnList("ConstructionServant", "ConstructionServant");
        delegate.setPublisherColumnList("IdContact", "IdContact");
        delegate.setPublisherColumnList("thumbnailUri", "thumbnailUri");
        delegate.setPublisherColumnList("FirstName", "FirstName");
        delegate.setPublisherColumnList("MiddleName", "MiddleName");
        delegate.setPublisherColumnList("LastName", "LastName");
        delegate.setPublisherColumnList("PhoneMobile", "PhoneMobile");
        delegate.setPublisherColumnList("PhoneHome", "PhoneHome");
        delegate.setPublisherColumnList("PhoneWork", "PhoneWork");
        delegate.setPublisherColumnList("Email", "Email");
        delegate.setPublisherColumnList("EmergencyName", "EmergencyName");
        delegate.setPublisherColumnList("EmergencyContact", "EmergencyContact");
        delegate.addQuotedStringCollation();
        delegate.setPublisherColumnList("Favorite", "Favorite");
        delegate.setPublisherColumnList("idGroup", "idGroup");
        delegate.setPublisherColumnList("Servant", "Servant");
        delegate.setPublisherColumnList("Elder", "Elder");
        delegate.setPublisherColumnList("Anointed", "Anointed");
        delegate.setPublisherColumnList("disfellowshipped", "disfellowshipped");
        delegate.setPublisherColumnList("SexMF", "SexMF");
        delegate.setPublisherColumnList("Deaf", "Deaf");
        delegate.setPublisherColumnList("Blind", "Blind");
        delegate.setPublisherColumnList("Incarcerated", "Incarcerated");
        delegate.setPublisherColumnList("Number", "Number");
        delegate.setPublisherPrimaryKey((String) delegate.tableName);
        delegate.addColumn("Birth");
        delegate.addColumn("Last");
        delegate.setPublisherColumnList("Irregular", "Irregular");
        delegate.setPublisherColumnList("Disabled", "Disabled");
        delegate.setPublisherColumnList("Notes", "Notes");
        return delegate;
    }
}
