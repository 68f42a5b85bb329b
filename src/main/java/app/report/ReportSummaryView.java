/*
 * Base for summary rows that show a second text column of averages and totals beside the inherited
 * title and detail views. Subclasses call inflateLayout first to bind the views, then
 * appendSummary to fill the column one line per value. Each value line passes through
 * withSeparator, so it carries the same separator as the second title.
 */
package app.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import text.StringUtils;
import app.compat.SecretaryUtils;

import java.util.Locale;

public abstract class ReportSummaryView extends SummaryRowView {
    public TextView summaryView;
    public TextView titleView2;

    public ReportSummaryView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private String getAverageZero() {
        return formatAverage(0.0f);
    }

    public static String withSeparator(String str) {
        return StringUtils.join("  |  ", str);
    }

    /**
     * Uses one decimal in the default locale: 2.5f gives "2.5", or "2,5" where the locale uses a
     * decimal comma, and 0 gives "0.0".
     */
    public static String formatAverage(float f) {
        return withSeparator(String.format(Locale.getDefault(), "%.1f", Float.valueOf(f)));
    }

    /**
     * Public and not final, so subclasses can replace the text used for lines that hold no value.
     */
    public String getAverageEmpty() {
        return withSeparator("");
    }

    /**
     * Must run before appendSummary, which uses summaryView and titleView2 without null checks.
     */
    public final void inflateLayout(int i) {
        LayoutInflater.from(context).inflate(i, this, true);
        this.titleView = (TextView) findViewById(2131296700);
        this.detailView = (TextView) findViewById(2131296778);
        TextView textView = (TextView) findViewById(2131296694);
        this.titleView2 = textView;
        textView.setText(withSeparator(context.getString(2131755752)));
        this.summaryView = (TextView) findViewById(2131296693);
    }

    /**
     * A null builder hides the column and its title. Otherwise the flags on item decide which
     * lines are written, and both branches test the same flags in the same order, so the line
     * count matches whether or not a summary exists.
     */
    public final void appendSummary(Summary summary, StringBuilder sb) {
        if (sb == null) {
            this.summaryView.setVisibility(8);
            this.titleView2.setVisibility(8);
            return;
        }
        this.summaryView.setVisibility(0);
        this.titleView2.setVisibility(0);
        // One empty line, plus one more when flagB is set, leads the column before any values.
        if (item.flagB) {
            sb.append(getAverageEmpty());
            sb.append("\n");
        }
        sb.append(getAverageEmpty());
        sb.append("\n");
        if (summary == null) {
            // When isAfterSeptember2023 holds for item.params, one time line is written, and only
            // if isFilterValid; otherwise four lines are written, matching placements, pictures,
            // time and return visits in the other branch.
            if (SecretaryUtils.isAfterSeptember2023(item.params)) {
                if (item.isFilterValid()) {
                    sb.append(getAverageZero());
                    sb.append("\n");
                }
            } else {
                sb.append(getAverageZero());
                sb.append("\n");
                sb.append(getAverageZero());
                sb.append("\n");
                sb.append(getAverageZero());
                sb.append("\n");
                sb.append(getAverageZero());
                sb.append("\n");
            }
            if (item.flagC) {
                sb.append(getAverageZero());
                sb.append("\n");
                sb.append(getAverageZero());
                sb.append("\n");
            }
            // From here the newline comes before each optional value, so the column never ends
            // with an empty line.
            sb.append(getAverageZero());
            if (item.flagD) {
                sb.append("\n");
                sb.append(getAverageZero());
            }
            if (item.flagE) {
                sb.append("\n");
                sb.append(getAverageZero());
            }
            if (item.flagF) {
                sb.append("\n");
                sb.append(getAverageZero());
            }
            if (item.flagG) {
                sb.append("\n");
                sb.append(getAverageZero());
            }
            if (item.pending) {
                sb.append("\n");
                sb.append(getAverageZero());
            }
        } else {
            if (SecretaryUtils.isAfterSeptember2023(item.params)) {
                if (item.isFilterValid()) {
                    sb.append(withSeparator(summary.preachTime.format(context)));
                    sb.append("\n");
                }
            } else {
                sb.append(formatAverage(summary.placements));
                sb.append("\n");
                sb.append(formatAverage(summary.pictures));
                sb.append("\n");
                sb.append(withSeparator(summary.preachTime.format(context)));
                sb.append("\n");
                sb.append(formatAverage(summary.returnVisits));
                sb.append("\n");
            }
            // flagC writes two 0.0 lines even when a summary exists.
            if (item.flagC) {
                sb.append(getAverageZero());
                sb.append("\n");
                sb.append(getAverageZero());
                sb.append("\n");
            }
            sb.append(formatAverage(summary.bibleStudies));
            if (item.flagD) {
                sb.append("\n");
                // This line shows item.count through formatIntValue, not a value from the summary.
                sb.append(SummaryRowView.formatIntValue(2131755456, item.count, context));
            }
            if (item.flagE) {
                sb.append("\n");
                sb.append(formatAverage(summary.bibleStudies2));
            }
            if (item.flagF) {
                sb.append("\n");
                sb.append(withSeparator(summary.credit.format(context)));
            }
            // With a summary, the flagG and pending lines stay empty; without one they show 0.0.
            if (item.flagG) {
                sb.append("\n");
                sb.append(getAverageEmpty());
            }
            if (item.pending) {
                sb.append("\n");
                sb.append(getAverageEmpty());
            }
        }
        this.summaryView.setText(sb);
    }
}
