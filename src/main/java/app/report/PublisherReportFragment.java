/*
 * Shows one publisher's monthly reports as a list and exports them to a spreadsheet. The extras
 * carry the publisher id, name, period and option. onDataReady builds the list adapter for the
 * option and then starts PublisherLoader. The static bind helpers fill single row views from
 * cursor values and hide a view when there is nothing to show, and bindTotalHours adds an LDC
 * credit to the TSHours figure. exportReport picks columns by option and period, adds the optional
 * ones the data uses and writes the cursor to an xlsx file, while runExportInBackground hands an
 * export to S21ExportTask on a new thread.
 */
package app.report;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import app.action.ExportType;
import app.action.StorageFile;
import adapter.CursorListAdapter;
import app.attendance.StringUtils;
import app.compat.SecretaryUtils;
import app.database.ReportAdapter;
import app.error.AppUtils;
import shared.ModeReportSection;
import app.list.ReportRowBinder;
import app.loader.AsyncLoader;
import app.model.CursorListFragment;
import app.model.DateValue;
import app.model.TimeSpan;
import app.runner.ReportTableBuilder;
import com.service.secretary.R;
import com.service.secretary.preferences.GeneralPreference;
import spreadsheet.CellFormatter;

public class PublisherReportFragment extends CursorListFragment {

	public String fullName;
	public long publisherId;
	public DateValue period;
	/**
	 * The report option from the extras; it chooses the list adapter and, in exportReport, the
	 * query flags, the template and the file name.
	 */
	public int option;
	/** The kind of list this page shows, kept with the option in its arguments. */
	public int listType;

	/** The arguments that switch a report list to another list kind and option. */
	public static Bundle buildArguments(int listType, int option) {
		Bundle args = new Bundle();
		args.putInt("ListType", listType);
		args.putInt("Option", option);
		return args;
	}

	/** Takes new arguments from buildArguments: the rows are laid out again for the option. */
	public final void applyArguments(Bundle args) {
		listType = args.getInt("ListType");
		option = args.getInt("Option");
		setAdapter(createReportList(errorContext, option));
	}

	/** Shares or exports the publisher's reports of the period as an S-21, in the background. */
	public static void shareReports(ExportType action, String fullName, Activity activity, long publisherId,
			DateValue period, int option) {
		runExportInBackground(action, fullName, activity, publisherId, period, option);
	}
	
	public static void bindTimeValue(Activity activity, View view, TimeSpan span, boolean allowZero, String sLabel) {
		// A zero span is hidden unless allowZero is set; with a label, the text is the label and
		// the formatted time joined by StringUtils.formatLabeledValue.
		if (span.isZero() && !allowZero)
			view.setVisibility(View.GONE);
		else {
			TextView textView = (TextView) view;
			textView.setVisibility(View.VISIBLE);
			if (sLabel == null) {
				textView.setText(span.formatTime(activity));
			}
			else {
				String sDsp = StringUtils.formatLabeledValue(activity, sLabel, span.formatTime(activity));
				textView.setText(sDsp);
			}
		}
	}
	
	public static void bindCursorTime(Activity activity, View view, Cursor cursor, int columnIndex, int iLabel, int rId) {
		int intValue = cursor.getInt(columnIndex);
		TimeSpan span = new TimeSpan(intValue, 0, 0, 0);
		// A null label column falls back to the string resource rId.
		String sLabel = cursor.isNull(iLabel) ? activity.getString(rId) : cursor.getString(iLabel);
		bindTimeValue(activity, view, span, false, sLabel);
	}
	
