/*
 * Shows one month of attendance figures on an Android card built from the card_attendance layout.
 * The constructor finds the text views and reads two preferences: whether the second attendance
 * block is enabled, and its title. bind then fills the views from a MonthData holding two series,
 * attendance and attendance2. The header and the action button both send clicks through
 * CardActionClickListener. onActionClick uses the public actionId field to choose an export and
 * runs that task on a new thread, after ensureActivity has resolved the host Activity the task
 * needs.
 */
package com.service.secretary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.service.secretary.preferences.GeneralPreference;

import export.ExportTask;

import utils.AppUtils;

import app.action.ExportType;
import app.action.StorageFile;

import app.database.AttendanceFilter;

import app.report.MonthData;
import app.report.ReportExportTask;
import app.report.ReportLoadTask;
import app.report.CardActionClickListener;
import app.report.SummaryRowView;

public class CardAttendance extends LinearLayout
{
    public static final int DEFAULT_VALUE = 0;

    public final TextView headerView;
    public final TextView dateView;
    public final TextView minutesView;
    public final TextView minutesTextView;

    public final TextView midWeekTitleView;
    public final TextView midWeekValueView;
    public final TextView midWeekDateView;
    public final TextView midWeekMinutesView;
    public final TextView midWeekMinutesTextView;

    public final TextView weekEndTitleView;
    public final TextView weekEndValueView;

    public final Button button;

    /**
     * Read once in the constructor; when true, both title/value pairs stay visible and bind never
     * hides them.
     */
    public final boolean attendance2Enabled;
    public final String attendance2Title;
    /**
     * Last value passed to bind, possibly null; onActionClick starts no export while it is null.
     */
    public MonthData attendance;
    public int actionId;
    /**
     * Cached host activity, filled lazily by ensureActivity and passed to every export task.
     */
    public Activity activity;
    public final Context context;
    public View.OnClickListener onClickCardListener = null;

    public CardAttendance(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view puts the layout's children inside the card, so the findViewById
        // calls below can find them.
        inflater.inflate(R.layout.card_attendance, this, true);

        headerView = findViewById(R.id.textViewHeader);
        // Code 0 marks a header click and code 1 (on the button below) an action click, so one
        // listener type serves both views.
        headerView.setOnClickListener(new CardActionClickListener(this, 0));
        dateView = findViewById(R.id.textViewTotalDate);
        minutesView = findViewById(R.id.textViewLabelTotal);
        minutesTextView = findViewById(R.id.textViewValueTotal);

        midWeekTitleView = findViewById(R.id.textViewTitle1);
        midWeekValueView = findViewById(R.id.textViewValue1);
        midWeekDateView = findViewById(R.id.textViewDate1);
        midWeekMinutesView = findViewById(R.id.textViewLabel1);
        midWeekMinutesTextView = findViewById(R.id.textViewMinutes1);

        weekEndTitleView = findViewById(R.id.textViewTitle2);
        weekEndValueView = findViewById(R.id.textViewValue2);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        attendance2Enabled = GeneralPreference.getAttendance2Enabled(preferences);
        attendance2Title = GeneralPreference.getAttendance2Title(context);

        // Both title views start with the plain title; bind later replaces each with the title
        // followed by a state sum.
        weekEndTitleView.setText(attendance2Title);
        midWeekTitleView.setText(attendance2Title);

        // When the preference is off, nothing here changes visibility, so the layout's own
        // defaults apply until bind decides per series.
        if (attendance2Enabled)
        {
            setAttendanceWeekEndVisible(VISIBLE);
            setAttendanceMidWeekVisible(VISIBLE);
        }

        button = findViewById(R.id.buttonAction);
        button.setOnClickListener(new CardActionClickListener(this, 1));
    }

    private void setAttendanceWeekEndVisible(int visible)
    {
        this.weekEndTitleView.setVisibility(visible);
        this.weekEndValueView.setVisibility(visible);
    }

    private void setAttendanceMidWeekVisible(int visible)
    {
        this.midWeekTitleView.setVisibility(visible);
        this.midWeekValueView.setVisibility(visible);
    }

    /**
     * A failed lookup leaves activity null, so the next call tries again; after one success the
     * cached value is reused without another lookup.
     */
    public final boolean ensureActivity(boolean debugEnabled)
    {
        if (activity == null)
            activity = AppUtils.getActivity(context, debugEnabled);

        return (activity != null);
    }

    public void setOnClickCardListener(View.OnClickListener onClickCardListener)
    {
        this.onClickCardListener = onClickCardListener;
    }

