/*
 * Static entry points that pass each spreadsheet export straight to the matching
 * PersonListFragment method and return the Uri it produces, keeping no state of their own.
 */
package app.report;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import app.action.StorageFile;
import app.model.DateValue;
import app.model.PublisherFilter;

/** The spreadsheet exports of PersonListFragment under the name the export job calls. */
public abstract class SpreadsheetExporter {
    public static Uri exportSummarySheet(FragmentActivity activity, String queryString, PublisherFilter filter, DateValue date,
            int item, StorageFile folder, boolean groupBy) {
        return PersonListFragment.createReportUri(activity, queryString, filter, date, item, folder, groupBy);
    }

    public static Uri exportPublisherList(FragmentActivity activity, StorageFile folder) {
        return PersonListFragment.createPublisherListUri(activity, folder);
    }

    /**
     * The folder comes first here, matching createGroupSheetUri's order, unlike the other two
     * methods.
     */
    public static Uri exportGroupSheet(StorageFile folder, FragmentActivity activity, String filterColumn) {
        return PersonListFragment.createGroupSheetUri(folder, activity, filterColumn);
    }
}