	public static void bindTotalHours(Activity activity, View view, Cursor cursor, int columnIndex) {
			// TS hours plus the LDC credit that tops up the worked time
		int minutesLDC = 0;
		int iColumn = cursor.getColumnIndexOrThrow("HoursLDC");
		int amount = cursor.getInt(iColumn);
		// Credit applies only when HoursLDC is above zero; it fills only the gap below a minimum
		// and is capped at HoursLDC times 60 minutes.
		if (amount > 0) {
			iColumn = cursor.getColumnIndexOrThrow("Hours");
			int hours = cursor.getInt(iColumn);
			int minutes = cursor.getInt(columnIndex);
			int totalMinutes = hours * 60 + minutes;

			iColumn = cursor.getColumnIndexOrThrow("Year");
			int year = cursor.getInt(iColumn);
			iColumn = cursor.getColumnIndexOrThrow("Month");
			int month = cursor.getInt(iColumn);
			int minimumMinutes = amount * 60;
			if (minimumMinutes > 0) {
			   int actualMinimum = 0;
			   // Minimum in minutes: 3300 from February 2023 on. Before that, months before August
			   // count toward the previous year, which then picks 4500 from 2019 on or 4200
			   // earlier: year 2019, month 3 becomes 2018 and gives 4200.
			   if (year > 2023 || (year == 2023 && month >= 2))
				   actualMinimum = 3300;
			   else {
				   if (month < 8)
					   year -= 1;
					if (year >= 2019)
						actualMinimum = 4500;
					else
						actualMinimum = 4200;
			   }
				// Example: Hours 40 with 0 extra minutes gives 2400. With a 3300 minimum the gap
				// is 900, but HoursLDC 10 caps it at 600, so 600 minutes are credited.
				if (totalMinutes < actualMinimum)
					minutesLDC = Math.min(actualMinimum - totalMinutes, minimumMinutes);
			}
		}
		iColumn = cursor.getColumnIndexOrThrow("TSHours");
		// With TSHours 5 and that 600 credit this is 900 minutes; a total of 0 or less hides the
		// view instead of showing a zero time.
		int minutes = cursor.getInt(iColumn) * 60 + minutesLDC;
		
		if (minutes > 0) {
			TimeSpan span = new TimeSpan(0, minutes, 0, 0);
			bindTimeValue(activity, view, span, true, activity.getString(R.string.year_service));
		}
		else
			view.setVisibility(View.GONE);
	}
	
	public static void bindTimeWithStatusColor(Activity activity, View view, Cursor cursor, int columnIndex) {
		// A null Hours column shows a placeholder text in the empty color, and the status column
		// is not read.
		if (cursor.isNull(cursor.getColumnIndex("Hours"))) {
			TextView text = (TextView) view;
			text.setText(R.string.detail_help_formula);
			text.setVisibility(View.VISIBLE);
			text.setTextColor(activity.getResources().getColor(R.color.color_report_empty));
		}
		else {
			// Hours and Minutes are combined into minutes for getServiceStatusText; 10 hours and
			// 30 minutes give 630.
			int totalMinutes = cursor.getInt(cursor.getColumnIndex("Hours")) * 60;
			totalMinutes += cursor.getInt(cursor.getColumnIndex("Minutes"));
			
			int iStatus = cursor.getInt(columnIndex);
			String sText = SecretaryUtils.getServiceStatusText(iStatus, totalMinutes, activity);
			if (StringUtils.isEmptyOrNull(sText))
				view.setVisibility(View.GONE);
			else {
				TextView textView = (TextView) view;
				textView.setText(sText);
				textView.setVisibility(View.VISIBLE);
				int iColor = R.color.text_normal;
				// Status -1 is incomplete, 1 ok, 2 invalid, and 3 and 4 are warnings; any other
				// value keeps the normal text color.
				switch (iStatus) {
				case -1:
					iColor = R.color.color_report_incomplete;
					break;
				case 1:
					iColor = R.color.color_report_ok;
					break;
				case 2:
					iColor = R.color.color_report_invalid;
					break;
				case 3:
				case 4:
					iColor = R.color.color_report_warning;
					break;
				}
				textView.setTextColor(activity.getResources().getColor(iColor));
			}
		}
	}

	public static void bindCountWithLabel(Activity activity, View view,
			int amount, String sLabel) {
		// Zero hides the view; otherwise the text is the label, the separator resource, a space
		// and the number, and negative amounts are shown too.
		if (amount == 0)
			view.setVisibility(View.GONE);
		else {
			view.setVisibility(View.VISIBLE);
			StringBuilder sb = new StringBuilder(sLabel);
			sb.append(activity.getString(R.string.format_separator)).append(" ").append(amount);
			TextView textView = (TextView) view;
			textView.setText(sb.toString());
		}
	}

	/**
	 * Same as bindCountWithLabel under another name.
	 */
	public static void setNumberText(Activity activity, View view, int amount, String sLabel) {
		bindCountWithLabel(activity, view, amount, sLabel);
	}

