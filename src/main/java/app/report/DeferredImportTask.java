/*
 * Builds a publisher spreadsheet for one period and hands it to ImportPreference for delivery. run
 * first gets an XLS export target and ends if storage permission is not granted. It then shows a
 * progress toast and fills a new Workbook through PersonListFragment.exportPublishers. Last, it
 * passes the book along with a notification id built from the period, filter and type. Any
 * exception goes to the activity's error display.
 */
package app.report;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.action.ExportType;
import app.action.StorageFile;
import app.error.AppUtils;
import app.model.DateValue;
import app.model.PublisherFilter;
import com.service.secretary.R;
import com.service.secretary.preferences.ImportPreference;
import spreadsheet.Workbook;
import notification.NotificationHelper;

public final class DeferredImportTask implements Runnable {

    public final FragmentActivity activity;
    public final ExportType callback;
    public final long timestamp;
    public final String fileName;
    public final int type;
    public final DateValue period;
    public final String title;
    public final String source;

    public DeferredImportTask(FragmentActivity activity, ExportType callback, long timestamp, String fileName,
                              int type, DateValue period, String title, String source) {

        this.activity = activity;
        this.callback = callback;
        this.timestamp = timestamp;
        this.fileName = fileName;
        this.type = type;
        this.period = period;
        this.title = title;
        this.source = source;
    }

    public final void run() {
        StorageFile storageFile;
        PublisherFilter filter;
        Workbook book;
        try {
            storageFile = AppUtils.getXlsExportTarget(activity);
            // When permission is not granted, the run ends without a toast or an export, and
            // nothing here retries it.
            if (!storageFile.requestStoragePermission(activity)) {
                return;
            }
            AppUtils.showToast(activity, activity.getString(R.string.msg_report_generation), Toast.LENGTH_SHORT);

            filter = new PublisherFilter(timestamp);
            book = new Workbook();
            // A false result ends the run before anything is sent.
            if(!PersonListFragment.exportPublishers(book, activity, fileName, filter, type, period)) {
                return;
            }

            // Id example: year 10, month 3 and filter.id 5 give 350000 + 10 × 105 + 3 = 351053,
            // which is narrowed to int and combined with type.
            ImportPreference.sendReadyToImport(callback, activity,
                    book, storageFile, NotificationHelper.combineHash((int)((350000L +
                            period.year * (filter.id + 100L)) + period.month), type),
                    title, source, timestamp);

        } catch (Exception e) {
            AppUtils.showActivityError(e, activity);
        }
    }
}
