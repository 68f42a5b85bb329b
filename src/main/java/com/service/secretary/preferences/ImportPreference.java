/*
 * Imports spreadsheet and PDF form data into the attendance database and guides the user in
 * matching imported reports to a publisher. Sheet imports (publishers, monthly reports,
 * attendance) read rows from a chosen worksheet, resolve group names to ids and save each row,
 * counting successes and failed rows in the shared progress object. PDF and single-sheet report
 * imports first empty reports_temp, stage rows there, then open a publisher chooser. The chosen id
 * comes back through onActivityResult or direct calls, is stamped on the staged rows, and those
 * rows are finally copied into reports or discarded. A flag kept in the activity's intent records
 * that the staged-report dialog is open, so LoadPreferences can reopen it.
 */
package com.service.secretary.preferences;

import app.attendance.StringUtils;
import common.AppUtils;
import adapter.CursorListAdapter;



import app.attendance.StringUtils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.Toast;

import app.util.EnumCodes;

import com.service.common.preferences.ImportPreferenceBase;
import com.service.common.widgets.ButtonContact;
import com.service.secretary.PublisherListActivity;
import com.service.secretary.PublisherSaveActivity;
import com.service.secretary.R;
import com.service.secretary.ServiceDetailSave;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.model.FileListAdapter;
import app.model.DateValue;
import app.model.TimeSpan;

import app.database.BaseDatabase;
import app.database.AttendanceFilter;

import app.compat.SecretaryUtils;

import spreadsheet.Row;
import spreadsheet.Worksheet;
import spreadsheet.Workbook;

import app.pdf.forms.PdfFormFiller;

import app.report.AttendanceDatabase;
import app.report.ReportLayout;
import app.report.PublisherReportFragment;

import app.action.StorageFile;
import app.action.ExportType;
import app.tasks.ListModeMapper;
import ui.MessageUtils;


/**
 * Extends ImportPreferenceBase, which supplies the inherited mActivity, mContext and fileResult
 * used here; the static methods need only an Activity or Context, so they are also called without
 * a preference instance.
 */
public class ImportPreference extends ImportPreferenceBase {
	
	public ImportPreference(PreferenceActivity activity) { super(activity); }
	
	public ImportPreference(PreferenceFragment fragment) { super(fragment); }
	
	/**
	 * Results from the screens this class starts arrive here. RESULT_S21_REPORT is handled before
	 * the RESULT_OK check, so the staged-report dialog reopens whether the detail screen saved or
	 * was cancelled; every other request needs RESULT_OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_S21_REPORT) {
			try {
				importServiceS21Dialog(mActivity);
			} catch (Exception ex) {
				MessageUtils.showActivityError(ex, mActivity);
			}
			return;
		} else 
		if (resultCode != Activity.RESULT_OK) return;
		// Both the find and the new-publisher screens return the chosen publisher's id in the
		// "_id" extra, which importServiceS21 or importServiceS4 reads.
		switch (requestCode) {
		case RESULT_S21_PUBLISHER_FIND:
		case RESULT_S21_PUBLISHER_NEW:
			try {
				importServiceS21(mActivity, data);
			} catch (Exception ex) {
				MessageUtils.showActivityError(ex, mActivity);
			}
			break;
		case RESULT_S4_PUBLISHER_FIND:
		case RESULT_S4_PUBLISHER_NEW:
			try {
				importServiceS4(mActivity, data);
			} catch (Exception ex) {
				MessageUtils.showActivityError(ex, mActivity);
			}
			break;
		case 36: // a file was picked for import
			try {
				fileResult = MessageUtils.getIntentFile(data);
				// PDF files are imported here; any other file type falls back to the base class's
				// handling of the picked file.
				if (!handlePdf()) super.onActivityResult(requestCode, resultCode, data);
			} catch (Exception ex) {
				MessageUtils.showActivityError(ex, mActivity);
			}
			break;
		}
	}
	
	/**
	 * Builds the help text for the attendance sheet: a title plus column headings and notes shown
	 * to the user. It is only text, and importAttendance reads its columns by fixed index, so
	 * changing one does not change the other.
	 */
	private ImportPreferenceBase.iStringBuilder GetHowToAttendance() {
		return new ImportPreferenceBase.iStringBuilder(mContext)
		.appendTitle(R.string.attendance_report)
		.appendColumn(R.string.group)
		.appendColumn(R.string.full_name_order)
		.appendInfoLong(R.string.full_name_register).appendColumn(R.string.date)
		.appendColumn(R.string.present)
		.appendInfo(R.string.app_present)
		.appendColumn(R.string.remarks);
	}

	/**
	 * Help text for the publishers sheet; appendYesNo and appendManWoman add value hints after the
	 * column just appended, and getPublisherInfo supplies the numbered status legend.
	 */
	private ImportPreferenceBase.iStringBuilder GetHowToPublishers() {
		return new ImportPreferenceBase.iStringBuilder(mContext)
		.appendTitle(R.string.sms_birthday_greeting)
		.appendColumn(R.string.import_id)
		.appendInfo(R.string.app_present)
		.appendColumn(R.string.local_id).appendColumn(R.string.remote_id).appendColumn(R.string.device_id)
		.appendColumn(R.string.full_name_order).appendColumn(R.string.pioneer_status)
		.appendInfoLong(getPublisherInfo())
	    .appendColumn(R.string.publisher_group).appendYesNo()
		.appendColumn(R.string.inactive).appendYesNo()
		.appendColumn(R.string.elder).appendYesNo()
		.appendColumn(R.string.servant_short).appendYesNo()
		.appendColumn(R.string.pioneer_special).appendYesNo()
		.appendColumn(R.string.date_of_birth).appendColumn(R.string.date_baptism)
		.appendColumn(R.string.gender).appendManWoman()
		.appendColumn(R.string.phone).appendInfo(R.string.contact_format)
		.appendColumn(R.string.alternate_phone).appendInfo(R.string.contact_format)
		.appendColumn(R.string.emergency_phone).appendInfo(R.string.contact_format)
		.appendColumn(R.string.emergency_contact).appendInfo(R.string.contact_format)
		.appendColumn(R.string.address).appendInfo(R.string.multiline_text)
		.appendColumn(R.string.address).appendInfo(R.string.contact_format)
		.appendColumn(R.string.category_name)
		.appendColumn(R.string.city)
		.appendColumn(R.string.remarks);
	}
	
	/**
	 * Help text for the monthly reports sheet, with the month legend from getMonthInfo and the
	 * pioneer legend from getPioneerInfo.
	 */
	private ImportPreferenceBase.iStringBuilder GetHowToReports() {
		return new ImportPreferenceBase.iStringBuilder(mContext)
		.appendTitle(R.string.report_month)
		.appendColumn(R.string.full_name).appendInfo(R.string.multiline_text)
		.appendColumn(R.string.year).appendColumn(R.string.month)
		.appendInfoLong(getMonthInfo())
		.appendColumn(R.string.report_hours).appendYesNo()
		.appendColumn(R.string.report_minutes).appendColumn(R.string.placements)
		.appendInfo(R.string.app_present)
		.appendColumn(R.string.pioneer_status)
		.appendInfoLong(getPioneerInfo())
		.appendColumn(R.string.pioneer)
		.appendColumn(R.string.report_return).appendInfo(R.string.pioneer)
		.appendColumn(R.string.report_studies).appendInfo(R.string.pioneer)
		.appendColumn(R.string.remarks)
		.appendColumn(R.string.report_ldc)
		.appendInfoLong(R.string.report_female_only);
	}
	
	/**
	 * The two PDF entries and the S-4 workbook entry carry only a title; setPdf marks which of
	 * them expects a PDF.
	 */
	private ImportPreferenceBase.iStringBuilder GetHowToS21() {
		return new ImportPreferenceBase.iStringBuilder(mContext).appendTitle(R.string.menu_import_s21).setPdf(true);
	}
	
	private ImportPreferenceBase.iStringBuilder GetHowToS4Pdf() {
		return new ImportPreferenceBase.iStringBuilder(mContext).appendTitle(R.string.menu_import_s4).setPdf(true);
	}
	
	private ImportPreferenceBase.iStringBuilder GetHowToS4Excel() {
		return new ImportPreferenceBase.iStringBuilder(mContext).appendTitle(R.string.menu_import_s4_xlsx).setPdf(false);
	}

	/**
	 * Builds a legend that starts with "1 ➝ ", adds the January text with the "; 12 ➝ " separator
	 * through ListModeMapper.appendResource, and ends with the December text, showing months
	 * numbered 1 to 12.
	 */
	private String getMonthInfo() {
		StringBuilder builder = new StringBuilder("1 \u279d ");
		ListModeMapper.appendResource(mContext, R.string.month_january, builder, "; 12 \u279d ");
		return builder.append(mContext.getString(R.string.month_december)).toString();
	}

	/**
	 * Numbered 1 to 4 legend, one indented entry per line, built the same way as getMonthInfo.
	 */
	private String getPioneerInfo() {
		StringBuilder builder = new StringBuilder("   1 \u279d ");
		ListModeMapper.appendResource(mContext, R.string.pioneer_auxiliary, builder, "\n      2 \u279d ");
		ListModeMapper.appendResource(mContext, R.string.pioneer_regular, builder, "\n      3 \u279d ");
		ListModeMapper.appendResource(mContext, R.string.pioneer_special_short, builder, "\n      4 \u279d ");
		return builder.append(mContext.getString(R.string.pioneer_other)).toString();
	}