	public static void bindCountColumn(Activity activity, View view, Cursor cursor, int columnIndex,
			int rId_label) {
		String sText = activity.getString(rId_label);
		int amount = cursor.getInt(columnIndex);
		bindCountWithLabel(activity, view, amount, sText);
	}

	@Override
	public final void onDataReady() {
		// A fresh adapter for the current option is set before the loader starts.
		CursorListAdapter listAdapter = createReportList(errorContext, option);
		setAdapter(listAdapter);
		startLoader(getStateBundle());
	}

	@Override
	public final AsyncLoader onCreateLoader(int id, Bundle data) {
		return new PublisherLoader(errorContext, data);
	}
	
	@Override
	public final void readExtras(Bundle extras) {
		// These keys mirror writeExtras; the period reads its own keys from the same bundle.
		publisherId = extras.getLong("idPublisher");
		fullName = extras.getString("FullName");
		period = new DateValue(extras);
		option = extras.getInt("Option");
	}
	
	@Override
	public final void writeExtras(Bundle data) {
		data.putLong("idPublisher", publisherId);
		data.putString("FullName", fullName);
		period.saveTo(data);
		data.putInt("Option", option);
	}
	
	public static void addOptionalColumns(Cursor cursor, ReportTableBuilder reportData) {
		boolean hasMoreLDC = false;
		boolean hasTS = false;
		// An empty cursor skips the scan and adds no optional columns.
		if (cursor.moveToFirst()) {
			int iColHoursLDC = cursor.getColumnIndexOrThrow("HoursLDC");
			int iColHoursTS = cursor.getColumnIndexOrThrow("TSHours");
			try {
				do {
					// The scan stops early once both kinds of hours are found; otherwise every row
					// is read.
					hasMoreLDC = hasMoreLDC || cursor.getInt(iColHoursLDC) > 0;
					hasTS = hasTS || cursor.getInt(iColHoursTS) > 0;
					if (hasMoreLDC && hasTS)
						break;
				}
				while (cursor.moveToNext());
			}
			finally {
				// The cursor goes back to its first row even if reading throws, so later readers
				// start at the top.
				cursor.moveToFirst();
			}
		}
		if (hasMoreLDC) {
			reportData.addColumn(1.2f, "HoursLDC", R.string.month_context_ldc);
		}
		if (hasTS) {
			reportData.addColumn(1.2f, "TSHours", R.string.report_output_with_meetings);
		}
		if (hasMoreLDC || hasTS) {
			reportData.addColumn(1.2f, "Year", R.string.year_service);
		}
	}
	
