package export;

import android.app.Activity;
import android.net.Uri;

import com.service.secretary.R;
import com.service.secretary.preferences.ExportPreference;

import app.action.ExportType;
import app.action.StorageFile;
import app.compat.SecretaryUtils;
import app.database.AttendanceFilter;
import app.error.AppUtils;
import app.model.DateValue;
import spreadsheet.Extent;

/**
 * Fills the S-88 attendance form (PDF) of a group for the service years around a date, saves it
 * in the S-88 export folder and opens or shares it.
 */
public final class ExportTask implements Runnable {
	public final Activity activity;
	public final ExportType type;
	public final AttendanceFilter filter;
	public final DateValue date;

	public ExportTask(Activity activity, ExportType type, AttendanceFilter filter, DateValue date) {
		this.activity = activity;
		this.type = type;
		this.filter = filter;
		this.date = date;
	}

	@Override
	public void run() {
		try {
			StorageFile folder = ExportPreference.GetExportS88Folder(activity);
			if (!folder.requestStoragePermission(activity))
				return;
			AppUtils.showLongToastRes(activity, R.string.exporting_to_pdf);
			Uri uri = SecretaryUtils.exportS88Report(activity, filter, date, folder, false, new Extent(false));
			if (uri != null)
				AppUtils.exportFile(type, uri, activity, "S88", null, 88, R.drawable.ic_share_actions, null, "pdf", "S88");
		} catch (Exception e) {
			AppUtils.showActivityError(e, activity);
		}
	}
}
