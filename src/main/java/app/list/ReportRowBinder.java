/*
 * Chooses each view's binding by the cursor's column name, so the column order of the query does
 * not matter. Time, totals and counts go to PublisherReportFragment's bind helpers, and the
 * remaining cases set text through setTextOrHide. The method returns true for each column bound
 * here and false for any other column.
 */
package app.list;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import adapter.CursorViewBinder;
import app.attendance.StringUtils;
import app.model.TimeSpan;
import app.report.PublisherReportFragment;

import com.service.secretary.R;
import com.service.secretary.preferences.GeneralPreference;

/**
 * Binds the columns of a monthly report row (a publisher's report list, the reports of the
 * publisher list) to its views: the month, the time (hours and minutes, the credit total) and
 * each count with its label; zero counts and empty notes are hidden. The distance label follows
 * the unit setting, the second Bible-study count uses its own title.
 */
public final class ReportRowBinder implements CursorViewBinder {

    public final Activity activity;
    /**
     * Picks the distance title: 1 is passed to getPrefDistanceTitle when metric, 2 otherwise.
     */
    public final boolean isMetric;
    /**
     * Label of the second Bible-study count, held as text rather than a resource id.
     */
    public final String bibleStudy2Title;

    public ReportRowBinder(Activity activity, boolean isMetric, String bibleStudy2Title) {
        this.activity = activity;
        this.isMetric = isMetric;
        this.bibleStudy2Title = bibleStudy2Title;
    }

    /**
     * Reads a column by name so that a case can use a sibling column (Month needs Year, Hours
     * needs Minutes). A missing column or a null value gives 0.
     */
    private static int intOf(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    private void setTextOrHide(View view, String text) {
        TextView textView = (TextView) view;
        textView.setText(text);
        // Text that StringUtils.isEmpty judges empty hides the view, so an empty note or an unset
        // flag leaves no blank line.
        textView.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        Activity activity = this.activity;
        String column = cursor.getColumnName(columnIndex);
        switch (column) {
            case "Month":
                setTextOrHide(view, StringUtils.getMonthYear(intOf(cursor, "Month"), intOf(cursor, "Year"), activity));
                return true;
            case "Hours":
                // Hours and Minutes are combined into one TimeSpan here, so the time shows in the
                // Hours view.
                PublisherReportFragment.bindTimeValue(activity, view,
                        new TimeSpan(intOf(cursor, "Hours"), intOf(cursor, "Minutes"), 0, 0), false,
                        activity.getString(R.string.hours));
                return true;
            case "Minutes":
                // The Minutes view is bound by bindTotalHours from the cursor instead of showing
                // the minutes, which the Hours case already uses.
                PublisherReportFragment.bindTotalHours(activity, view, cursor, columnIndex);
                return true;
            case "HoursLDC":
                PublisherReportFragment.bindCountColumn(activity, view, cursor, columnIndex, R.string.month_context_ldc);
                return true;
            case "TSHours":
                PublisherReportFragment.bindCountColumn(activity, view, cursor, columnIndex,
                        R.string.report_output_with_meetings);
                return true;
            case "Miles":
                // The label follows the unit flag given at construction: kind 1 when metric, kind
                // 2 otherwise.
                PublisherReportFragment.bindCountColumn(activity, view, cursor, columnIndex,
                        GeneralPreference.getPrefDistanceTitle(isMetric ? 1 : 2));
                return true;
            case "Placements":
                PublisherReportFragment.bindCountColumn(activity, view, cursor, columnIndex, R.string.report_output_placements);
                return true;
            case "Video":
                PublisherReportFragment.bindCountColumn(activity, view, cursor, columnIndex, R.string.report_output_video);
                return true;
            case "ReturnVisits":
                PublisherReportFragment.bindCountColumn(activity, view, cursor, columnIndex, R.string.report_output_returnvisits);
                return true;
            case "BibleStudies":
                PublisherReportFragment.bindCountColumn(activity, view, cursor, columnIndex, R.string.report_output_bibleStudies);
                return true;
            case "BibleStudies2":
                // This count takes its label as text and its value through intOf, so a null count
                // reaches bindCountWithLabel as 0.
                PublisherReportFragment.bindCountWithLabel(activity, view, intOf(cursor, column), bibleStudy2Title);
                return true;
            case "PioneerReport":
                // Any positive value shows the pioneer-report label; 0, null or a negative value
                // hides the view.
                setTextOrHide(view, intOf(cursor, column) > 0 ? activity.getString(R.string.pioneer_report) : null);
                return true;
            case "OtherCongregation":
                // Only exactly 1 shows the other-congregation label. For example, a value of 2
                // hides the view, unlike the > 0 test above.
                setTextOrHide(view, intOf(cursor, column) == 1 ? activity.getString(R.string.other_congregation) : null);
                return true;
            case "Notes":
                setTextOrHide(view, cursor.getString(columnIndex));
                return true;
            default:
                // The plain Year column also lands here because the switch has no case for it, as
                // does any other column whose name starts with Year. The value is shown under the
                // service-year label.
                if (column.startsWith("Year")) {
                    setTextOrHide(view, StringUtils.formatLabeledValue(activity, activity.getString(R.string.year_service),
                            String.valueOf(cursor.getInt(columnIndex))));
                    return true;
                }
                // false reports that this binder did not bind the column.
                return false;
        }
    }
}