	public static Uri exportReport(Activity activity, long publisherId, String fullName, String sSubtitle,
			DateValue period, int option, StorageFile file, boolean singleFile) {
		AttendanceDatabase database = new AttendanceDatabase(activity, true);
		Uri uri = null;
		try {
			database.openDatabase();
			Cursor cursor = database.queryAdjustedCursor(publisherId, period, option, true, option != 1, true);
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
			boolean olderReport = false;
			// Only option 5 can use the older layout: a period year of 2022 gives 2023, which is
			// below 2024, so the old columns apply, while 2023 gives 2024 and the newer layout.
			if (option == 5) {
					// make 2023 and earlier use old template
				olderReport = period.getYear() + 1 < 2024;
			}
			ReportTableBuilder reportData = new ReportTableBuilder(activity, cursor);
			reportData.addColumn(1.9f, "Month", R.string.report_table_month);
			CellFormatter formatter = null;
			// The older layout lists Placements, Video, Hours, ReturnVisits and studies with
			// ReportSectionOther. The newer one lists Minutes, studies, PioneerReport and Hours
			// with ModeReportSection. Both then get the optional, distance and Notes columns.
			if (olderReport) {
				reportData.addColumn(1.4f, "Placements", R.string.report_output_placements);
				reportData.addColumn(1.4f, "Video", R.string.report_output_video);
				
				reportData.addColumn(1.4f, "Hours", R.string.hours);
				reportData.addColumn(1.4f, "ReturnVisits", R.string.report_output_returnvisits);
				reportData.addColumn(1.4f, "BibleStudies", R.string.report_output_bibleStudies);
				if (GeneralPreference.getBibleStudy2Enabled(pref)) {
					reportData.addColumnWithTitle("BibleStudies2", GeneralPreference.getBibleStudy2Title(activity), 1.4f);
				}
				reportData.addColumn(0.8f, "PioneerReport", R.string.pioneer_report);
				formatter = new ReportSectionOther(activity);
			}
			else {
				reportData.addColumn(1.4f, "Minutes", R.string.minutes);					
				reportData.addColumn(1.4f, "BibleStudies", R.string.report_output_bibleStudies);
				if (GeneralPreference.getBibleStudy2Enabled(pref)) {
					reportData.addColumnWithTitle("BibleStudies2", GeneralPreference.getBibleStudy2Title(activity), 1.4f);
				}
				reportData.addColumn(0.8f, "PioneerReport", R.string.pioneer_report_2025);
				reportData.addColumn(1.4f, "Hours", R.string.hours);
				formatter = new ModeReportSection(activity, 22);
			}
			addOptionalColumns(cursor, reportData);
			// A distance preference of 0 leaves out the Miles column.
			int iDistance = GeneralPreference.getPrefDistance(pref);
			if (iDistance != 0) {
				reportData.addColumn(1.4f, "Miles", GeneralPreference.getPrefDistanceTitle(iDistance));
			}
			reportData.addColumn(5, "Notes", R.string.report_notes);
			// A single file or option 10 uses the plain name; otherwise the year after the
			// period's year is appended, so year 2024 gives the suffix _2025.
			String fileName = singleFile || option == 10 ? fullName 
				: fullName.concat("_").concat(String.valueOf(period.getYear() + 1));
			uri = AppUtils.writeCursorToXlsx(activity, fullName, sSubtitle, cursor, reportData, formatter,
					fileName, file);
		}
		catch (Exception ex) {
			// Any failure is reported on the activity and null is returned; the database is closed
			// either way.
			AppUtils.showActivityError(ex, activity);
		}
		finally {
			database.flushAndClose();
		}
		return uri;
	}

	public static void runExportInBackground(ExportType exportType, CharSequence sTitle, Activity activity, long publisherId, DateValue period, int option, String... params) {
		// sTitle has to be a String because it is cast directly. The call returns at once while
		// the task runs on a new thread.
		String fullName = (String) sTitle;
		S21ExportTask task = new S21ExportTask(activity, exportType, publisherId, period, option, fullName, params);
		Thread backgroundTask = new Thread(task);
		backgroundTask.start();
	}
	
	public static CursorListAdapter createReportList(Activity activity, int option) {
		CursorListAdapter listAdapter = null;
		// The distance preference value 1 selects metric units for the row binder.
		boolean isMetric = GeneralPreference.getPrefDistance(activity) == 1;
		// columns and viewIds are parallel arrays of 15 entries each, and each column binds to the
		// view at the same position, so both must change together.
		String[] columns = new String[] {"Month", AttendanceDatabase.YearService, "Hours", "HoursLDC", 
				"TSHours", "Minutes", "Miles", "Placements", "Video", "ReturnVisits",
				"BibleStudies", "BibleStudies2", "PioneerReport", "OtherCongregation", "Notes"};
		int[] viewIds = new int[] {R.id.value_month, R.id.value_year, R.id.value_hours, R.id.value_hours_ldc,
				R.id.value_hours_ts, R.id.value_minutes, R.id.value_miles, R.id.value_placements, R.id.value_video, R.id.value_returnvisits,
				R.id.value_bibleStudies, R.id.value_bibleStudies2, R.id.value_pioneer, R.id.value_other, R.id.value_cart};
		// Option 10 uses ReportAdapter with the yearly row layout; other options use
		// CursorListAdapter with no row layout argument.
		if (option == 10) {
			listAdapter = new ReportAdapter(activity, R.layout.report_list_head, R.layout.yearly_report_row, columns, viewIds);
		}
		else
			listAdapter = new CursorListAdapter(activity, R.layout.report_list_head, null, columns, viewIds);
		String sBS2_Title = GeneralPreference.getBibleStudy2Title(activity);
		listAdapter.formatter = new ReportRowBinder(activity, isMetric, sBS2_Title);
		return listAdapter;
	}
}
