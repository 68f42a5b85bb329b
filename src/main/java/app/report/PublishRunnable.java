/*
 * Runs a publisher spreadsheet export. run gets the XLS target and stops unless storage permission
 * is granted. It then shows a toast and builds a contacts Uri from the captured values plus the
 * owner fragment's groupBy, filter and listMode. Next it picks a title by typeCode, posts a
 * notification and calls exportXlsx with a numeric id derived from the report values. Any
 * exception inside run is reported through showActivityError on the same activity.
 */
package app.report;

import android.net.Uri;
import common.AppUtils;
import app.action.ExportType;
import app.action.StorageFile;
import app.model.DateValue;
import app.attendance.StringUtils;
import ui.ActivityUtils;

public final class PublishRunnable implements Runnable {

    public final ExportType session;

    public final DateValue report;

    public final PersonListFragment owner;
    public final androidx.fragment.app.FragmentActivity activity;

    public final String publisherName;
    public final String subtitle;
    public final String summary;
    public final String detail;
    public final long timestamp;
    public final int count;
    public final int typeCode;

    public PublishRunnable(PersonListFragment personRangeFragment, androidx.fragment.app.FragmentActivity fragmentActivity, ExportType session, int typeCode, String publisherName, String subtitle, String summary, String detail, long timestamp, int count, DateValue report) {
        this.owner = personRangeFragment;
        this.activity = fragmentActivity;
        this.session = session;
        this.typeCode = typeCode;
        this.publisherName = publisherName;
        this.subtitle = subtitle;
        this.summary = summary;
        this.detail = detail;
        this.timestamp = timestamp;
        this.count = count;
        this.report = report;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String title;
        try {
        int titleRes;
        androidx.fragment.app.FragmentActivity fragmentActivity = this.activity;
        StorageFile xlsExportTarget = ActivityUtils.getXlsExportTarget(fragmentActivity);
        // When requestStoragePermission returns false, run ends before the toast, so that call
        // starts no export.
        if (!xlsExportTarget.requestStoragePermission(fragmentActivity)) {
            return;
        }

            ActivityUtils.showToast(fragmentActivity, fragmentActivity.getString(2131755320), 0);
            int typeCode = this.typeCode;
        PersonListFragment personRangeFragment = this.owner;
            androidx.fragment.app.FragmentActivity activity = this.activity;
            String publisherName = this.publisherName;
            String subtitle = this.subtitle;
            String summary = this.summary;
            String detail = this.detail;
            long timestamp = this.timestamp;
            int count = this.count;
            DateValue report = this.report;
            // groupBy, filter and listMode are read from the owner fragment when run executes, not
            // when the runnable is built.
            Uri createContactsUri = PersonListFragment.createContactsUri(typeCode, activity, publisherName, subtitle, summary, detail, timestamp, count, report, personRangeFragment.groupBy, personRangeFragment.filter, personRangeFragment.listMode, xlsExportTarget);
            ExportType exportType = this.session;
        androidx.fragment.app.FragmentActivity fragmentActivity2 = this.activity;
        String name = this.publisherName;
        // Two pairs of type codes each map to their own title resource; any other code gets the
        // default title.
        switch (this.typeCode) {
            case 2131296510:
            case 2131296540:
                titleRes = 2131755586;
                break;
            case 2131296515:
            case 2131296545:
                titleRes = 2131755588;
                break;
            default:
                titleRes = 2131755585;
                break;
        }
            String tmpTitle = fragmentActivity2.getString(titleRes);
            String separator = " • ";
            // The notification title is the chosen string joined to the subtitle with a bullet
            // separator.
            title = StringUtils.join(tmpTitle, separator, this.subtitle);
            // For example, timestamp 0, year 2024 and month 3 give (0+100)*2024 + 200000 + 3 =
            // 402403. The long result is narrowed to int, which keeps the low 32 bits for larger
            // values. It is passed to combineHash along with count*10 + typeCode.
            int combineHash = AppUtils.combineHash((int) ((this.timestamp + 100L) * this.report.year + 200000L + this.report.month), this.count * 10L + this.typeCode);
        AppUtils.showNotification(this.activity, "publishers", 2131755713, 2131230929, -3);
        ActivityUtils.exportXlsx(exportType, createContactsUri, fragmentActivity2, name, title, combineHash, 2131230929, null, "publishers");

        } catch (Exception e) {
            ActivityUtils.showActivityError(e, this.activity);

        }
    }
}