	/**
	 * Same layout as getPioneerInfo, except that entry 1 is the publisher text.
	 */
	private String getPublisherInfo() {
		StringBuilder builder = new StringBuilder("   1 \u279d ");
		ListModeMapper.appendResource(mContext, R.string.publisher, builder, "\n      2 \u279d ");
		ListModeMapper.appendResource(mContext, R.string.pioneer_regular, builder, "\n      3 \u279d ");
		ListModeMapper.appendResource(mContext, R.string.pioneer_special_short, builder, "\n      4 \u279d ");
		return builder.append(mContext.getString(R.string.pioneer_other)).toString();
	}
	
	/**
	 * Keys handed to each ImportItem in getItemsToImportBase, one per import kind.
	 */
	public static final String IMPORT_PUBLISHERS = "IMPORT_PUBLISHERS_CS";
	public static final String IMPORT_S4 = "IMPORT_S4_CS";
	public static final String IMPORT_ATTENDANCE = "IMPORT_ATTENDANCE_CS";
	public static final String IMPORT_REPORTS = "IMPORT_REPORTS_24_CS";
	public static final String IMPORT_S4_XLSX = "IMPORT_S4XLSX_CS";
	public static final String IMPORT_S21 = "IMPORT_S21_CS";
	
	/**
	 * Request codes for startActivityForResult that onActivityResult matches again; the S-21 and
	 * S-4 codes are distinct, so a returning publisher choice reaches the right import.
	 */
	public static final int RESULT_S21_PUBLISHER_FIND = 12;
	public static final int RESULT_S21_PUBLISHER_NEW = 13;
	public static final int RESULT_S21_REPORT = 14;
	public static final int RESULT_S4_PUBLISHER_FIND = 4010;
	public static final int RESULT_S4_PUBLISHER_NEW = 4011;
	
    /**
     * One help entry per import kind, in the same order that getItemsToImportBase lists the items.
     */
    @Override
    public List<ImportPreferenceBase.iStringBuilder> getHowToImport() {
	    List<ImportPreferenceBase.iStringBuilder> result = new ArrayList<>();
	    result.add(GetHowToPublishers());
	    result.add(GetHowToReports());
	    result.add(GetHowToAttendance());
	    result.add(GetHowToS21());
	    result.add(GetHowToS4Pdf());
	    result.add(GetHowToS4Excel());
	    return result;
    }

	@Override
	public ImportPreferenceBase.OnClickImportListener GetImportListener() {
		return GetImportListenerBase(mActivity);
	}

	/**
	 * Switches on the item index (the Item constants below) and passes key on as the worksheet
	 * number for the sheet imports. An index outside those constants does nothing. The listener
	 * captures only the Activity, so it can be built without a preference instance.
	 */
	public static ImportPreferenceBase.OnClickImportListener GetImportListenerBase(Activity activity) {
		return new ImportPreferenceBase.OnClickImportListener() {
			@Override
			public void onClick(StorageFile file, int index, int key, ImportPreferenceBase.ProgressImport progress) {
				
				switch (index) {
				case ItemS21:
					runImportS21(activity, file);
					break;

				case ItemS4PDF:
					runImportS4Pdf(activity, file);
					break;

				case ItemS4XLSX:
					runImportS4Xlsx(activity, file, key, progress);
					break;

				case ItemAttendance:
					runImportAttendance(activity, file, key, progress);
					break;

				case ItemReports:
					runImportReports(activity, file, key, progress);
					break;
					
				case ItemPublishers:
					runImportPublishers(activity, file, key, progress);
					break;
				}
			}
		};
	}

	@Override
	public void LoadPreferences() {
		super.LoadPreferences();
		if (IsServiceS21DialogOpened(mActivity))
			importServiceS21Dialog(mActivity);
	}

	/**
	 * Reads the flag set by importServiceS21Dialog; it is false when the extra was never set.
	 */
	public static boolean IsServiceS21DialogOpened(Activity activity) {
		return activity.getIntent().getBooleanExtra(KEY_S21Dialog, false);
	}

	private static void ServiceS21DialogClosed(Activity activity) {
		activity.getIntent().putExtra(KEY_S21Dialog, false);
	}

	/**
	 * Called once the user answers the staged-report dialog, so LoadPreferences stops reopening
	 * it.
	 */
	public static void markServiceS21DialogClosed(Activity activity) {
		ServiceS21DialogClosed(activity);
	}

	private static final String KEY_S21Dialog = "S21Dialog";

