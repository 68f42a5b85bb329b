/*
 * Shows the congregation's monthly total on a ReportSummaryView card, with an adjustments link and
 * an action button that send clicks through ReportTotalClickListener with codes 0 and 1.
 * handleAction uses pendingAction either to start a background task or to share text built with
 * MarkupWriter. The share builders read the inherited item and the reportState field, so
 * reportState must be assigned first. buildSet opens a new AttendanceDatabase on the calling
 * thread for each call to load the grouped figures for reportId.
 */
package com.service.secretary;

import app.attendance.StringUtils;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.service.secretary.preferences.GeneralPreference;

import app.markup.MarkupWriter;

import utils.AppUtils;

import app.model.DateValue;
import app.model.TimeSpan;

import app.compat.SecretaryUtils;

import app.report.Summary;
import app.report.ReportSet;
import app.report.ReportData;
import app.report.ReportStats;
import app.report.AttendanceDatabase;
import app.report.ReportSummaryView;
import app.report.ReportTotalClickListener;

import app.tasks.TaskDispatcher;

public class CardReportCongregationTotal extends ReportSummaryView
{
    public static final int DEFAULT_VALUE = 0;

    public final TextView adjustmentsView;
    public final ImageView iconView;

    /**
     * Selects the handleAction branch: -15, -16 or -17; any other value does nothing.
     */
    public int pendingAction;
    /**
     * Key used by buildSet to load the groups of this report; reportIdOf also exposes it.
     */
    public long reportId;
    /**
     * Null until assigned; both share bodies, appendTotals and setHasAdjustments dereference it.
     */
    public ReportData reportState = null;

    public CardReportCongregationTotal(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflateLayout(R.layout.card_report_congregation_total);
        iconView = findViewById(R.id.imageAction);
        adjustmentsView = findViewById(R.id.textViewAction);
        adjustmentsView.setOnClickListener(new ReportTotalClickListener(this, 0));
        Button button = findViewById(R.id.buttonAction);
        button.setOnClickListener(new ReportTotalClickListener(this, 1));
    }

    /**
     * The body is a bold subject, the attendant count, the overall stats with no heading, then one
     * section per group, in a fixed order, from buildSet, followed by the field service averages
     * when a summary exists.
     */
    private String getBodyReportShare()
    {
        Context context = this.context;
        MarkupWriter writer = new MarkupWriter(context);

        writer.appendBoldLine(StringUtils.formatResource(
                R.string.share_attendance_report_subject,
                item.params.format(context),
                context));
        writer.appendLineBreak();

        writer.appendBoldLabel(context.getString(R.string.label_attendance_detail));

        addIntRow(writer, R.string.label_attendance_attendants, reportState.publisherCount);

        appendReportDetails(writer, reportState.stats, "");
        // This runs a database query on the thread that builds the share text.
        ReportSet data = buildSet();

        appendSection(writer, data.publishers);
        appendSection(writer, data.auxiliaryPioneers);
        appendSection(writer, data.regularPioneers);
        appendSection(writer, data.specialPioneers);
        appendSection(writer, data.missionaries);
        appendSection(writer, data.others);

        Summary summary = reportState.summary;
        if (summary != null)
        {
            writer.appendLineBreak();
            writer.appendLineBreak();

            // The field service line is labeled with the anonymous-name string rather than any
            // user's name.
            String loginUsername = context.getString(R.string.name_anonymous);
            writer.appendBoldLine(StringUtils.labelValue(context,
                    context.getString(R.string.label_report_field_service), loginUsername));

            if (!StringUtils.isEmpty(summary.note))
            {
                String notes = summary.note;
                ((StringBuilder) writer.state).append(notes.replace("\n", "<br></br>"));
                writer.appendLineBreak();
            }

            appendAverage(writer, R.string.label_bible_courses, summary.count);
            // Each flag on item turns on one optional row, matching the rows appendReportDetails
            // writes for the same flags.
            if (item.flagB)
                appendAverage(writer, R.string.label_bible_courses_volunteers, summary.volunteerCount);

            appendAverage(writer, R.string.label_Bible_study, summary.bibleStudies);
            appendAverage(writer, R.string.label_picture, summary.pictures);
            appendTimeSpan(writer, R.string.label_preach, summary.preachTime);
            appendAverage(writer, R.string.label_return_visit, summary.returnVisits);
            appendAverage(writer, R.string.label_placements, summary.placements);

            if (item.flagD)
                addDecimalRowText(writer,
                        GeneralPreference.getBibleStudy2Title(context),
                        summary.bibleStudies2);

            if (item.flagE)
                appendAverage(writer,
                        GeneralPreference.getPrefDistanceTitle(context),
                        summary.distance);

            if (item.flagF)
                appendTimeSpan(writer, R.string.label_total_time, summary.totalTime);
        }
        return writer.toString();
    }

