/*
 * Holds the arguments of a publisher export so it can run later as a Job. execute hands the export
 * type, tag, activity, group id and report date to PublisherReportFragment.runExportInBackground,
 * together with the fixed value 10.
 */
package app.report;

import app.action.ExportType;
import app.model.DateValue;
import app.pdf.forms.Job;

public final class PublishAction implements Job {

    public final long groupId;
    public final androidx.fragment.app.FragmentActivity activity;
    public final String tag;
    public final String subject;

    public final ExportType session;

    public final DateValue report;

    public PublishAction(ExportType exportType, String tag, androidx.fragment.app.FragmentActivity personRangeActivity, long groupId, DateValue date, String subject) {
        this.session = exportType;
        this.tag = tag;
        this.activity = personRangeActivity;
        this.groupId = groupId;
        this.report = date;
        this.subject = subject;
    }

    @Override
    public final void execute() {
        ExportType exportType = this.session;
        androidx.fragment.app.FragmentActivity fragmentActivity = this.activity;
        long groupId = this.groupId;
        DateValue report = this.report;
        // runExportInBackground takes its trailing strings as an array, so the single subject is
        // wrapped in a one-element array.
        String[] strArr = {this.subject};
        PublisherReportFragment.runExportInBackground(exportType, this.tag, fragmentActivity, groupId, report, 10, strArr);
    }
}
