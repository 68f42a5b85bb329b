package export;

import android.app.Activity;

import app.action.ExportType;
import app.action.StorageFile;
import app.database.AttendanceFilter;
import app.error.AppUtils;
import app.model.DateValue;
import app.report.ReportExportTask;

/**
 * Exports the attendance of a group for the whole service year of a date as a spreadsheet, saved
 * in the spreadsheet export folder, then opened or shared.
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
			new ReportExportTask(activity, date, group, 5, target, type).run();
	}
}