    /**
     * The S10 text is a bold heading and an optional service title line, then two optional values.
     * A line break follows them only if at least one is present. Six fixed count rows come next,
     * then two more optional rows.
     */
    private String getReportS10Share()
    {
        Context context = this.context;
        MarkupWriter mw = new MarkupWriter(context);

        mw.appendBoldLine(context.getString(R.string.share_s10_subject_info));

        String service = ((DateValue) reportState.s10.date).getTitle();
        if (!StringUtils.isEmpty(service))
        {
            StringBuilder sb = (StringBuilder) mw.state;
            sb.append(service).append("<br></br>");
        }
        mw.appendLineBreak();

        boolean section = false;
        // The optional fields are cast to Integer and skipped when null; the non-null values are
        // unboxed into appendIntRow's int parameter.
        Integer value = (Integer) reportState.s10.firstOptional;
        if (value != null)
        {
            appendIntRow(mw, R.string.label_publisher_percent, value);
            section = true;
        }

        value = (Integer) reportState.s10.secondOptional;
        if (value != null)
        {
            appendIntRow(mw, R.string.label_publisher_loan, value);
            section = true;
        }

        if (section)
            mw.appendLineBreak();

        appendIntRow(mw, R.string.label_attendance_attendants, reportState.s10.total);
        appendIntRow(mw, R.string.label_share_s10_auxiliary, reportState.s10.firstRow);
        appendIntRow(mw, R.string.label_share_s10_regular, reportState.s10.secondRow);
        appendIntRow(mw, R.string.label_share_s10_special, reportState.s10.thirdRow);
        appendIntRow(mw, R.string.label_share_s10_non_participants, reportState.s10.fourthRow);
        appendIntRow(mw, R.string.label_share_s10_total, reportState.s10.fifthRow);
        mw.appendLineBreak();

        value = (Integer) reportState.s10.auxPioneers;
        if (value != null)
            appendIntRow(mw, R.string.label_share_s10_bible_courses, value);

        value = (Integer) reportState.s10.regularPioneers;
        if (value != null)
            appendIntRow(mw, R.string.label_share_s10_bible_courses_assistants, value);

        return mw.toString();
    }

    /**
     * Produces the same string that getBodyReportShare writes as its first bold line.
     */
    private String getSubjectShare()
    {
        return StringUtils.formatResource(R.string.share_attendance_report_subject,
                item.params.format(context),
                context);
    }

    public static long reportIdOf(CardReportCongregationTotal total)
    {
        return total.reportId;
    }

    /**
     * Calling this runs a database query through buildSet.
     */
    public static ReportSet reportSetOf(CardReportCongregationTotal total)
    {
        return total.buildSet();
    }

    /**
     * Does nothing if no activity can be resolved; request code 520 marks the result when it comes
     * back to the activity.
     */
    public final void openAdjustments()
    {
        if (ensureActivity())
        {
            Intent intent = new Intent(context, AdjustmentsDetailSave.class);
            item.params.putExtras(intent, "");
            activity.startActivityForResult(intent, 520);
        }
    }