    /**
     * A null count still shows the average label, with two spaces where the number would be, so
     * the row keeps its shape when no scaled value exists.
     */
    public final String formatValue(final Integer count)
    {
        return (count == null)
                ? SummaryRowView.formatLabelValue(context, context.getString(R.string.label_average), "  ")
                : SummaryRowView.formatIntValue(R.string.label_average, count, context);
    }

    /**
     * The data is stored and the card made visible before the null check, so a null argument shows
     * the card with whatever texts it already had.
     */
    public final void bind(final MonthData attendance)
    {
        this.attendance = attendance;

        setVisibility(VISIBLE);

        if (attendance == null)
            return;

        AttendanceFilter filter = attendance.filter;
        // A filter of type 0 hides the header; any other type shows the filter's title there.
        if (filter.type == 0)
        {
            headerView.setVisibility(GONE);
        }
        else
        {
            headerView.setText(filter.title);
            headerView.setVisibility(VISIBLE);
        }

        // First series: its depth goes under the meetings label, its summed target values under
        // minutes, and its scaled target sum (which may be null) through formatValue.
        String value = SummaryRowView.formatIntValue(R.string.label_attendance_meetings, attendance.attendance.depth, context);
        dateView.setText(value);

        value = SummaryRowView.formatLabelValue(context, context.getString(R.string.label_minutes),
                String.valueOf(attendance.attendance.sumTargetValues()));
        minutesView.setText(value);

        minutesTextView.setText(formatValue(attendance.attendance.scaledTargetSum()));

        // The second series fills the midWeek date and minutes views with the same three kinds of
        // figures.
        value = SummaryRowView.formatLabelValue(context, context.getString(R.string.label_attendance_meetings),
                String.valueOf(attendance.attendance2.depth));
        midWeekDateView.setText(value);

        value = SummaryRowView.formatLabelValue(context, context.getString(R.string.label_minutes),
                String.valueOf(attendance.attendance2.sumTargetValues()));
        midWeekMinutesView.setText(value);

        value = formatValue(attendance.attendance2.scaledTargetSum());
        midWeekMinutesTextView.setText(value);

        // The state sums cross over: attendance2's state sum fills the weekEnd pair, while the
        // first series' state sum fills the midWeek title/value pair below.
        value = SummaryRowView.formatLabelValue(context, attendance2Title, String.valueOf(attendance.attendance2.sumStateValues()));
        weekEndTitleView.setText(value);

        value = formatValue(attendance.attendance2.scaledStateSum());
        weekEndValueView.setText(value);

        value = SummaryRowView.formatLabelValue(context, attendance2Title, String.valueOf(attendance.attendance.sumStateValues()));
        midWeekTitleView.setText(value);

        value = formatValue(attendance.attendance.scaledStateSum());
        midWeekValueView.setText(value);

        // With the preference off, each pair appears only when its series has state values; for
        // example, attendance2.sumStateValues() of 0 hides the weekEnd pair and 3 shows it.
        if (!attendance2Enabled)
        {
            if (attendance.attendance2.sumStateValues() > 0)
                setAttendanceWeekEndVisible(VISIBLE);
            else
                setAttendanceWeekEndVisible(GONE);

            if (attendance.attendance.sumStateValues() > 0)
                setAttendanceMidWeekVisible(VISIBLE);
            else
                setAttendanceMidWeekVisible(GONE);
        }
    }

    /**
     * Returns true for the three known action ids even when nothing starts (no activity, no bound
     * data, or permission refused), and false for any other id so the caller can handle it.
     */
    public final boolean onActionClick()
    {
        ExportType type = ExportType.Export;

        switch (actionId)
        {
            case R.string.action_report_export_s24:
                // ensureActivity runs before the null check on attendance, so the activity is
                // resolved and cached even when no data is bound.
                if (ensureActivity(true) && attendance != null)
                    new Thread(new ReportLoadTask(activity,
                            attendance.filter, attendance.date, attendance.period,
                            true, type)).start();
                return true;

            case R.string.action_report_export_xls:
                if (ensureActivity(true) && attendance != null)
                {
                    StorageFile target = AppUtils.getXlsExportTarget(activity);
                    // The export thread starts only when requestStoragePermission returns true;
                    // otherwise this click does nothing more here.
                    if (target.requestStoragePermission(activity))
                        new Thread(new ReportExportTask(activity, attendance.date,
                                attendance.filter, attendance.period,
                                target, type)).start();
                }
                return true;

            case R.string.action_export_pdf:
                if (ensureActivity(true) && attendance != null)
                    new Thread(new ExportTask(activity, type,
                            attendance.filter, attendance.date)).start();
                return true;
        }
        return false;
    }

}
