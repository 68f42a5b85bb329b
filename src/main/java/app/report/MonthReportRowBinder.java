package app.report;

import android.database.Cursor;
import android.view.View;

import adapter.CursorViewBinder;
import app.list.ReportRowBinder;

/**
 * Row binder of the publisher list while it shows a month's reports: the contact photo and the
 * pioneer-application mark as on the plain publisher rows,
 * the report columns as on a publisher's own report list.
 */
public final class MonthReportRowBinder implements CursorViewBinder {

    public final ContactRowBinder contactBinder;
    public final ReportRowBinder reportBinder;

    public MonthReportRowBinder(PersonListFragment fragment, boolean showThumbnails, boolean isMetric, String bibleStudy2Title) {
        this.contactBinder = new ContactRowBinder(fragment, showThumbnails, 1);
        this.reportBinder = new ReportRowBinder(fragment.errorContext, isMetric, bibleStudy2Title);
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        String column = cursor.getColumnName(columnIndex);
        if (column.equals("IdContact") || column.equals("PioneerApp")) {
            return contactBinder.setViewValue(view, cursor, columnIndex);
        }
        return reportBinder.setViewValue(view, cursor, columnIndex);
    }
}
