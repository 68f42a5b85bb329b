/*
 * Shows one publisher's report on a SummaryRowView card; the button sends clicks through
 * ActionClickListener with code 8. showShareDialog lists share choices keyed by action string ids,
 * and the chosen id goes through DialogActionListener (also code 8) to handleAction. handleAction
 * either shares a subject and body or starts an S21 export on a new thread. The body combines the
 * item's totals, a status block from formData when a quota is set, and averages from reportDetails
 * when present, so formData must be assigned before sharing.
 */
package com.service.secretary;

import app.ui.Allocation;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;

import com.service.secretary.preferences.GeneralPreference;

import app.listener.ActionClickListener;


import app.pdf.forms.FormPreferenceBase;

import app.markup.MarkupWriter;

import utils.AppUtils;

import java.util.ArrayList;

import app.model.IndexedItem;
import app.model.DialogActionListener;
import app.model.TimeSpan;
import app.model.FileListAdapter;

import app.compat.SecretaryUtils;

import app.report.Summary;
import app.report.S21ExportTask;
import app.report.SummaryRowView;

import app.action.ExportType;

import app.attendance.CallbackAdapter;
import app.attendance.StringUtils;

public class CardReportPublisher extends SummaryRowView
{
    public static final int DEFAULT_VALUE = 0;

    /**
     * Last id given to handleAction, stored even when the id is not handled.
     */
    public int actionId;
    /**
     * Holds quota, status, remaining, months left, monthly target and balance; its TimeSpan fields
     * are read through casts when the body is built.
     */
    public Allocation formData;
    /**
     * Optional; null, or a summary without values, leaves the averages block out of the body.
     */
    public Summary reportDetails;

    public CardReportPublisher(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(this.context);
        inflater.inflate(R.layout.card_report_publisher, this, true);

        // The inherited title and detail views are pointed at this card's own layout after
        // inflating it.
        titleView = findViewById(R.id.textViewTitle);
        detailView = findViewById(R.id.textViewSummary);

        Button button = findViewById(R.id.buttonAction);
        button.setOnClickListener(new ActionClickListener(8, this));
    }

    private String getBodyReportShare()
    {
        Context context = this.context;
        MarkupWriter result = new MarkupWriter(context);
        result.appendLabelValue(context.getString(R.string.label_publisher_name), item.name);

        // Period type 5 is shown as a range under the range label; any other type is shown as a
        // single formatted date.
        if (item.periodType == 5)
            result.appendLabelValue(context.getString(R.string.label_attendance_range),
                    item.params.formatRange());
        else
            result.appendLabelValue(context.getString(R.string.label_date),
                    item.params.format(context));

        appendCount(result, R.string.label_bible_courses, item.count);
        if (item.flagB)
            addIntRow(result, R.string.label_volunteers, item.countB);

        // The full/simple choice follows the item's params; a simple report shows preaching time
        // only when isFilterValid passes.
        if (!SecretaryUtils.isSimpleReport(item.params))
        {
            addIntRow(result, R.string.label_Bible_study, item.sumD);
            addIntRow(result, R.string.label_picture, item.sumB);
            addRowWithValue(result, R.string.label_preach, item.firstCounter);
            addIntRow(result, R.string.label_return_visit, item.sumC);
        }
        else if (item.isFilterValid())
        {
            addRowWithValue(result, R.string.label_preach, item.firstCounter);
        }

        addIntRow(result, R.string.label_placements, item.sumA);

        if (item.flagD)
        {
            String bibleStudy2Title = GeneralPreference.getBibleStudy2Title(context);
            int count = item.sumE;
            // The second Bible study bullet appears only for a positive count; for example, 0
            // writes nothing.
            if (count > 0)
                result.appendBullet(StringUtils.labelValue(this.context, bibleStudy2Title, String.valueOf(count)));
        }

        if (item.flagE)
            appendCount(result,
                    GeneralPreference.getPrefDistanceTitle(context),
                    item.sumF);

        // Total hours, difference and pending are written as text already formatted by
        // TimeSpan.format.
        if (item.flagF)
            addTextRow(result, R.string.label_total_hours, item.secondCounter.format(context));

        if (item.flagG)
            appendText(result, R.string.label_placements_diff,
                    item.thirdCounter.format(context));

        if (item.pending)
            addTextRow(result, R.string.label_pending_value, item.fourthCounter.format(context));

        result.appendLineBreak();

        TimeSpan startTime = (TimeSpan) formData.quota;
        // The whole status block needs a non-null, non-empty quota; an empty quota also skips home
        // meeting, interval and both differences.
        if (startTime != null && !startTime.isEmpty())
        {
            String label = ((TimeSpan) formData.quota).format(context);
            result.appendBoldLine(StringUtils.labelValue(context,
                    context.getString(R.string.label_status), label));

            result.appendBullet(SecretaryUtils.getServiceStatusText(formData.status, -1,
                    context));

            label = ((TimeSpan) formData.remaining).format(context);
            appendText(result, R.string.label_home_meeting, label);

            int interval = formData.monthsLeft;
            // The interval row appears only above 1; for example, monthsLeft of 1 writes nothing.
            if (interval > 1)
                appendCount(result, R.string.label_meeting_interval,
                        interval);

            TimeSpan personalDiff = (TimeSpan) formData.monthlyTarget;
            if (personalDiff != null)
                appendText(result, R.string.label_personal_diff,
                        personalDiff.format(context));

            TimeSpan overallDiff = (TimeSpan) formData.balance;
            if (overallDiff != null)
            {
                // A negative balance picks the negative-difference label; zero or positive picks
                // the positive one.
                int resId = (overallDiff.getValue() < 0)
                        ? R.string.label_pioneer_overall_diff_neg
                        : R.string.label_pioneer_overall_diff_pos;

                appendText(result, resId,
                        ((TimeSpan) formData.balance).format(context));
            }

            result.appendLineBreak();
        }

        Summary summary = this.reportDetails;
        // The averages block repeats the full/simple split of the totals above, again judged by
        // item.params.
        if (summary != null && summary.hasValues())
        {
            result.appendLabelValue(context.getString(R.string.label_report_field_service), summary.title);

            if (!StringUtils.isEmpty(summary.note))
            {
                String notes = summary.note;
                StringBuilder builder = (StringBuilder) result.state;
                // Line breaks in the note become "<br></br>" and go straight into the writer's
                // StringBuilder state.
                builder.append(notes.replace("\n", "<br></br>"));
                result.appendLineBreak();
            }

            if (!SecretaryUtils.isSimpleReport(item.params))
            {
                appendAverage(result, R.string.label_Bible_study, summary.bibleStudies);
                appendAverage(result, R.string.label_picture, summary.pictures);
                appendTimeSpan(result, R.string.label_preach, summary.preachTime);
                appendAverage(result, R.string.label_return_visit, summary.returnVisits);
            }
            else if (item.isFilterValid())
            {
                appendTimeSpan(result, R.string.label_preach, summary.preachTime);
            }

            appendAverage(result, R.string.label_placements, summary.placements);

            if (item.flagD)
                addDecimalRowText(result,
                        GeneralPreference.getBibleStudy2Title(context),
                        summary.bibleStudies2);

            if (item.flagE)
                appendAverage(result,
                        GeneralPreference.getPrefDistanceTitle(context),
                        summary.distance);

            if (item.flagF)
                appendTimeSpan(result, R.string.label_total_time, summary.totalTime);

            result.appendLineBreak();
        }
        return result.toString();
    }

