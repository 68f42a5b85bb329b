/*
 * Exports group attendance to a spreadsheet as a Runnable. run opens the database and queries
 * attendance for the filter and period, then lays out one of two tables. reportType 1 lists each
 * meeting, formatted by MeetingRowHandler, and any other type lists monthly midweek and weekend
 * counts and averages, formatted by WeekRowHandler. It shows a notification and passes the cursor,
 * columns and handler to AppUtils.exportCursor; the handlers read activity and reportConfig back
 * from this task.
 */
package app.report;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import app.action.ExportType;
import app.database.AttendanceFilter;
import app.error.AppUtils;
import app.model.DateValue;
import app.runner.ReportTableBuilder;
import com.service.secretary.R;
import com.service.secretary.preferences.GeneralPreference;
import app.util.UiUtils;

public final class ReportLoadTask implements Runnable {
		public final Activity activity;
		public final AttendanceFilter reportConfig;
		public final DateValue period;
		public final boolean includeInactive;
		public final ExportType listener;
		public final int reportType;
		
		public ReportLoadTask(Activity activity, AttendanceFilter filter, DateValue period, int reportType, boolean includeInactive, ExportType listener) {
			this.activity = activity;
			this.reportConfig = filter;
			this.period = period;
			this.reportType = reportType;
			this.includeInactive = includeInactive;
			this.listener = listener;
		}
		
		@Override
		public final void run() {
			AttendanceDatabase db = new AttendanceDatabase(activity, true);
			try {
				db.openDatabase();
				Cursor cursor = db.queryAttendance(reportConfig, period, reportType, includeInactive, true);
				String sTitle = activity.getString(R.string.group_data);
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
				boolean attendance2Enabled = GeneralPreference.getAttendance2Enabled(pref);
				String sBS2 = GeneralPreference.getAttendance2Title(activity);
				if (reportType == 1) {
					MeetingRowHandler rowHandler = new MeetingRowHandler(this, attendance2Enabled, activity);
					ReportTableBuilder reportData = new ReportTableBuilder(activity, cursor);
					reportData.addColumn(1.5f, "DayofWeek", R.string.date);
					// The Meeting column has zero width and no title; MeetingRowHandler reads it
					// only to find section rows and leaves it empty otherwise.
					reportData.addColumnWithTitle("Meeting", "", 0);
					reportData.addColumn(1.8f, "Attendance", R.string.count);
					if (attendance2Enabled) {
						reportData.addColumnWithTitle("Attendance2", sBS2, 1.8f);
					}
					// Column order matters: MeetingRowHandler merges each section title over
					// columns 0 to 4, or 0 to 5 with Attendance2, which matches these columns.
					reportData.addColumn(1.5f, "Day", R.string.report_table_week);
					reportData.addColumn(4, "Notes", R.string.report_notes);
					String fileTitle = period.formatPeriodName(activity);
					String feature = "attendance";
					int maxProgress = -7;
					// Year and month feed combineHash with a multiplier of 106 here and 107 in the
					// other branch; for March 2024 that is 214547 against 216571.
					int code = UiUtils.combineHash(period.year * 106 + period.month, reportConfig.groupId);
					// For a single group, the table starts at the group's offset column.
					if (reportConfig.groupId != 0) {
						reportData.startColumn = reportConfig.offset;
					}
					int notificationId = R.drawable.icon_statistics;
					UiUtils.showNotification(activity, feature, R.string.count, notificationId, maxProgress);
					AppUtils.exportCursor(listener, cursor, reportData, rowHandler,
							activity, sTitle, fileTitle, code, notificationId, feature);
				}
				else {
					WeekRowHandler rowHandler = new WeekRowHandler(this, attendance2Enabled);
					ReportTableBuilder reportData = new ReportTableBuilder(activity, cursor);
					reportData.addColumn(1.7f, "Month", R.string.report_table_month);
					// Column names are the field name joined with MidWeek or WeekEnd, giving for
					// example MeetingsMidWeek; every column in this branch follows that pattern.
					reportData.addColumn(1.5f, "Meetings" + "MidWeek", R.string.meetings);
					reportData.addColumn(1.5f, "Attendance" + "MidWeek", R.string.count);
					reportData.addColumn(1.5f, "Average" + "MidWeek", R.string.average);
					if (attendance2Enabled) {
						reportData.addColumnWithTitle("Attendance2" + "MidWeek", sBS2, 1.5f);
						reportData.addColumn(1.5f, "Average2" + "MidWeek", R.string.average);
					}
					reportData.addColumn(1.5f, "Meetings" + "WeekEnd", R.string.meetings);
					reportData.addColumn(1.5f, "Attendance" + "WeekEnd", R.string.count);
					reportData.addColumn(1.5f, "Average" + "WeekEnd", R.string.average);
					if (attendance2Enabled) {
						reportData.addColumnWithTitle("Attendance2" + "WeekEnd", sBS2, 1.5f);
						reportData.addColumn(1.5f, "Average2" + "WeekEnd", R.string.average);
					}
					String fileTitle = period.formatPeriod();
					String feature = "attendance";
					int maxProgress = -7;
					int code = UiUtils.combineHash(period.year * 107 + period.month, reportConfig.groupId);
					if (reportConfig.groupId != 0) {
						reportData.startColumn = reportConfig.offset;
					}
					int notificationId = R.drawable.icon_statistics;
					UiUtils.showNotification(activity, feature, R.string.count, notificationId, maxProgress);
					AppUtils.exportCursor(listener, cursor, reportData, rowHandler,
							activity, sTitle, fileTitle, code, notificationId, feature);
				}
			}
			catch (Exception ex) {
				// Errors are shown on the activity, and the database is flushed and closed on
				// every path.
				AppUtils.showActivityError(ex, activity);
			}
			finally {
				db.flushAndClose();
			}
		}
	}
