/*
 * Exports reports and then publishers for one period into a single spreadsheet, and hands it off
 * for delivery with a notification. run gets the XLS export target, ends if storage permission is
 * missing, and shows a progress toast. It fills one Workbook in two passes: first exportReports,
 * whose false result ends the run, then exportPublishers with a sort order from
 * PublisherListActivity. The notification description joins title and subtitle, and exceptions go
 * to the activity's error display.
 */
package app.report;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.action.ExportType;
import app.action.StorageFile;
import app.attendance.StringUtils;
import app.error.AppUtils;
import app.model.DateValue;
import app.model.PublisherFilter;
import com.service.secretary.PublisherListActivity;
import com.service.secretary.R;
import com.service.secretary.preferences.ImportPreference;
import spreadsheet.Workbook;
import notification.NotificationHelper;

public final class ImportTask implements Runnable {

    public final FragmentActivity activity;
    public final ExportType callback;
    public final long timestamp;
    public final String fileName;
    public final int type;
    /**
     * Holds the period passed in as monthValue, and its year and month feed the notification id.
     */
    public final DateValue settings;
    public final boolean clearExisting;
    public final String title;
    public final String subtitle;
    public final String source;

    public ImportTask(FragmentActivity activity, ExportType callback, long timestamp, String fileName,
                      int type, DateValue monthValue, boolean clearExisting,
                      String title, String subtitle, String source) {

        this.activity = activity;
        this.callback = callback;
        this.timestamp = timestamp;
        this.fileName = fileName;
        this.type = type;
        this.settings = monthValue;
        this.clearExisting = clearExisting;
        this.title = title;
        this.subtitle = subtitle;
        this.source = source;
    }

    public final void run() {
        StorageFile storageFile = null;
        PublisherFilter filter;
        Workbook book;
        String description;
        try {
            storageFile = AppUtils.getXlsExportTarget(activity);
            if (!storageFile.requestStoragePermission(activity)) {
                return;
            }
            AppUtils.showToast(activity, activity.getString(R.string.msg_report_generation), Toast.LENGTH_SHORT);

            filter = new PublisherFilter(timestamp);
            book = new Workbook();
            // Only this report pass can stop the export, because the return value of the publisher
            // pass below is not checked.
            if(!PersonListFragment.exportReports(book, activity, fileName, filter, type, settings, clearExisting)) {
                return;
            }
            // This pass is given type -1 and a built sort order, not this task's type and
            // fileName.
            PersonListFragment.exportPublishers(book, activity,
                    PublisherListActivity.buildSortOrder(activity, 7, true, null),
                    filter, -1, settings);

            description = title;
            // For type 10 the description is the title alone; otherwise a title "A" and a subtitle
            // "B" give "A • B".
            if(type != 10) {
                description = StringUtils.concat(description, " • ", subtitle);
            }

            // Uses the same id formula as the publisher-only task: 350000 plus year × (filter.id +
            // 100) plus month, combined with type.
            ImportPreference.sendReadyToImport(callback, activity,
                    book, storageFile, NotificationHelper.combineHash((int)((350000L +
                            settings.year * (filter.id + 100L)) + settings.month), type),
                    source, description, true);

        } catch (Exception e) {
            AppUtils.showActivityError(e, activity);
        }
    }
}
