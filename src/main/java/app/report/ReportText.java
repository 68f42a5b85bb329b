package app.report;

import android.content.Context;

/** The card texts of SummaryRowView under the name the summary cards call. */
public abstract class ReportText {
    public static String formatCount(int resourceId, int value, Context context) {
        return SummaryRowView.formatIntValue(resourceId, value, context);
    }

    public static String formatLabel(Context context, String label, String value) {
        return SummaryRowView.formatLabelValue(context, label, value);
    }
}
