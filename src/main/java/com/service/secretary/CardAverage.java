/*
 * Shows a Summary as average figures on a card built from the card_average layout. bind hides the
 * card when there is no summary or it has no values; otherwise it builds one text block, one line
 * per figure. Whether the summary's params form a simple report decides which lines appear, and
 * preferences add lines for the second Bible study figure and for distance. The note view is shown
 * only when the summary has a note.
 */
package com.service.secretary;

import app.attendance.StringUtils;

import app.attendance.StringUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.service.secretary.preferences.GeneralPreference;

import java.util.Locale;

import app.model.TimeSpan;

import app.compat.SecretaryUtils;

import app.report.Summary;
import app.tasks.ListModeMapper;

public class CardAverage extends LinearLayout
{
    public final TextView titleView;
    public final TextView detailView;
    public final TextView noteView;
    public final Context context;

    public CardAverage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.card_average, this, true);

        this.context = context;
        titleView = findViewById(R.id.textViewTitle);
        detailView = findViewById(R.id.textViewSummary);
        noteView = findViewById(R.id.textViewNote);
    }

    /**
     * Builds name, the hours label, a space, and the value with one decimal in the default locale;
     * for example, 3.46 becomes "3.5", with a comma as separator in locales that use one.
     */
    public final String formatLine(String name, float value)
    {
        return ListModeMapper.newBuilder(name)
                .append(context.getString(R.string.label_hours)).append(" ")
                .append(String.format(Locale.getDefault(), "%.1f", value))
                .toString();
    }

    /**
     * Like formatLine, but the hours label is appended through ListModeMapper.appendString with a
     * space, and the value comes from TimeSpan.format.
     */
    public final String formatLineWithValue(String name, TimeSpan value)
    {
        StringBuilder builder = ListModeMapper.newBuilder(name);
        ListModeMapper.appendString(context, R.string.label_hours, builder, " ");
        builder.append(value.format(context));
        return builder.toString();
    }

    public final void bind(Summary summary)
    {
        if (summary == null || !summary.hasValues())
        {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        Context context = this.context;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        int distanceUnit = GeneralPreference.getPrefDistance(pref);
        boolean bibleStudy2Enabled = GeneralPreference.getBibleStudy2Enabled(pref);

        StringBuilder builder = new StringBuilder();

        // A full report lists Bible studies, pictures, preaching time and return visits; a simple
        // report lists only preaching time.
        if (!SecretaryUtils.isSimpleReport(summary.params))
        {
            builder.append(formatLine(context.getString(R.string.label_Bible_study), summary.bibleStudies));
            builder.append("\n");

            builder.append(formatLine(context.getString(R.string.label_picture), summary.pictures));
            builder.append("\n");

            builder.append(formatLineWithValue(context.getString(R.string.label_preach), summary.preachTime));
            builder.append("\n");

            builder.append(formatLine(context.getString(R.string.label_return_visit), summary.returnVisits));
            builder.append("\n");
        }
        else
        {
            builder.append(formatLineWithValue(context.getString(R.string.label_preach), summary.preachTime));
            builder.append("\n");
        }

        // Placements closes the fixed block with no newline; each optional line below writes its
        // own leading newline, so the text never ends with a blank line.
        builder.append(formatLine(context.getString(R.string.label_placements), summary.placements));

        // The second Bible study line appears when the preference is on, or when the value is
        // above zero even with the preference off.
        if (bibleStudy2Enabled || summary.bibleStudies2 > 0)
        {
            builder.append("\n");
            builder.append(formatLine(GeneralPreference.getBibleStudy2Title(context), summary.bibleStudies2));
        }

        // Distance unit 0 means no distance line; any other unit picks its title resource through
        // getPrefDistanceTitle.
        if (distanceUnit != 0)
        {
            builder.append("\n");
            String unit = context.getString(GeneralPreference.getPrefDistanceTitle(distanceUnit));
            builder.append(formatLine(unit, summary.distance));
        }

        if (!summary.totalTime.isEmpty())
        {
            builder.append("\n");
            builder.append(formatLineWithValue(context.getString(R.string.label_total_hours),
                    summary.totalTime));
        }

        detailView.setText(builder);

        titleView.setText(summary.title);

        // The text is also cleared when the note is empty, so no earlier note stays in the hidden
        // view.
        if (StringUtils.isEmpty(summary.note))
        {
            noteView.setText(null);
            noteView.setVisibility(GONE);
        }
        else
        {
            noteView.setText(summary.note);
            noteView.setVisibility(VISIBLE);
        }
    }
}
