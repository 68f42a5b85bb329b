/*
 * Exports one person's report rows for a single period as a table. run opens its own
 * AttendanceDatabase and queries rows by the stored name, kind and date. It then builds a
 * ReportTableBuilder whose columns follow the date's format and passes cursor, table and a
 * matching report section to ExportUtils.exportCursor with the chosen output target and filters.
 * All fields are final and set by the constructor, so one instance describes one export.
 */
package app.report;

import android.content.SharedPreferences;
import common.AppUtils;
import android.database.Cursor;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import app.model.DateValue;
import app.model.PublisherFilter;
import app.action.ExportType;
import sections.ReportSection;
import shared.ModeReportSection;
import app.runner.ReportTableBuilder;
import app.compat.SecretaryUtils;

import com.service.secretary.preferences.GeneralPreference;
import output.ExportUtils;

public final class ReportRowsTask implements Runnable {
    public final FragmentActivity activity;
    public final DateValue config;
    public final boolean includeAll;
    public final int kind;
    public final String name;
    public final PersonListFragment owner;
    public final ExportType outputTarget;
    public final String filterA;
    public final String filterB;
    public final long rowId;
    public final String title;

    public ReportRowsTask(PersonListFragment personListFragment, long j, String str, int i, DateValue dateValue, boolean z, FragmentActivity fragmentActivity, String str2, ExportType exportType, String str3, String str4) {
        this.owner = personListFragment;
        this.rowId = j;
        this.name = str;
        this.kind = i;
        this.config = dateValue;
        this.includeAll = z;
        this.activity = fragmentActivity;
        this.title = str2;
        this.outputTarget = exportType;
        this.filterA = str3;
        this.filterB = str4;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FragmentActivity fragmentActivity = this.activity;
        AttendanceDatabase attendanceDatabase = new AttendanceDatabase(this.owner.errorContext, true);
        // The inner try shows any failure on the activity instead of rethrowing, so run returns
        // normally; the outer finally flushes and closes the database on success and on failure
        // alike.
        try {
            try {
                PublisherFilter publisherFilter = new PublisherFilter(this.rowId);
                attendanceDatabase.openDatabase();
                DateValue dateValue = this.config;
                int i = this.kind;
                // The same publisherFilter and kind feed the date filter and the status arguments,
                // so the query, its date clause and its arguments all describe the one row id.
                Cursor cursor = attendanceDatabase.buildQuery(this.name, "", publisherFilter, i, dateValue, this.includeAll, false, attendanceDatabase.buildDateFilter("", publisherFilter, i), AttendanceDatabase.buildStatusArgs(publisherFilter, i));
                // This one test picks both the column layout and the report section used below.
                boolean isNewFormat = SecretaryUtils.isAfterSeptember2023(dateValue);
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragmentActivity);
                ReportTableBuilder reportTableBuilder = new ReportTableBuilder(fragmentActivity, cursor);
                reportTableBuilder.title = this.title;
                reportTableBuilder.addColumn(2.7f, "FullName", 2131755713);
                reportTableBuilder.addColumn(0.0f, "Number", 2131755330);
                ReportSection reportSection;
                // The newer layout has minutes, studies, pioneer report and hours with
                // ModeReportSection; the older has placements, video, hours, return visits,
                // studies and pioneer report with ReportSectionOther.
                if (isNewFormat) {
                    reportTableBuilder.addColumn(1.2f, "Minutes", 2131755769);
                    reportTableBuilder.addColumn(1.2f, "BibleStudies", 2131755453);
                    // The second studies column is added only when the preference enables it, and
                    // its heading is the user-set title rather than a resource.
                    if (GeneralPreference.getBibleStudy2Enabled(defaultSharedPreferences)) {
                        reportTableBuilder.addTitledColumn("BibleStudies2", GeneralPreference.getBibleStudy2Title(fragmentActivity), 1.2f);
                    }
                    reportTableBuilder.addColumn(0.8f, "PioneerReport", 2131755722);
                    reportTableBuilder.addColumn(1.1f, "Hours", 2131755805);
                    reportSection = new ModeReportSection(fragmentActivity, 22);
                } else {
                    reportTableBuilder.addColumn(1.2f, "Placements", 2131755480);
                    reportTableBuilder.addColumn(1.2f, "Video", 2131755513);
                    reportTableBuilder.addColumn(1.1f, "Hours", 2131755805);
                    reportTableBuilder.addColumn(1.2f, "ReturnVisits", 2131755496);
                    reportTableBuilder.addColumn(1.2f, "BibleStudies", 2131755453);
                    if (GeneralPreference.getBibleStudy2Enabled(defaultSharedPreferences)) {
                        reportTableBuilder.addTitledColumn("BibleStudies2", GeneralPreference.getBibleStudy2Title(fragmentActivity), 1.2f);
                    }
                    reportTableBuilder.addColumn(0.8f, "PioneerReport", 2131755727);
                    reportSection = new ReportSectionOther(fragmentActivity);
                }
                // Columns the cursor adds come after the layout-specific ones, then distance if
                // set, and Notes is always last.
                PublisherReportFragment.addOptionalColumns(cursor, reportTableBuilder);
                int prefDistance = GeneralPreference.getPrefDistance(defaultSharedPreferences);
                // A distance preference of 0 leaves the distance column out; any other value also
                // selects its heading.
                if (prefDistance != 0) {
                    reportTableBuilder.addColumn(1.2f, "Miles", GeneralPreference.getPrefDistanceTitle(prefDistance));
                }
                reportTableBuilder.addColumn(5.0f, "Notes", 2131755329);
                // The export id mixes row id, year, month and kind: for row 5, year 2024, month 3
                // the inner value is 105 × 2024 + 300000 + 3 = 512523, which is then combined with
                // kind.
                int hash = AppUtils.combineHash((int) ((this.rowId + 100L) * dateValue.year + 300000L + dateValue.month), this.kind);
                AppUtils.showNotification(fragmentActivity, "publishers", 2131755713, 2131230929, -3);
                ExportUtils.exportCursor(this.outputTarget, cursor, reportTableBuilder, reportSection, this.activity, this.filterA, this.filterB, hash, 2131230911, "publishers");
            } catch (Exception e) {
                ExportUtils.showActivityError(e, fragmentActivity);
            }
        } finally {
            attendanceDatabase.flushAndClose();
        }
    }
}
