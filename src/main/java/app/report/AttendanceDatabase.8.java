package app.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import app.attendance.StringUtils;
import app.error.AppUtils;
import app.compat.SecretaryUtils;
import app.database.BaseDatabase;
import app.model.DateValue;
import app.model.TimeSpan;
import app.ui.Allocation;
import util.RoundingUtils;
import com.github.mikephil.charting.data.BarEntry;
import com.service.secretary.ServiceDetailSave;
import com.service.secretary.preferences.GeneralPreference;
import spreadsheet.Extent;

import java.util.ArrayList;

public final class AttendanceDatabase extends BaseDatabase {

    public ReportData buildReport(long context, String context_type, DateValue date, int publisher_only) {
        ReportData report = new ReportData();
        report.stats.timestamp = context;
        report.stats.params = date.copy();
        report.stats.flagA = publisher_only;
        report.stats.name = context_type;
        StringUtils.currentDate().addMonths(-1);

        Cursor c = null;
        Context context1 = appContext;
        try {
            DateValue date_start = null;

            DateValue date_end = null;
            DateValue date_entityStart = null;
            // rows for months the limit date is after go into the report totals instead of the chart
            DateValue date_limit = date;
            if (publisher_only==5) {
                // Mode 5 spans month 8 of date's year up to month 8 of the next year.
                date_start = new DateValue(date.getYear(), 8, 1);
                date_end = new DateValue((date.getYear() + 1), 8, 1);
                date_entityStart = StringUtils.currentDate();
                date_entityStart.addMonths(-1);
                date_limit	= StringUtils.currentDate();
            }else {
                // Otherwise the span is seven month starts ending with date's month. A date in
                // month 3 gives a start at month 9 of the prior year and an end at month 4.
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
            // Must run after the query builder, which appends the bind values to paramsList.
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
                         if (!date_limit.isAfter(date_spannedLimit)) {
                            // Minutes are folded into hours, so 10h 75m becomes 675 minutes, which
                            // is 11h 15m.
                            int timeSpan = c.getInt(hoursCol) * 60 + c.getInt(minutesCol);

                            int hours = timeSpan / 60;
                            int mins = timeSpan % 60;

                            float count = 0;

                            year = c.getInt(yearCol);
                            month = c.getInt(monthCol);
                            // count is the number of months from date_start up to the row's month,
                            // used as the bar's x index: start month 9 and row month 11 of the
                            // same year give 2. A row at or before date_start gives 0.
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

                        // The clamped value is added as minutes, and only for rows that have LDC
                        // hours.
                        if (hoursLDC > 0) {
                            int hoursTValue = c.getInt(hoursCol);
                            int minutesTValue = c.getInt(minutesCol);
                            int maxAllowed = ServiceDetailSave.clampToLimit(date_spannedLimit, hoursTValue, minutesTValue, hoursLDC);
                            target.fourthCounter.shiftMinutes(0, maxAllowed);
                        }
                        target.fourthCounter.shiftMinutes(c.getInt(hourstsCol), 0);


                        target.sumF += c.getInt(milageCol);

                        target.sumA += c.getInt(speterCol);
                        target.sumB += c.getInt(epistolerCol);
                        target.sumC += c.getInt(returnsCol);
                        target.sumD += c.getInt(bibledultCol);
                        target.sumE += c.getInt(bibledueCol);



                        // A value of -1 counts toward countB. Every other value counts toward
                        // count.
                        int pioReport = c.getInt(pioCol);

                        if(pioReport != -1) {
                            target.count++;
                        }else {
                            target.countB++;
                        }
                        // pioCount counts rows from both branches, but it is compared below with
                        // stats.count, which counts only chart rows.
                        if (pioReport >= 2)  {
                            pioCount++;
                        }

                    } while (c.moveToNext());


                    // Averages divide by stats.count, so they are skipped when no row reached the
                    // chart. In that case report.summary stays unset.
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

                        // Average minutes per charted month, rounded to a whole minute: 1350
                        // minutes over 2 months gives 675.
                        int avgBusiness = (int)RoundingUtils.roundTo(stats.firstCounter.totalMinutes() / (float)stats.count, 0);
                        summary.preachTime=  (new TimeSpan(0, avgBusiness, 0, 0));

                        int avgField = (int)RoundingUtils.roundTo(stats.secondCounter.totalMinutes() / (float)stats.count, 0);
                        report.summary.credit =  (new TimeSpan(0, avgField, 0, 0));

                        summary.placements = (stats.sumA / (float)stats.count);
                        summary.pictures = (stats.sumB / (float)stats.count);
                        summary.returnVisits = (stats.sumC / (float)stats.count);
                        summary.bibleStudies = (stats.sumD / (float)stats.count);
                        summary.bibleStudies2 = (stats.sumE / (float)stats.count);

                        summary.distance	= (stats.sumF / (float)stats.count);

                        if(publisher_only==5) {
                            summary.title = (context1.getString(2131755378));

                            // The name clause is built in mode 5 only when today falls in
                            // date_start's year. Otherwise it is null.
                            if(StringUtils.currentDate().getYear() == date_start.getYear())
                                report.summary.note =  (buildPublisherNameClause(context1, date_start, date_entityStart));
                            else
                                report.summary.note =  (null);

                        }else {
                            summary.title = (context1.getString(2131755601));

                            report.summary.note =  (buildPublisherNameClause(context1, date_start, date_entityStart));

                        }
                    }

                    // Only mode 5 folds the chart-side totals back in, so report.stats covers the
                    // whole range there. Other modes keep chart rows out of report.stats.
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
            // Query errors are reported, and the partly filled report is still returned. The
            // cursor is closed in finally either way.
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
                // In mode 5, report.stats holds every row. Otherwise it holds only rows before
                // date_limit, so the remaining time differs by mode.
                int dated = (reportStats.firstCounter.totalMinutes() + reportStats.fourthCounter.totalMinutes());
                totalMinutes -= dated;
                // Remaining time is floored at zero once the quota is met.
                if (totalMinutes < 0)
                    totalMinutes = 0;
                allocation.remaining =  (new TimeSpan(0, totalMinutes, 0, 0));

                DateValue current = StringUtils.currentDate();

                // Past years have no months left, and balance and monthlyTarget are left unset.
                // They are also left unset when the current month is 8 or the years differ.
                if (date.getYear() < StringUtils.currentDate().getYear()) {
                    allocation.monthsLeft =  (0);
                } else {
                    DateValue currentCopy = current.copy();
                    if (currentCopy.month != 8 && StringUtils.currentDate().getYear() == date.getYear()) {
                        DateValue firstDayOfServiceYear = new DateValue(currentCopy.getYear(), 8, 1);
                        int diff = 0;
                        // diff counts months from month 8 forward to the current month, wrapping
                        // past month 12. Month 11 gives 3 and month 2 gives 6. The loop compares
                        // months only, so it always ends within 12 steps.
                        while (!(firstDayOfServiceYear.month == currentCopy.month)) {
                            diff++;
                            firstDayOfServiceYear.addMonths(1);
                        }
                        allocation.monthsLeft =  (12 - diff);
                        Extent extentSums = sumPublisherHours(context, current);

                        int sumPrior = extentSums.first + extentSums.second;

                        // Subtracts a twelfth of the quota, rounded to whole minutes, for each
                        // elapsed month. With a 36000-minute quota and diff 3 that removes 9000.
                        // The balance may go negative.
                        sumPrior -= (int)RoundingUtils.roundTo(((TimeSpan)allocation.quota).totalMinutes() / 12.0f, 0) * diff;

                        allocation.balance =  (new TimeSpan(0, sumPrior, 0, 0));

                        // monthsLeft >= 2 keeps the division below nonzero. The target is
                        // (remaining + current-month minutes) / monthsLeft with integer
                        // truncation: (9000 + 600) / 8 = 1200.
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
            // Allocation errors are only logged. Whatever allocation fields were set before the
            // failure are kept.
            AppUtils.logException(e);
        }
        report.allocation = allocation;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context1);

        int distance = GeneralPreference.getPrefDistance(preferences);
        boolean bibledue = GeneralPreference.getBibleStudy2Enabled(preferences);

        // The flags read report.stats after all rows are added, plus two preferences. flagD is
        // also set when any second bible study value was summed.
        report.stats.flagD =  (report.stats.sumE > 0 || bibledue);
        report.stats.flagE =  (distance != 0);
        report.stats.flagF =  (!report.stats.secondCounter.isZero());
        report.stats.flagG =  (!report.stats.thirdCounter.isZero());
        report.stats.pending =  (!report.stats.fourthCounter.isZero());

        return report;
    }

}