    /**
     * Produces the name and a space, then the same range-or-date choice the body uses for period
     * type 5.
     */
    private String getSubjectShare()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(item.name).append(" ");

        if (item.periodType == 5)
            builder.append(item.params.formatRange());
        else
            builder.append(item.params.format(context));

        return builder.toString();
    }

    /**
     * Email and message are always offered; the attendance export is added only for period type 5.
     * Each entry is keyed by the action string id that handleAction switches on.
     */
    public final void showShareDialog()
    {
        ArrayList tableItems = new ArrayList<>();

        tableItems.add(new IndexedItem(R.string.action_share_email,
                context.getString(R.string.menu_send_email)));

        tableItems.add(new IndexedItem(R.string.action_share_message,
                context.getString(R.string.menu_send_message)));

        if (item.periodType == 5)
            tableItems.add(new IndexedItem(R.string.action_attendance,
                    context.getString(R.string.menu_attendance)));

        new AlertDialog.Builder(context)
                .setTitle(R.string.title_attendance_share_options)
                .setIcon(util.AppUtils.getTintedIcon(context, R.drawable.ic_share_black_24dp))
                .setAdapter(new FileListAdapter(
                                context,
                                tableItems,
                                tableItems,
                                context),
                        new DialogActionListener(
                                this, tableItems, 8, false))
                .setCancelable(true)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Returns true for the three handled ids, even if the export could not start for lack of an
     * activity, and false for any other id.
     */
    public final boolean handleAction(int id)
    {
        actionId = id;

        switch (id)
        {
            case R.string.action_share_email:
                // false selects the email form of sendMessage; the message case below passes true
                // with the same texts.
                AppUtils.sendMessage(context, false,
                        getSubjectShare(),
                        getBodyReportShare());
                return true;

            case R.string.action_share_message:
                // Sends the same subject and body as a message.
                AppUtils.sendMessage(context, true,
                        getSubjectShare(),
                        getBodyReportShare());
                return true;

            case R.string.action_attendance:
                // The export runs on a new thread only when an activity is available, with an
                // empty String array as its last argument.
                if (ensureActivity())
                    new Thread(new S21ExportTask(activity,
                            ExportType.Export,
                            item.timestamp,
                            item.name,
                            item.params,
                            item.periodType,
                            new String[0])).start();
                return true;
        }
        return false;
    }
}