	/**
	 * Lists the rows staged in reports_temp in a non-cancellable dialog titled with the first
	 * row's FullName. Tapping a row opens ServiceDetailSave for that row. Yes copies all staged
	 * rows into reports, and Cancel empties reports_temp; both clear the intent flag. An empty
	 * staging table only shows a toast.
	 */
	@SuppressLint("Range")
	public static void importServiceS21Dialog(final Activity activity) {
		final AttendanceDatabase db = new AttendanceDatabase(activity, true);
		Cursor cursor = null;
		try {
			db.openDatabase();
			cursor = db.queryTempReports();
			if (cursor != null) {
				if (!cursor.moveToFirst()) {
					cursor.close();
					MessageUtils.showShortToastRes(activity, R.string.msg_no_reports);
				} else {
					final String fullName = cursor.getString(cursor.getColumnIndex("FullName"));
					CursorListAdapter adapter = PublisherReportFragment.createReportList(activity, 9);
					adapter.setAdapter(cursor);
					// The flag is set before the dialog shows and stays true until a button is
					// pressed, so a recreated activity lists the staged rows again.
					activity.getIntent().putExtra(KEY_S21Dialog, true);

					// The cursor now backs the adapter and the listeners, so it must stay open
					// while the dialog is up and is not closed on this path.
					final Cursor dialogCursor = cursor;

					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					String title = activity.getString(R.string.availability_title);
					// A null title resource leaves only the name; otherwise a colon is appended
					// before the title is joined to the name with a line break.
					if (title == null) title = "";
					else title += activity.getString(R.string.colon);
					builder.setTitle(StringUtils.join(title, "\n", fullName))
					.setIcon(AppUtils.getTintedIcon(activity, R.drawable.report_icon))
					.setAdapter(adapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Moving to the tapped row makes cursorToBundle copy that row's
							// columns. The request code RESULT_S21_REPORT makes onActivityResult
							// reopen this dialog when the detail screen returns.
							dialogCursor.moveToPosition(which);
							Bundle bundle = AppUtils.cursorToBundle(dialogCursor, false);
							Intent intent = new Intent(activity, ServiceDetailSave.class);
							intent.putExtras(bundle);
							intent.putExtra("isTemp", true);
							activity.startActivityForResult(intent, RESULT_S21_REPORT);
						}
					})
					.setCancelable(false)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Every staged row received the same idPublisher from
							// importServiceS21(activity, id, flag), whose update has no where
							// clause, so whichever row the cursor is on gives the chosen
							// publisher.
							long idPublisher = dialogCursor.getLong(dialogCursor.getColumnIndex("idPublisher"));
							applyTemporaryService(activity, idPublisher);
							markServiceS21DialogClosed(activity);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							discardTemporaryReports(activity);
							markServiceS21DialogClosed(activity);
						}
					});

					// AlertDialog.Builder offers setOnDismissListener only from API 17, so only
					// there is the cursor closed when the dialog is dismissed.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						builder.setOnDismissListener(
								new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialogCursor.close();
							}
						});
					}
					AlertDialog alert = builder.create();
					ListView listView = alert.getListView();
					listView.setDivider(new ColorDrawable(activity.getResources().getColor(R.color.ListDivider)));
					// The divider is 0.75 dp rounded to pixels: density 1.0 gives 1.25, truncated
					// to 1 px; density 2.0 gives 2.0, so 2 px; density 3.0 gives 2.75, truncated
					// to 2 px.
					listView.setDividerHeight((int) (activity.getResources().getDisplayMetrics().density * 0.75f + 0.5f));
					alert.show();
				}
			}
		} catch (Exception ex) {
			MessageUtils.showActivityError(ex, activity);
		} finally {
			db.flushAndClose();
		}
	}

	/**
	 * Public entry to the congregation question for a publisher id that has already been chosen.
	 */
	public static void openServiceS21(Activity activity, long idPublisher) {
		importServiceS21(activity, idPublisher);
	}

	/**
	 * Saves the workbook as "<fileName>_<attendance_file_name>" and passes the resulting uri to
	 * MessageUtils.exportXlsx after posting a notification. With CLS the file name is "first •
	 * last" and the title "last • first"; without it, both are lastName.
	 */
	public static void sendReadyToImport(ExportType exportType, Activity activity, Workbook excel, 
			StorageFile saveLocation, int messageId, 
			String lastName, String firstName, boolean CLS) {
		String fileName = lastName;
		String name = activity.getString(R.string.attendance_file_name);
		String title;
		if (CLS) {
			fileName = StringUtils.join(firstName, " \u2022 ", lastName);
			title = StringUtils.join(lastName, " \u2022 ", firstName);
		} else {
			title = fileName;
		}
		Uri uri = saveLocation.saveAsExcel(activity, excel, StringUtils.join(fileName, "_", name));
		AppUtils.showNotification(activity, "import", R.string.attendance_file_name, R.drawable.report_icon, -4);
		MessageUtils.exportXlsx(exportType, uri, activity, name, title, 
				messageId, R.drawable.report_icon, null, "import");
	}

	/**
	 * Same as above, with CLS derived from year: any value other than -2 turns it on, so 2024
	 * gives true and -2 gives false.
	 */
	public static void sendReadyToImport(ExportType exportType, Activity activity, Workbook excel, 
			StorageFile saveLocation, int messageId, 
			String lastName, String firstName, long year) {
		sendReadyToImport(exportType, activity, excel, saveLocation, 
				messageId, lastName, firstName, year != -2);
	}

	/**
	 * The run methods are the public entry points the import listener calls; each forwards its
	 * arguments unchanged to the private import.
	 */
	public static void runImportAttendance(Context context, StorageFile file, int key, ImportPreferenceBase.ProgressImport progress) {
		importAttendance(context, file, key, progress);
	}

	public static void runImportPublishers(Context context, StorageFile file, int key, ImportPreferenceBase.ProgressImport progress) {
		importPublishers(context, file, key, progress);
	}

	public static void runImportReports(Context context, StorageFile file, int key, ImportPreferenceBase.ProgressImport progress) {
		importReports(context, file, key, progress);
	}

	public static void runImportS21(Activity activity, StorageFile file) {
		importS21(activity, file);
	}

	public static void runImportS4Pdf(Activity activity, StorageFile file) {
		importS4PDF(activity, file);
	}

	public static void runImportS4Xlsx(Activity activity, StorageFile file, int key, ImportPreferenceBase.ProgressImport progress) {
		importS4XLSX(activity, file, key, progress);
	}

	public static void runServiceS4Import(Activity activity, long idPublisher) {
		importServiceS4(activity, idPublisher);
	}

	/**
	 * Item indexes, used both as ImportItem ids and as the cases in GetImportListenerBase, so both
	 * places must use the same values.
	 */
	private static final int ItemPublishers = 0;
	private static final int ItemReports = 1;
	private static final int ItemAttendance = 2;
	private static final int ItemS21 = 3;
	private static final int ItemS4PDF = 4;
	private static final int ItemS4XLSX = 5;
	/**
	 * Id of the search entry appended to the publisher chooser; -1 is the add-publisher entry, and
	 * all other ids come from the publishers' _id column.
	 */
	private static final int FIND_ID = -2;

	/**
	 * Six items in a fixed order; only the publishers item passes the extra true argument to
	 * ImportItem.
	 */
	public static List<ImportPreferenceBase.ImportItem> getItemsToImportBase() {
		ArrayList<ImportPreferenceBase.ImportItem> items = new ArrayList<>();
		items.add(new ImportPreferenceBase.ImportItem(ItemPublishers, R.string.sms_birthday_greeting, IMPORT_PUBLISHERS, true));
		items.add(new ImportPreferenceBase.ImportItem(ItemReports, R.string.report_month, IMPORT_REPORTS));
		items.add(new ImportPreferenceBase.ImportItem(ItemAttendance, R.string.attendance_report, IMPORT_ATTENDANCE));
		items.add(new ImportPreferenceBase.ImportItem(ItemS21, R.string.menu_import_s21, IMPORT_S21));
		items.add(new ImportPreferenceBase.ImportItem(ItemS4PDF, R.string.menu_import_s4, IMPORT_S4));
		items.add(new ImportPreferenceBase.ImportItem(ItemS4XLSX, R.string.menu_import_s4_xlsx, IMPORT_S4_XLSX));
		return items;
	}

	@Override
	public List<ImportPreferenceBase.ImportItem> getItemsToImport() {
		return getItemsToImportBase();
	}

	/**
	 * Reads the worksheet at index row by row: column 0 is the date, 1 the group name, 2 a count,
	 * 3 an optional integer, and 4 remarks. Rows with an empty date are skipped but still advance
	 * the progress. An exception ends the loop and is passed to handleException.
	 */
	private static void importAttendance(Context context, StorageFile file, int index, ImportPreferenceBase.ProgressImport progress) {
		AttendanceDatabase db = new AttendanceDatabase(context, false);
		try {
			db.openDatabase();
			final Workbook book = new Workbook();
			// A workbook that cannot be read ends the import; the finally block still closes the
			// database.
			if (!file.readWorkbook(context, book)) return;
			Worksheet sheet = book.getWorksheet(index);
			long idFamily = 0;
			DateValue date;
			// month holds the previous row's group name, not a month, so consecutive rows for the
			// same group reuse idFamily without another lookup.
			String month = "";
			Row row;
			Iterator<?> iterator = sheet.rows.iterator();
			while (iterator.hasNext()) {
				row = (Row) iterator.next();
				date = getValueDate(context, row, 0);
				if (!date.isEmpty()) {
					String value = row.getString(1);
					// An empty group cell resets idFamily to 0 and the remembered name to "", so
					// the next non-empty name is looked up again.
					if (StringUtils.isEmpty(value)) {
						idFamily = 0;
						value = "";
					} else
					if (!StringUtils.equalsText(month, value)) {
						// findId returns 0 when no group has that name, and a group with the
						// trimmed name is then inserted and its new id used. For rows "North",
						// "North", "South", North is looked up once and reused, then South is
						// looked up.
						if (value != null)
							idFamily = db.findId("publishers_groups", "Name = ?", new String[]{value});
						else idFamily = 0;
						if (idFamily == 0) {
							ContentValues row1 =  new ContentValues();
							row1.put("Name", (value != null) ? value.trim() : value);
							idFamily = db.insertRow(row1, "publishers_groups");
						}
					} else value = month;
					// getIntOrDefault gives 0 for the count cell when it has no usable number;
					// column 3 goes through parseIntegerOrNull.
					int holders = row.getIntOrDefault(2, 0);
					Integer groupId = AppUtils.parseIntegerOrNull(row.getString(3));
					String remarks = row.getString(4);
					// saveAttendance's boolean decides whether the row counts as imported or is
					// recorded as a failed row.
					if (db.saveAttendance(idFamily, date, holders, groupId, remarks))
						progress.Imported++; else progress.addRowFailed(row);
					month = value;
				}
				progress.Performstep();
			}
		} catch (Exception ex) {
			MessageUtils.handleException(ex, context);
		} finally {
			db.flushAndClose();
		}
	}

	/**
	 * Publisher sheet import. Rows without a name in column 1 are skipped but still advance the
	 * progress. Column 4 is a group name turned into an id as in importAttendance, with category
	 * remembering the previous name. The phones in columns 14 to 16 and the emergency contact in
	 * column 17 drive the contact and photo lookups before the row is saved.
	 */
	private static void importPublishers(Context context, StorageFile file, int index, ImportPreferenceBase.ProgressImport progress) {
		AttendanceDatabase db = new AttendanceDatabase(context, false);
		try {
			db.openDatabase();
			final Workbook book = new Workbook();
			if (!file.readWorkbook(context, book)) return;
			Worksheet sheet = book.getWorksheet(index);
			long idCategory = 0;
			Row row;
			String category = "";
			Iterator<?> iterator = sheet.rows.iterator();
			while (iterator.hasNext()) {
				row = (Row) iterator.next();	
				String name = row.getString(1);
				if (!StringUtils.isEmpty(name)) {
					String phone = getPhoneNumber(row.getString(14));
					String phone2 = getPhoneNumber(row.getString(15));
					String emergencyPhone = getPhoneNumber(row.getString(16));
					String emergency = row.getString(17);
					String contactName = getContactUri(context, emergency, phone, phone2, emergencyPhone);
					String photoPath = getPhotoUri(context, contactName);
					DateValue birthDate = getValueDate(context, row, 11);
					DateValue baptized = getValueDate(context, row, 12);
					Integer sexMF;
					String strMF = row.getString(13);
					// Gender: the letters F, M and W all give 1; any other non-empty text goes
					// through parseIntegerOrNull, and an empty cell gives null.
					if (strMF.equals("F") || strMF.equals("M") || strMF.equals("W")) sexMF = 1; else
					if (!StringUtils.isEmpty(strMF)) sexMF = AppUtils.parseIntegerOrNull(strMF);
					else sexMF = null;
					String value = row.getString(4);
					if (StringUtils.isEmpty(value)) {
						idCategory = 0;
						value = "";
					} else
					if (!StringUtils.equalsText(category, value)) {
						if (value != null)
							idCategory = db.findId("publishers_groups", "Name = ?", new String[]{value});
						else idCategory = 0;
						if (idCategory == 0) {
							ContentValues row1 =  new ContentValues();
							row1.put("Name", (value != null) ? value.trim() : value);
							idCategory = db.insertRow(row1, "publishers_groups");
						}
					} else value = category;
					// Column mapping: 0 goes through parseIntegerOrNull, 2 and 3 are text, 5 to 10
					// are integers defaulting to 0, 11 and 12 are dates, and 18 to 22 are text.
					if (db.savePublisher(
							AppUtils.parseIntegerOrNull(row.getString(0)), name, 
							row.getString(2), row.getString(3), contactName, photoPath, idCategory, 
							row.getIntOrDefault(5, 0), row.getIntOrDefault(6, 0), row.getIntOrDefault(7, 0),
							birthDate, sexMF, baptized,
							row.getIntOrDefault(8, 0), row.getIntOrDefault(9, 0), row.getIntOrDefault(10, 0),
							phone, phone2, 
							emergencyPhone, emergency,
							row.getString(18), row.getString(19), row.getString(20),
							row.getString(21), row.getString(22)))
						progress.Imported++; else progress.addRowFailed(row);
					category = value;
				}
				progress.Performstep();
			}
		} catch (Exception ex) {
			MessageUtils.handleException(ex, context);
		} finally {
			db.flushAndClose();
		}
	}

	/**
	 * Report sheet import. Year (column 1) and month (column 2) carry over from earlier rows when
	 * their cells are empty, so one year and month cover the rows below them. A row is saved only
	 * when both are known and it has a name in column 0 or a counted value.
	 */
	private static void importReports(Context context, StorageFile file, int index, ImportPreferenceBase.ProgressImport progress) {
		AttendanceDatabase db = new AttendanceDatabase(context, false);
		try {
			db.openDatabase();
			final Workbook book = new Workbook();
			if (!file.readWorkbook(context, book)) return;
			Worksheet sheet = book.getWorksheet(index);
			Row row;
			Integer m, y;
			Iterator<?> iterator = sheet.rows.iterator();
			m = null;
			y = null;
			while (iterator.hasNext()) {
				row = (Row) iterator.next();
				String a = row.getString(2);
				if (!StringUtils.isEmpty(a)) m = AppUtils.parseIntegerOrNull(a);
				a = row.getString(1);
				if (!StringUtils.isEmpty(a)) y = AppUtils.parseIntegerOrNull(a);
				// Hours default to -1 instead of 0, so hasValues can tell an empty hours cell from
				// a real 0.
				int hours = row.getIntOrDefault(3, -1);
				int minutes = row.getIntOrDefault(4, 0);
				int placements = row.getIntOrDefault(5, 0);
				int videos = row.getIntOrDefault(6, 0);
				int rvs = row.getIntOrDefault(7, 0);
				int bss = row.getIntOrDefault(8, 0);
				int ldc = row.getIntOrDefault(9, 0);
				int tsHours = row.getIntOrDefault(11, 0);
				String name = row.getString(0);
				// Example: with no name, empty hours (-1) and rvs 2, hasValues is true and the row
				// goes to saveReportByName with an empty name. Placements, minutes and tsHours
				// alone never make hasValues true.
				boolean hasValues = (rvs > 0) || (bss > 0) || (ldc > 0) || (hours != -1) || (videos >= 1);
				if ((m != null) && (y != null) && (!StringUtils.isEmpty(name) || hasValues)) {
					// Sheet months run 1 to 12 and 1 is subtracted, so month 3 of 2024 becomes
					// DateValue(2024, 2, 1).
					DateValue reportMonth = new DateValue(y.intValue(), m.intValue() - 1, 1);
					if (db.saveReportByName(name, reportMonth, 
							hours, minutes, placements, videos, rvs, bss, ldc, row.getString(10),
							tsHours))
						progress.Imported++; else progress.addRowFailed(row);
				}
				progress.Performstep();
			}
		} catch (Exception ex) {
			MessageUtils.handleException(ex, context);
		} finally {
			db.flushAndClose();
		}
	}

	/**
	 * S-21 entry point. The PDF must open, have form fields and not be laid out as an S-4;
	 * otherwise the not-recognized dialog appears, or nothing appears when openReader fails. The
	 * finally block closes the reader's streams.
	 */
	private static void importS21(Activity activity, StorageFile file) {
		PdfFormFiller getFile = new PdfFormFiller(activity);
		try {
			if (!getFile.openReader(file)) return;
			if (!getFile.hasFields()) {
				showPdfNotRecognized(activity);
				return;
			}
			ReportLayout layout = new ReportLayout(activity, getFile);
			if (layout.isS4Report()) {
				showPdfNotRecognized(activity);
				return;
			}
			importS21(activity, getFile, layout);
		} catch (Exception ex) {
			MessageUtils.showActivityError(ex, activity);
		} finally {
			getFile.closeStreams();
		}
	}

	/**
	 * Information dialog with only an OK button; it changes no state.
	 */
	private static void showPdfNotRecognized(Context context) {
		new AlertDialog.Builder(context)
    	.setIcon(AppUtils.getTintedIcon(context, R.drawable.ic_delete_gray))
    	.setTitle(R.string.menu_import_pdf)
    	.setMessage(R.string.msg_pdf_not_recognized)
    	.setPositiveButton(android.R.string.ok, null)
    	.show();
	}

	/**
	 * Uses fileResult, set in onActivityResult. It returns true when the type check with code 8
	 * matches and the PDF import has run, so the base handling is skipped.
	 */
	private boolean handlePdf() {
		if (fileResult.isFileType(mActivity, 8)) {
			importPdfFile(mActivity, fileResult);
			return true;
		}
		return false;
	}

	/**
	 * Imports a picked PDF of either kind, with the layout choosing between S-4 and S-21. Unlike
	 * importS21(Activity, StorageFile), a failed openReader shows a file-not-found dialog here.
	 */
	public static void importPdfFile(Activity activity, StorageFile file) {
		PdfFormFiller getFile = new PdfFormFiller(activity);
		try {
			if (!getFile.openReader(file)) {
		    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    	builder.setIcon(AppUtils.getTintedIcon(activity, R.drawable.ic_action_help));
		    	builder.setTitle(R.string.menu_import_pdf)
		    	.setMessage(R.string.msg_file_not_found)
		    	.setPositiveButton(android.R.string.ok, null)
		    	.show();
		    	return;
			}
			if (!getFile.hasFields()) {
				showPdfNotRecognized(activity);
				return;
			}
			ReportLayout layout = new ReportLayout(activity, getFile);
			if (layout.isS4Report()) {
				// For an S-4 the layout is built again; reportType 5 is rejected, and any other
				// type goes to importS4PDF with that new layout.
				ReportLayout s4Layout = new ReportLayout(activity, getFile);
				if (s4Layout.reportType == 5) {
					showPdfNotRecognized(activity);
					return;
				}
				importS4PDF(activity, getFile, s4Layout);
			} else {
				importS21(activity, getFile, layout);
			}
		} catch (Exception ex) {
			MessageUtils.showActivityError(ex, activity);
		} finally {
			getFile.closeStreams();
		}
	}

	/**
	 * The publisher chooser shown from another thread (preferences.BackgroundTask kind 0).
	 */
	public static void openDialogPublisherSafely(Activity activity, String fullName,
			List<AttendanceFilter> items, DialogInterface.OnClickListener listener) {
		showPublisherDialogSafely(activity, fullName, items, listener);
	}

	/**
	 * Errors raised while building the dialog are shown as an activity error instead of being
	 * thrown to the caller.
	 */
	private static void showPublisherDialogSafely(Activity activity, 
			String fullName, List<AttendanceFilter> items, DialogInterface.OnClickListener listener) {
		try {
			openDialogPublisher(activity, fullName, items, listener);
		} catch (Exception ex) {
			MessageUtils.showActivityError(ex, activity);
		}
	}

	/**
	 * Builds the chooser from publishers matching fullName, each with a contact photo when
	 * thumbnailUri is set and READ_CONTACTS is granted. The search (FIND_ID) and add (-1) entries
	 * are appended after them, so the list has entries even with no match. The listener gets the
	 * tapped entry through the dialog's list view.
	 */
	private static void choosePublisher(final Activity activity, final String fullName, final DialogInterface.OnClickListener listener) {
		AttendanceDatabase database = new AttendanceDatabase(activity, true);
		Cursor cursor = null;
		try {
			database.openDatabase();
			cursor = database.searchPublishers(fullName);
			ArrayList<AttendanceFilter> result = new ArrayList<>();
			if ((cursor != null) && cursor.moveToFirst()) {
				final int _Id = cursor.getColumnIndex("_id");
				final int FullName = cursor.getColumnIndex("FullName");
				final int thumbnailUri = cursor.getColumnIndex("thumbnailUri");
				Boolean hasContact = null;
				do {
					AttendanceFilter row = new AttendanceFilter(
							(int) cursor.getLong(_Id), cursor.getString(FullName)
							);
					row.iconRes = R.drawable.contact_unknown;
					if (!cursor.isNull(thumbnailUri)) {
						// The permission check runs at most once per call, on the first row that
						// has a thumbnail.
						if (hasContact == null) hasContact = AppUtils.hasPermission(activity, Manifest.permission.READ_CONTACTS);
						if (hasContact)
							row.iconBitmap = ButtonContact.makeCircularBitmap(activity, Uri.parse(cursor.getString(thumbnailUri)));
					}
					result.add(row);
				} while (cursor.moveToNext());
			}
			result.add(new AttendanceFilter(FIND_ID, R.drawable.search_icon, activity.getString(android.R.string.search_go)));
			result.add(new AttendanceFilter(-1, R.drawable.add_publisher, activity.getString(R.string.menu_add_publisher)));
			// Looper.isCurrentThread exists only from API 23, so on older versions the dialog
			// opens on the calling thread. From another thread the list is posted to the main
			// looper and shown after the finally below has closed the cursor; the list holds plain
			// objects, so it no longer needs the cursor.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.getMainLooper().isCurrentThread()) {
				openDialogPublisher(activity, fullName, result, listener);
			} else {
				new Handler(activity.getMainLooper()).post(() -> showPublisherDialogSafely(activity, fullName, result, listener));
			}
		} catch (Exception ex) {
			MessageUtils.showActivityError(ex, activity);
		} finally {
			if (cursor != null) cursor.close();
			database.flushAndClose();
		}
	}

	/**
	 * Non-cancellable chooser. Cancel finishes the activity only when it implements
	 * CallbacksRefresh, and the staged rows stay in reports_temp.
	 */
	private static void openDialogPublisher(final Activity activity, 
			String fullName, List<AttendanceFilter> items, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(activity)
		.setTitle(fullName)
		.setIcon(AppUtils.getTintedIcon(activity, R.drawable.report_icon))
		.setAdapter(new FileListAdapter(activity, items), listener)
		.setCancelable(false)
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {							
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (activity instanceof CallbacksRefresh)
					activity.finish();
			}
		})
		.show();
	}

	/**
	 * Copies every staged row into reports, replacing any existing report for the same publisher,
	 * year and month.
	 */
	public static void applyTemporaryService(Activity activity, long idPublisher) {
		updateTemporaryService(activity, idPublisher);
	}

	private static void updateTemporaryService(Activity activity, long idPublisher) {
		AttendanceDatabase db = new AttendanceDatabase(activity, false);
		try {
			db.openDatabase();
			String sql;
			// The delete removes reports rows that match a staged row on Year, Month and
			// idPublisher, so the plain INSERT below leaves one report per month. The order
			// matters: inserting first would let this delete also remove the new rows.
			sql = " DELETE FROM reports WHERE _id IN ( SELECT reports._id FROM reports"
					+ " INNER JOIN reports_temp ON reports.Year=reports_temp.Year"
					+ " AND reports.Month=reports_temp.Month"
					+ " AND reports.idPublisher=reports_temp.idPublisher)";
			db.execRawSql(sql);
			sql = " INSERT INTO reports(idPublisher,Month,Year,Hours,Minutes,Placements,Video,ReturnVisits,"
					+ "BibleStudies,BibleStudies2,Miles,PioneerReport,HoursLDC,AANotes,TSHours,TSNotes,"
					+ "ConstructionServant,OtherCongregation,Notes)"
					+ " SELECT idPublisher,Month,Year,Hours,Minutes,Placements,Video,ReturnVisits,"
					+ "BibleStudies,BibleStudies2,Miles,PioneerReport,HoursLDC,AANotes,TSHours,TSNotes,"
					+ "ConstructionServant,OtherCongregation,Notes FROM reports_temp";
			// Only when the insert succeeds are the irregular counts updated and reports_temp
			// emptied; a failure in updateIrregularCount is reported but does not stop the
			// clearing. When the insert fails, the staged rows are kept and a message is shown.
			if (db.execRawSql(sql)) {
				try {
					AttendanceDatabase.updateIrregularCount(db.database, idPublisher, false, activity);
				} catch (Exception ex) {
					MessageUtils.handleException(ex, db.context);
				}
				db.deleteRows("reports_temp", "", new String[0]);	
				MessageUtils.showShortToastRes(activity, R.string.msg_data_saved);
			} else MessageUtils.showToast(activity,
					StringUtils.combineResources(activity, R.string.msg_updated_data, R.string.msg_sync_empty), Toast.LENGTH_SHORT);
			// In both cases an activity implementing CallbacksRefresh is asked to refresh.
			if (activity instanceof CallbacksRefresh)
				((CallbacksRefresh) activity).onRefresh();
		} catch (Exception ex) {
			MessageUtils.showActivityError(ex, activity);
		} finally {
			db.flushAndClose();
		}
	}

	/**
	 * Empties reports_temp without copying anything, then refreshes an activity that implements
	 * CallbacksRefresh.
	 */
	public static void discardTemporaryReports(Activity activity) {
		deleteTemporaryReports(activity);
	}

	private static void deleteTemporaryReports(Activity activity) {
		AttendanceDatabase db = new AttendanceDatabase(activity, false);
		try {
			db.openDatabase();
			db.deleteRows("reports_temp", "", new String[0]);	
			MessageUtils.showShortToastRes(activity, R.string.msg_sync_empty);
			if (activity instanceof CallbacksRefresh)
				((CallbacksRefresh) activity).onRefresh();
		} catch (Exception ex) {
			MessageUtils.showActivityError(ex, activity);
		} finally {
			db.flushAndClose();
		}
	}

	/**
	 * Result path for the S-21 publisher screens: a null intent does nothing, and an intent with
	 * no "_id" extra gives 0.
	 */
	public static void importServiceS21(Activity activity, Intent data) {
		if (data == null) return;
		long idPublisher = data.getLongExtra("_id", 0);
		importServiceS21(activity, idPublisher);
	}

	/**
	 * Asks whether the report belongs to the congregation. Both answers lead to the same update
	 * and differ only in the OtherCongregation flag: 1 for the positive button, 0 for No.
	 */
	private static void importServiceS21(final Activity activity, final long idPublisher) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.report_month)
		.setIcon(AppUtils.getTintedIcon(activity, R.drawable.ic_delete_gray))
		.setMessage(R.string.msg_congregation)
		.setCancelable(false)
		.setPositiveButton(R.string.report_congregation, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setServiceS21Congregation(activity, idPublisher, true);
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setServiceS21Congregation(activity, idPublisher, false);
			}
		})
		.show();
	}

	public static void setServiceS21Congregation(Activity activity, long idPublisher, boolean isCongregation) {
		importServiceS21(activity, idPublisher, isCongregation);
	}

	/**
	 * Stamps every reports_temp row, since the where clause is empty, with the chosen publisher
	 * and the OtherCongregation flag. Listeners are notified when at least one row changed, and
	 * the staged-report dialog then opens for the user to confirm.
	 */
	private static void importServiceS21(Activity activity, long idPublisher, boolean isCongregation) {
		try {
			AttendanceDatabase db = new AttendanceDatabase(activity, false);
			try {
				db.openDatabase();
				ContentValues row = new ContentValues();
				row.put("idPublisher", Long.valueOf(idPublisher));
				row.put("OtherCongregation", Integer.valueOf(isCongregation ? 1 : 0));
				String[] param = new String[0];
				if (db.database.update("reports_temp", row, "", param) > 0)
					db.notifyChanged();
				importServiceS21Dialog(activity);
			} finally {
				db.flushAndClose();
			}
		} catch (Exception ex) {
			MessageUtils.showActivityError(ex, activity);
		}
	}

	/**
	 * Reads an S-21 card. Personal fields go into args for a possible new publisher, and each
	 * filled month goes into reports_temp, which is emptied first so only this card's rows are
	 * staged. The publisher chooser then leads to search, to a new publisher prefilled from args,
	 * or to the congregation question.
	 */
	private static void importS21(final Activity activity, PdfFormFiller reader, ReportLayout layout) {
		String trimmedName = "";
		AttendanceDatabase db = new AttendanceDatabase(activity, true);
		try {
			db.openDatabase();
			db.deleteRows("reports_temp", "", new String[0]);	
	        int sexMF;
	        // Gender has two layouts. With no first field name, the second field's appearance
	        // states are read: a value equal to state 2 gives 1, state 4 gives 0, and anything
	        // else, or five states or fewer, gives -1. With two checkbox fields, the second gives
	        // 1, the first overrides it with 0, and neither gives -1.
	        if (StringUtils.isEmpty(layout.getSexOneField())) {
	        	// a single radio field holds the choice
	        	String[] states = reader.acroFields.getAppearanceStates(layout.getSexTwoField());
	        	if (states != null && states.length > 4) {
	        		String value = reader.acroFields.getField(layout.getSexTwoField());
	        		if (StringUtils.equalsText(value, states[2])) sexMF = 1;
	        		else if (StringUtils.equalsText(value, states[4])) sexMF = 0;
	        		else sexMF = -1;
	        	} else sexMF = -1;
	        } else {
	        	sexMF = reader.isFieldSet(layout.getSexTwoField()) ? 1 : -1;
	        	if (reader.isFieldSet(layout.getSexOneField())) sexMF = 0;
	        }
	        final String fullName = reader.acroFields.getField(layout.getNameField());
	        DateValue birthDate = new DateValue(activity, reader.acroFields.getField(layout.getBirthField()));
	        DateValue baptDate = new DateValue(activity, reader.acroFields.getField(layout.getBaptismField()));
	        boolean anointed = reader.isFieldSet(layout.getAnointedField());
	        boolean elder = reader.isFieldSet(layout.getElderField());
	        boolean servant = reader.isFieldSet(layout.getServantField());
	        int pioneerSpecial;
	        // The pioneer field gives 2. The two extra fields, giving 3 and 4, are only checked by
	        // name when EnumCodes.ordinal(layout.reportType) is 10.
	        if (reader.isFieldSet(layout.getPioneerField())) pioneerSpecial = 2;
	        else if (reader.isFieldSet(EnumCodes.ordinal(layout.reportType) != 10 
	        		? "" : layout.context.getString(R.string.pdf_pioneer3))) pioneerSpecial = 3; else
	        if (reader.isFieldSet(EnumCodes.ordinal(layout.reportType) != 10 
	        		? "" : layout.context.getString(R.string.pdf_pioneer_ldc))) pioneerSpecial = 4;
	        else pioneerSpecial = 0;
			final Bundle args;
			args = new Bundle();
			// A null name counts as empty, which splits into one empty token, so the one-token
			// branch runs.
			if (fullName != null) trimmedName = fullName.trim();
	    	String name[] = trimmedName.split(" ");
	    	String lastName, middleName, firstName;
	    	// One token fills one name, two tokens fill two, and three or more give the first
	    	// token, the joined middle tokens and the last token. With last name first, "A B C D"
	    	// gives last "A", middle "B C", first "D"; otherwise first "A", middle "B C", last
	    	// "D". A double space yields an empty token, so "A  B" is three tokens with an empty
	    	// middle.
	    	if (BaseDatabase.isLastNameFirst(activity)) {
	        	switch (name.length) {
	        	case 1:
	        		lastName = name[0];
	        		firstName = null;
	        		middleName = null;
	        		break;
	        	case 2:
	        		lastName = name[0];
	        		firstName = name[1];
	        		middleName = null;
	        		break;
	        	default:
	        		StringBuilder firstNames = new StringBuilder();
	        		for(int i = 0; i <= 0; ++i) {
	        			firstNames.append(name[i]).append(" ");
	        		}
		        	lastName = firstNames.toString().trim();
	        		StringBuilder middleNames = new StringBuilder();
	        		for(int i = 1; i <= name.length - 2; ++i) {
	        			middleNames.append(name[i]).append(" ");
	        		}
		        	middleName = middleNames.toString().trim();
	        		StringBuilder lastNames = new StringBuilder();
	        		for(int i = name.length - 1; i <= name.length - 1; ++i) {
	        			lastNames.append(name[i]).append(" ");
	        		}
		        	firstName = lastNames.toString().trim();
	        	}
	    	} else {
	        	switch (name.length) {
	        	case 1:
	        		lastName = null;
	        		firstName = name[0];
	        		middleName = null;
	        		break;
	        	case 2:
	        		lastName = name[1];
	        		firstName = name[0];
	        		middleName = null;
	        		break;
	        	default:
	        		StringBuilder firstNames = new StringBuilder();
	        		for(int i = 0; i <= 0; ++i) {
	        			firstNames.append(name[i]).append(" ");
	        		}
		        	firstName = firstNames.toString().trim();
	        		StringBuilder middleNames = new StringBuilder();
	        		for(int i = 1; i <= name.length - 2; ++i) {
	        			middleNames.append(name[i]).append(" ");
	        		}
		        	middleName = middleNames.toString().trim();
	        		StringBuilder lastNames = new StringBuilder();
	        		for(int i = name.length - 1; i <= name.length - 1; ++i) {
	        			lastNames.append(name[i]).append(" ");
	        		}
		        	lastName = lastNames.toString().trim();
	        	}
	    	}
	    	args.putString("FirstName", firstName);
	    	args.putString("MiddleName", middleName);
	    	args.putString("LastName", lastName);
			// These keys are the extras handed to PublisherSaveActivity when the user chooses to
			// add a new publisher.
			args.putInt("SexMF", sexMF);
			birthDate.putToBundle("Birth", args);
			baptDate.putToBundle("Bapt", args);
			args.putInt("Anointed", anointed ? 1 : 0);
			args.putInt("Elder", elder ? 1 : 0);
			args.putInt("Servant", servant ? 1 : 0);
			args.putInt("Pioneer", pioneerSpecial);
			// position is raised before each read, so pages count from 1. The loop ends at the
			// first page whose date field is empty, or once position reaches layout.total.
			layout.position = 0;
			while (true) {
				++layout.position;
				String b = reader.acroFields.getField(layout.getDateKey());
				if (StringUtils.isEmpty(b)) break;
				int y;
				// The year comes from the date field: an all-digit text is used whole; otherwise
				// characters 5 to 8 if numeric, else the first four; otherwise today's service
				// year plus one. Two-digit years get 2000 added, so "24" becomes 2024 and the
				// page's months start at month index 8 of 2023.
				if (StringUtils.isNumeric(b)) y = AppUtils.parseIntSafe(0, b);
				else if (b.length() >= 9 && StringUtils.isNumeric(b.substring(5, 9))) y = AppUtils.parseIntSafe(0, b.substring(5, 9));
				else if (b.length() >= 4 && StringUtils.isNumeric(b.substring(0, 4))) y = AppUtils.parseIntSafe(0, b.substring(0, 4));
				else y = StringUtils.today().getServiceYear() + 1;
				if (y < 100) y += 2000;
				// each page covers one service year, from September on
				int serviceYear = y - 1;
				DateValue d = new DateValue(serviceYear, 8, 1);
				// One pass per month while d.getServiceYear() still equals y - 1; d.month picks
				// that month's form fields.
				do {
					int month = d.month;
					String hoursText = reader.acroFields.getField(layout.getHoursField(month));
					boolean hasHours = !StringUtils.isEmpty(hoursText);
					int hours = 0;
					int minutes2 = 0;
					if (hasHours) {
						// fractions of an hour (.25, .5, .75) become minutes
						String a = hoursText.toLowerCase().replace(",", "h").replace(".", "h");
						// Commas and dots were turned into "h", so "7.50" gives 7 h 30 min and
						// "7h25" gives 7 h 15 min. Other minute values pass through unchanged, as
						// in "7h10" giving 10 minutes, and text with no separator is parsed as
						// whole hours.
						String[] parts = a.split("h");
						if (parts.length > 1) {
							hours = AppUtils.parseIntSafe(0, parts[0]);
							minutes2 = AppUtils.parseIntSafe(0, parts[1]);
							if (minutes2 == 25) minutes2 = 15;
							else if (minutes2 == 50) minutes2 = 30;
							else if (minutes2 == 75) minutes2 = 45;
						} else hours = AppUtils.parseIntSafe(0, a);
					}
					String value = reader.acroFields.getField(layout.getNotesField(month));
					int reportType = layout.reportType;
					// A month is staged when it has hours or notes, or, for reportType 11, when
					// its regular field is set or the month lies before today.
					if (hasHours || !StringUtils.isEmpty(value) || (reportType == 11 
							&& (reader.isFieldSet(layout.getRegularField(month)) || StringUtils.today().isAfter(d)))) {
						ContentValues row = new ContentValues();
	    				row.put("Year", Integer.valueOf(d.year));
	    				row.put("Month", Integer.valueOf(d.month));
	    				// For reportType 11 the pioneer value is chosen in order: auxiliary field
	    				// set gives 1; with hours, a pioneerSpecial of 2, 3 or 4 is copied;
	    				// without hours, 0 if the regular field is set, else -1; hours with
	    				// pioneerSpecial 0 give 2. Notes are stored as read, without the
	    				// loadArguments scan.
	    				if (reportType == 11) {
	    					int pioneerReport;
	    					if (reader.isFieldSet(layout.getAuxiliaryField(month))) pioneerReport = 1;
	    					else if (pioneerSpecial == 2 && hasHours) pioneerReport = 2;
	    					else if (pioneerSpecial == 3 && hasHours) pioneerReport = 3;
	    					else if (pioneerSpecial == 4 && hasHours) pioneerReport = 4;
	    					else if (!hasHours) pioneerReport = reader.isFieldSet(layout.getRegularField(month)) ? 0 : -1;
	    					else pioneerReport = 2;
	    					row.put("Hours", Integer.valueOf(hours));
	    					row.put("Minutes", Integer.valueOf(minutes2));
	    					row.put("PioneerReport", Integer.valueOf(pioneerReport));
	    					row.put("Notes", value);
	    				} else {
	    					// Other layouts: pioneerSpecial 2 gives 2; hours at or above
	    					// SecretaryUtils.getYearlyQuota(d) give 1; no hours and no minutes
	    					// give -1; otherwise 0. loadArguments can still turn this into 1 from
	    					// the notes. Count fields 0, 1 and 3 supply placements, video and
	    					// return visits.
	    					loadArguments(activity, row, 
	    							pioneerSpecial == 2 ? 2 
	    							: hours >= SecretaryUtils.getYearlyQuota(d) ? 1 
	    							: (hours == 0 && minutes2 == 0) ? -1 : 0, value);
	    					row.put("Placements", Integer.valueOf(AppUtils.parseIntSafe(0, reader.acroFields.getField(layout.getCountField(month, 0)))));
	    					row.put("Video", Integer.valueOf(AppUtils.parseIntSafe(0, reader.acroFields.getField(layout.getCountField(month, 1)))));
	    					row.put("ReturnVisits", Integer.valueOf(AppUtils.parseIntSafe(0, reader.acroFields.getField(layout.getCountField(month, 3)))));
	    					row.put("Hours", Integer.valueOf(hours));
	    					row.put("Minutes", Integer.valueOf(minutes2));
	    				}
	    				// Each staged row gets bible studies and OtherCongregation 0;
	    				// importServiceS21(activity, id, flag) later sets the congregation flag on
	    				// every row.
	    				row.put("BibleStudies", Integer.valueOf(AppUtils.parseIntSafe(0, reader.acroFields.getField(layout.getBibleStudyField(month)))));
						row.put("OtherCongregation", Integer.valueOf(0));
						db.insertRow(row, "reports_temp");
					}
					d.addMonths(1);
				} while (d.getServiceYear() == serviceYear);
				if (layout.position >= layout.total) break;
			}
			// choosePublisher opens its own database connection while this method's connection is
			// still open.
			choosePublisher(activity, fullName, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The tapped entry's id is read from the list view. FIND_ID opens the
					// publisher list for selection with RESULT_S21_PUBLISHER_FIND, -1 opens the
					// new-publisher screen prefilled from args, and any other id is an existing
					// publisher.
					int id = ((AttendanceFilter) ((AlertDialog) dialog).getListView().getItemAtPosition(which)).id;
					Intent intent;
					switch (id) {
					case FIND_ID:
						intent = new Intent(activity, PublisherListActivity.class);
						intent.putExtra("ForSelection", true);
						activity.startActivityForResult(intent, RESULT_S21_PUBLISHER_FIND);
						break;
					case -1:
						intent = new Intent(activity, PublisherSaveActivity.class);
						intent.putExtras(args);
						activity.startActivityForResult(intent, RESULT_S21_PUBLISHER_NEW);
						break;
					default:
						openServiceS21(activity, id);
						break;
					}
				}
			});
		} catch (Exception ex) {
			MessageUtils.showActivityError(ex, activity);
		} finally {
			db.flushAndClose();
		}
	}

	// A mention of auxiliary pioneering in the notes marks the report as such and is taken out of the notes.
	private static void loadArguments(Context context, ContentValues values, int pioneerReport, String notes) {
		// result starts at 1, so a match keeps 1; with no match, or with empty notes, the caller's
		// pioneerReport is stored. Notes are written only when they are non-empty.
		String cleaned = notes;
		int result = 1;
		if (!StringUtils.isEmpty(notes)) {
			String[] words = {context.getString(R.string.pioneer_auxiliary), context.getString(R.string.auxiliary),
					context.getString(R.string.pioneer_short) + " " + context.getString(R.string.auxiliary),
					context.getString(R.string.auxiliary) + " " + context.getString(R.string.pioneer_short),
					context.getString(R.string.pioneer_short) + context.getString(R.string.auxiliary),
					context.getString(R.string.auxiliary) + context.getString(R.string.pioneer_short)};
			// Words are tried in order, and for each word the separators in order; the first token
			// found is removed wherever it occurs. Since "" is the fourth separator, any
			// occurrence of a word matches there before "; ", ", " and the rest are tried. With W
			// standing for a word, "W;\nmoved" becomes "moved" and "W, moved" becomes ", moved".
			String[] separators = {";\n", ",\n", "\n", "", "; ", ", ", ";", ",", " ", "."};
			boolean found = false;
			search:
			for (String word : words) {
				for (String separator : separators) {
					String token = word + separator;
					if (notes.contains(token)) {
						cleaned = notes.replace(token, "");
						found = true;
						break search;
					}
				}
			}
			if (!found) result = pioneerReport;
			values.put("Notes", cleaned);
		} else {
			result = pioneerReport;
		}
		values.put("PioneerReport", Integer.valueOf(result));
	}

	/**
	 * S-4 PDF entry point, like importS21(Activity, StorageFile) except that it rejects layouts
	 * with reportType 5 instead of layouts that are not S-4.
	 */
	private static void importS4PDF(Activity activity, StorageFile file) {
		PdfFormFiller getFile = new PdfFormFiller(activity);
		try {
			if (!getFile.openReader(file)) return;
			if (!getFile.hasFields()) {
				showPdfNotRecognized(activity);
				return;
			}
			ReportLayout layout = new ReportLayout(activity, getFile);
			if (layout.reportType == 5) {
				showPdfNotRecognized(activity);
				return;
			}
			importS4PDF(activity, getFile, layout);
		} catch (Exception ex) {
			MessageUtils.showActivityError(ex, activity);
		} finally {
			getFile.closeStreams();
		}
	}

	/**
	 * Reads one month's S-4 values from the form fields and passes them to importS4 with the
	 * month-year text still unparsed.
	 */
	private static void importS4PDF(Activity activity, PdfFormFiller reader, ReportLayout layout) {
		try {
			// Field names are picked from the EnumCodes.ordinal value. Any value other than 1, 2, 3 and 10
			// uses the publisher field names.
			int reportType = layout.reportType;
			int formType = EnumCodes.ordinal(reportType);
			Context context = layout.context;
			String fullName = reader.acroFields.getField(
					formType == 2 ? context.getString(R.string.pdf_pioneer_name)
					: formType == 3 ? context.getString(R.string.pdf_pioneer_ms_name)
					: formType == 10 ? context.getString(R.string.pdf_hybrid_name)
					: context.getString(R.string.pdf_publisher_name));
			String monthYear = reader.acroFields.getField(
					formType == 2 ? context.getString(R.string.pdf_pioneer_month)
					: formType == 3 ? context.getString(R.string.pdf_pioneer_ms_month)
					: formType == 10 ? context.getString(R.string.pdf_hybrid_month)
					: context.getString(R.string.pdf_publisher_month));
			int studies = AppUtils.parseIntSafe(0, reader.acroFields.getField(
					formType == 1 ? context.getString(R.string.pdf_classic_studies)
					: formType == 2 ? context.getString(R.string.pdf_pioneer_studies)
					: formType == 3 ? context.getString(R.string.pdf_pioneer_ms_studies)
					: formType == 10 ? context.getString(R.string.pdf_hybrid_studies)
					: context.getString(R.string.pdf_publisher_studies)));
			TimeSpan time = new TimeSpan(activity, reader.acroFields.getField(
					formType == 1 ? context.getString(R.string.pdf_classic_hours)
					: formType == 2 ? context.getString(R.string.pdf_pioneer_hours)
					: formType == 3 ? context.getString(R.string.pdf_pioneer_ms_hours)
					: formType == 10 ? context.getString(R.string.pdf_hybrid_hours)
					: context.getString(R.string.pdf_publisher_hours)));
			int status;
			int placements;
			int videos;
			int returnVisits = 0;
			// Layout 11 has no placement or video fields. Its status is -1 only when the
			// participated field is unnamed or has no appearance states and the time is zero,
			// otherwise 0; other layouts always give status 0.
			if (reportType == 11) {
				String participated = context.getString(R.string.pdf_hybrid_participated);
				String[] states;
				if ((StringUtils.isEmpty(participated) || (states = reader.acroFields.getAppearanceStates(participated)) == null
						|| states.length <= 0) && time.isZero()) {
					status = -1;
				} else {
					status = 0;
				}
				placements = 0;
				videos = 0;
			} else {
				placements = AppUtils.parseIntSafe(0, reader.acroFields.getField(
						formType == 1 ? context.getString(R.string.pdf_classic_placements)
						: formType == 2 ? context.getString(R.string.pdf_pioneer_placements)
						: formType == 3 ? context.getString(R.string.pdf_pioneer_ms_placements)
						: context.getString(R.string.pdf_publisher_placements)));
				videos = AppUtils.parseIntSafe(0, reader.acroFields.getField(
						formType == 1 ? context.getString(R.string.pdf_classic_video)
						: formType == 2 ? context.getString(R.string.pdf_pioneer_video)
						: formType == 3 ? context.getString(R.string.pdf_pioneer_ms_video)
						: context.getString(R.string.pdf_publisher_video)));
				returnVisits = AppUtils.parseIntSafe(0, reader.acroFields.getField(
						formType == 1 ? context.getString(R.string.pdf_classic_return_visits)
						: formType == 2 ? context.getString(R.string.pdf_pioneer_return_visits)
						: formType == 3 ? context.getString(R.string.pdf_pioneer_ms_return_visits)
						: context.getString(R.string.pdf_publisher_return_visits)));
				status = 0;
			}
			String notes = reader.acroFields.getField(
					formType == 1 ? context.getString(R.string.pdf_classic_notes)
					: formType == 2 ? context.getString(R.string.pdf_pioneer_notes)
					: formType == 3 ? context.getString(R.string.pdf_pioneer_ms_notes)
					: formType == 10 ? context.getString(R.string.pdf_hybrid_notes)
					: context.getString(R.string.pdf_publisher_notes));
			importS4(activity, fullName, monthYear, status, placements, videos, time, returnVisits, studies, notes);
		} catch (Exception ex) {
			MessageUtils.showActivityError(ex, activity);
		} 
	}

	/**
	 * Turns the month-year text into numbers, defaulting to the month before today. The last
	 * space-separated token is the year when numeric, and a non-numeric first token matched in
	 * reportMonthUI gives its index as the month. "2024" alone gives year 2024 with last month; a
	 * numeric first token is never used as the month.
	 */
	private static void importS4(Activity activity, String fullName, String monthYear, 
			int status, 
			int placements, int videos, TimeSpan time,
			int returnVisits, int studies, String remarks) {
		DateValue today = StringUtils.today();
		today.addMonths(-1);
		int year = today.year;
		int month = today.month;
        String name[] = monthYear.split(" ");
        String fName = name[0], mName = name[name.length - 1];
        int y = StringUtils.isNumeric(mName) ? AppUtils.parseIntSafe(0, mName) : year;
        if (!StringUtils.isNumeric(fName)) {
        	String[] months = activity.getResources().getStringArray(R.array.reportMonthUI);
	        for (int i = 0; i < months.length; i++) 
		        if (StringUtils.equalsText(months[i], fName))
		        	{
		           		importS4(activity, fullName, -1L, y, i, status, placements, videos, time, returnVisits, studies, 0, 0, 0, remarks);
		           		return;
		        	}
        }
    	importS4(activity, fullName, -1L, y, month, status, placements, videos, time, returnVisits, studies, 0, 0, 0, remarks);
	}

	/**
	 * Reads one S-4 from fixed cells of the chosen worksheet: rows 3 and 4 of column 1 for name
	 * and month-year, row 8 of column 2 for the time, and row 13 of column 0 for remarks. Progress
	 * advances three times and one import is counted.
	 */
	private static void importS4XLSX(Activity activity, StorageFile file, int index, ImportPreferenceBase.ProgressImport progress) {
		try {
			final Workbook book = new Workbook();
			if (!file.readWorkbook(activity, book)) return;
			Worksheet sheet = book.getWorksheet(index);
			progress.Performstep();
			String fullName = sheet.getOrCreateRow(3).getString(1);
			String monthYear = sheet.getOrCreateRow(4).getString(1);
			TimeSpan total = new TimeSpan(activity, sheet.getOrCreateRow(8).getString(2));
			int placements = 0, videos = 0, studies = 0, rvs = 0, status = 0;
			// The text in row 14, column 0 picks the layout. When it equals that label, status
			// comes from row 6, column 0 (empty with zero time gives -1) and studies from row 7.
			// Otherwise rows 6, 7, 9 and 10 of column 2 give placements, videos, return visits and
			// studies.
			if (sheet.getOrCreateRow(14).getString(0).equals("S-4 11/23")) {
				status = (StringUtils.isEmpty(sheet.getOrCreateRow(6).getString(0)) && total.isZero()) ? -1 : 0;
				studies = sheet.getOrCreateRow(7).getIntOrDefault(2, 0);
			} else {
				placements = sheet.getOrCreateRow(6).getIntOrDefault(2, 0);
				videos = sheet.getOrCreateRow(7).getIntOrDefault(2, 0);
				rvs = sheet.getOrCreateRow(9).getIntOrDefault(2, 0);
				studies = sheet.getOrCreateRow(10).getIntOrDefault(2, 0);
			}
			String remarks = sheet.getOrCreateRow(13).getString(0);
			progress.Performstep();
			importS4(activity, fullName, monthYear, 
					status, 
					placements, videos, total, 
					rvs, studies, 
					remarks);
			progress.Performstep();
			progress.Imported++;
		} catch (Exception ex) {
			MessageUtils.showActivityError(ex, activity);
		}
	}

	/**
	 * Stages exactly one report in reports_temp, emptied first, with the given idPublisher (the
	 * callers here pass -1), then opens the publisher chooser. status passes through
	 * loadArguments, so an auxiliary mention in the remarks makes it 1 and is removed from the
	 * notes.
	 */
	public static void importS4(final Activity activity, final String fullName, long idPublisher, 
			int year, int month, 
			int status, 
			int placements, int videos, TimeSpan total, 
			int rvs, int studies, 
			int hoursLDC, int tsHours, int miles, 
			String remarks) {
		AttendanceDatabase db = new AttendanceDatabase(activity, true);
		try {
			db.openDatabase();
			db.deleteRows("reports_temp", "", new String[0]);
			ContentValues row = new ContentValues();
			row.put("idPublisher", Long.valueOf(idPublisher));
			row.put("Year", Integer.valueOf(year));
			row.put("Month", Integer.valueOf(month));
			row.put("Hours", Integer.valueOf(total.hours));
			row.put("Minutes", Integer.valueOf(total.minutes));
			row.put("Placements", Integer.valueOf(placements));
			row.put("Video", Integer.valueOf(videos));
			row.put("ReturnVisits", Integer.valueOf(rvs));
			row.put("BibleStudies", Integer.valueOf(studies));
			row.put("HoursLDC", Integer.valueOf(hoursLDC));
			row.put("TSHours", Integer.valueOf(tsHours));
			row.put("Miles", Integer.valueOf(miles));
			loadArguments(activity, row, status, remarks);
			row.put("OtherCongregation", Integer.valueOf(0));
			db.insertRow(row, "reports_temp");
			choosePublisher(activity, fullName, new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int id = ((AttendanceFilter) ((AlertDialog) dialog).getListView().getItemAtPosition(which)).id;
					switch (id) {
					case FIND_ID:
						Intent intent = new Intent(activity, PublisherListActivity.class);
						intent.putExtra("ForSelection", true);
						activity.startActivityForResult(intent, RESULT_S4_PUBLISHER_FIND);
						break;
					case -1:
				    	// Same name splitting as the S-21 import, with a null fullName treated as
				    	// empty; only the three name extras go to the new-publisher screen.
				    	String name[] = (fullName == null ? "" : fullName.trim()).split(" ");
				    	String lastName, middleName, firstName;
				    	if (BaseDatabase.isLastNameFirst(activity)) {
				        	switch (name.length) {
				        	case 1:
				        		lastName = name[0];
				        		firstName = null;
				        		middleName = null;
				        		break;
				        	case 2:
				        		lastName = name[0];
				        		firstName = name[1];
				        		middleName = null;
				        		break;
				        	default:
				        		StringBuilder firstNames = new StringBuilder();
				        		for(int i = 0; i <= 0; ++i) {
				        			firstNames.append(name[i]).append(" ");
				        		}
					        	lastName = firstNames.toString().trim();
				        		StringBuilder middleNames = new StringBuilder();
				        		for(int i = 1; i <= name.length - 2; ++i) {
				        			middleNames.append(name[i]).append(" ");
				        		}
					        	middleName = middleNames.toString().trim();
				        		StringBuilder lastNames = new StringBuilder();
				        		for(int i = name.length - 1; i <= name.length - 1; ++i) {
				        			lastNames.append(name[i]).append(" ");
				        		}
					        	firstName = lastNames.toString().trim();
				        	}
				    	} else {
				        	switch (name.length) {
				        	case 1:
				        		lastName = null;
				        		firstName = name[0];
				        		middleName = null;
				        		break;
				        	case 2:
				        		lastName = name[1];
				        		firstName = name[0];
				        		middleName = null;
				        		break;
				        	default:
				        		StringBuilder firstNames = new StringBuilder();
				        		for(int i = 0; i <= 0; ++i) {
				        			firstNames.append(name[i]).append(" ");
				        		}
					        	firstName = firstNames.toString().trim();
				        		StringBuilder middleNames = new StringBuilder();
				        		for(int i = 1; i <= name.length - 2; ++i) {
				        			middleNames.append(name[i]).append(" ");
				        		}
					        	middleName = middleNames.toString().trim();
				        		StringBuilder lastNames = new StringBuilder();
				        		for(int i = name.length - 1; i <= name.length - 1; ++i) {
				        			lastNames.append(name[i]).append(" ");
				        		}
					        	lastName = lastNames.toString().trim();
				        	}
				    	}
						Bundle args = new Bundle();
				    	args.putString("FirstName", firstName);
				    	args.putString("MiddleName", middleName);
				    	args.putString("LastName", lastName);
						intent = new Intent(activity, PublisherSaveActivity.class);
						intent.putExtras(args);
						activity.startActivityForResult(intent, RESULT_S4_PUBLISHER_NEW);
						break;
					default:
				    	// An existing publisher goes straight to the detail screen; the S-4 path
				    	// asks no congregation question.
				    	runServiceS4Import(activity, id);
						break;
					}
				}
			});
		} catch (Exception ex) {
			MessageUtils.showActivityError(ex, activity);
		} finally {
			db.flushAndClose();
		}
	}

	/**
	 * Result path for the S-4 publisher screens; the chosen id comes in the "_id" extra, and 0
	 * when that extra is absent.
	 */
	public static void importServiceS4(Activity activity, Intent data) {
		if (data == null) return;
		long idPublisher = data.getLongExtra("_id", 0);
		importServiceS4(activity, idPublisher);
	}

	/**
	 * Copies the staged row into a bundle and closes the cursor and database before opening
	 * ServiceDetailSave for the chosen publisher. A failed read leaves bundle null, and then
	 * nothing opens.
	 */
	private static void importServiceS4(Activity activity, long idPublisher) {
		AttendanceDatabase db = new AttendanceDatabase(activity, true);
		Cursor cursor = null;
		Bundle bundle = null;
		try {
			db.openDatabase();
			cursor = db.queryTable("reports_temp", 
					AttendanceDatabase.tableProjection("reports_temp").toStringArray(),
					null, new String[0], null, null);
			bundle = AppUtils.cursorToBundle(cursor, false);
		} catch (Exception ex) {
			MessageUtils.handleException(ex, activity);
		} finally {
			if (cursor != null) cursor.close();
			db.flushAndClose();
		}
		if (bundle != null) {
			// _id is set to -1 and idPublisher is replaced by the chosen id. Before that, the
			// staged idPublisher (idLast) is mapped to the chosen id in the "temp" preferences
			// under "P" + idLast, for example P12 to 40; the -1 staged by importS4 skips this
			// mapping.
			bundle.putLong("_id", -1L);
			long idLast = bundle.getLong("idPublisher");
			if (idLast >= 0)
				activity.getSharedPreferences("temp", Context.MODE_PRIVATE).edit()
				.putLong("P" + String.valueOf(idLast), idPublisher).apply();
			// A PioneerReport of 0 is removed from the bundle instead of being passed on as 0.
			if (bundle.getInt("PioneerReport") == 0)
				bundle.remove("PioneerReport");
			bundle.putLong("idPublisher", idPublisher);
			Intent intent = new Intent(activity, ServiceDetailSave.class);
			intent.putExtras(bundle);
			intent.putExtra("isTemp", true);
			activity.startActivityForResult(intent, 6);
		}
	}

}