    /**
     * The month's totals: the congregation's figures in the detail column, under the title of the
     * summary.
     */
    public final void appendTotals(Summary summary, StringBuilder text)
    {
        // The summary supplies only the title; the figures come from reportState.stats and are
        // written through the given builder.
        bindItem(reportState.stats, text);
        titleView.setText(summary.title);
    }

    public final void appendIntRow(MarkupWriter writer, int labelId, int value)
    {
        appendText(writer, labelId, String.valueOf(value));
    }

    /**
     * Each call opens a new database; the finally block flushes and closes it even if opening or
     * the query throws, and the result is built before that close.
     */
    public final ReportSet buildSet()
    {
        AttendanceDatabase database = new AttendanceDatabase(context, true);

        try
        {
            database.openDatabase();
            return database.buildReportGroups(
                    item.periodType,
                    reportId,
                    item.params,
                    false);
        }
        finally
        {
            database.flushAndClose();
        }
    }

    /**
     * Records the flag, but hides the adjustments view whether the value is true or false.
     */
    public void setHasAdjustments(boolean hasValues)
    {
        reportState.hasAdjustments = hasValues;
        adjustmentsView.setVisibility(GONE);
    }

    /**
     * Groups that are null or have a count of zero are left out of the shared text.
     */
    public final void appendSection(MarkupWriter writer, ReportStats stats)
    {
        if (stats != null && stats.count > 0)
            appendReportDetails(writer, stats, stats.name);
    }

    /**
     * The reportState parameter shadows the field of the same name. An empty title, as used for
     * the overall stats, writes no heading.
     */
    public final void appendReportDetails(MarkupWriter writer, ReportStats reportState,
                                          String title)
    {
        if (!StringUtils.isEmpty(title))
            writer.appendBoldLabel(title);

        appendCount(writer, R.string.label_bible_courses, reportState.count);
        if (item.flagB)
            addIntRow(writer, R.string.label_bible_courses_volunteers, reportState.countB);

        boolean simpleReport = SecretaryUtils.isSimpleReport(reportState.params);
        TimeSpan value = reportState.firstCounter;

        // A full report writes four rows; a simple report writes only preaching time, and only
        // when isFilterValid passes.
        if (!simpleReport)
        {
            addIntRow(writer, R.string.label_Bible_study, reportState.sumD);
            addIntRow(writer, R.string.label_picture, reportState.sumB);
            appendTimeSpan(writer, R.string.label_preach, value);
            addIntRow(writer, R.string.label_return_visit, reportState.sumC);
        }
        else if (reportState.isFilterValid())
        {
            appendTimeSpan(writer, R.string.label_preach, value);
        }

        addIntRow(writer, R.string.label_placements, reportState.sumA);

        if (item.flagD)
        {
            String name = GeneralPreference.getBibleStudy2Title(context);
            int hours = reportState.sumE;
            // The second Bible study bullet is written only for a positive sum; for example, sumE
            // of 0 leaves it out.
            if (hours > 0)
                writer.appendBullet(StringUtils.labelValue(context, name, String.valueOf(hours)));
        }

        if (item.flagE)
            addIntRow(writer, GeneralPreference.getPrefDistanceTitle(context), reportState.sumF);

        if (item.flagF)
            addRowWithValue(writer, R.string.label_total_time, reportState.secondCounter);

        if (item.flagG)
            addRowWithValue(writer, R.string.label_time_difference, reportState.thirdCounter);

        if (item.pending)
            addRowWithValue(writer, R.string.label_pending, reportState.fourthCounter);
    }

    /**
     * Returns true for the three handled codes and false otherwise. Both shares pass false as the
     * second argument of sendMessage, as the publisher card does for email.
     */
    public final boolean handleAction()
    {
        boolean result = true;

        switch (pendingAction)
        {
            case -15:
                new Thread(new TaskDispatcher(23, this)).start();
                return result;

            case -16:
                AppUtils.sendMessage(context, false,
                        context.getString(R.string.share_s10_subject),
                        getReportS10Share());
                return result;

            case -17:
                AppUtils.sendMessage(context, false,
                        getSubjectShare(),
                        getBodyReportShare());
                return result;
        }
        return false;
    }
}
