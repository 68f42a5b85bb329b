package export;

import android.app.Activity;

import app.action.ExportType;
import app.action.StorageFile;
import app.database.AttendanceFilter;
import app.error.AppUtils;
import app.model.DateValue;
import app.report.ReportExportTask;

/**
 * Exports the meetings of a group in the month of a date (view 1, the only one whose rows the
 * attendance spreadsheet reads) as a spreadsheet, saved in the spreadsheet export folder, then
 * opened or shared.
 */
public final class AttendanceExportTask implements Runnable {
	public final Activity activity;
	public final ExportType type;
	public final AttendanceFilter group;
	public final DateValue date;

	public AttendanceExportTask(Activity activity, ExportType type, AttendanceFilter group, DateValue date) {
		this.activity = activity;
		this.type = type;
		this.group = group;
		this.date = date;
	}

	@Override
	public void run() {
		StorageFile target = AppUtils.getXlsExportTarget(activity);
		if (target.requestStoragePermission(activity))
			new ReportExportTask(activity, date, group, 1, target, type).run();
	}
}
