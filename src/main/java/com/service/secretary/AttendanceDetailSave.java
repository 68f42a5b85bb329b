/*
 * Edits one attendance record of a group (date, midweek or weekend meeting, attendance count,
 * optional second count and notes) or creates a new one. onCreate reads the group and any record
 * values from the intent extras; an _ID extra switches to edit mode, and without one the record is
 * new. Saving runs input validation, then a check that no other record of the same group has that
 * date, then a warning when the meeting type does not match the day. Only after these does it
 * insert or update the record and return its ID as the activity result. Leaving compares the
 * inputs with the original extras and asks before discarding changes, while the database is opened
 * lazily by getDatabase and closed in onDestroy.
 */
package com.service.secretary;

import app.attendance.StringUtils;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.service.common.widgets.EditTextDate;
import com.service.secretary.preferences.GeneralPreference;

import app.listener.BaseActivity;

import common.AppUtils;

import app.markup.MarkupWriter;

import java.util.ArrayList;


import app.model.DateValue;

import app.database.BaseDatabase;

import app.database.AttendanceFilter;

import app.action.ExportType;

import app.report.AttendanceDatabase;
import records.DialogActionListener;
import errors.ErrorUtils;

public class AttendanceDetailSave extends BaseActivity {

	/**
	 * Matches the 0 that getMeetingType returns for any selection other than the weekend button.
	 */
	public static final int MEETING_TYPE_MIDWEEK = 0;

	public boolean isNew = false;

	/**
	 * -1 means no stored record; isNew is derived from it, and after a successful insert it holds
	 * the new row ID.
	 */
	public long recordId = -1L;

	/**
	 * Never null once onCreate has run, and serves as the baseline of original values that
	 * confirmExit compares against.
	 */
	public Bundle intentExtras;

	public EditTextDate dateInput;
	public EditText attendanceEdit;
	public EditText attendance2Edit;
	public TextView radioError;
	public RadioGroup meetingTypeGroup;
	public EditText notesEdit;
	/**
	 * Read from preferences in onCreate; shareDetails uses it to decide whether the second count
	 * is shared.
	 */
	public boolean attendance2Enabled;
	public AttendanceFilter group;

	public AttendanceDatabase database; // do not access directly, use getDatabase()!

	/**
	 * Self reference used where the activity is needed as a context for preferences and views.
	 */
	public AttendanceDetailSave activity;

	// region activity events

	/** Called when the activity is first created. */
	@Override public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.applyLanguage(this);

		// set layout and title
		setTitle(R.string.attendance);
		setContentView(R.layout.attendance_edit_dialog);

		this.activity = this;

		// append the factors text to the group header
		int[] groupHeaders = {
			R.id.editGroupText,
		};
		// Headers missing from the layout are skipped by the null check.
		for (int id : groupHeaders) {
			TextView groupText = (TextView) findViewById(id);
			if (groupText != null) {
				StringBuilder stringBuilder = new StringBuilder(groupText.getText().toString());
				stringBuilder.append(getString(R.string.attendance_factors));
				groupText.setText(stringBuilder.toString());
			}
		}
		TextView groupText = ((TextView) findViewById(R.id.headText));
		dateInput = (EditTextDate) findViewById(R.id.labelDate);
		this.attendanceEdit = (EditText) findViewById(R.id.inputAttendance);
		this.attendance2Edit = (EditText) findViewById(R.id.inputAttendance2);
		this.radioError = (TextView) findViewById(R.id.textRadioError);
		this.meetingTypeGroup = (RadioGroup) findViewById(R.id.radioMeetingType);
		this.notesEdit = (EditText) findViewById(R.id.testNotes);
		TextView lblAttendance = ((TextView) findViewById(R.id.labelAttendance));
		TextView lblAttendance2 = ((TextView) findViewById(R.id.labelAttendance2));

		lblAttendance.setText(StringUtils.concatText(this, getString(R.string.label_attendance), " "));

		// get group selection from the intent
		Intent theIntent = getIntent();
		// The group ID is accepted as an int extra, or as a long extra narrowed to int; with
		// neither present it is 0.
		int groupId = theIntent.getIntExtra("idGroup", (int) theIntent.getLongExtra("idGroup", 0));
		String groupName = theIntent.getStringExtra("GroupDesc");
		group = new AttendanceFilter(groupId, groupName);
		// show the group name only if a group is selected
		if (groupId == 0) {
			// A group ID of 0 means no group is selected, so the group header is hidden.
			groupText.setVisibility(View.GONE);
		} else {
			groupText.setText(groupName);
			groupText.setVisibility(View.VISIBLE);
		}

		// get intentExtras
		intentExtras = theIntent.getExtras();
		// An empty bundle replaces missing extras so the later getInt and getString calls fall
		// back to their defaults instead of failing.
		if (intentExtras == null) {
			intentExtras = new Bundle();
		} else {
			// if an ID is present, we're in "edit" mode
			if (intentExtras.containsKey(BaseColumns._ID)) {
				recordId = intentExtras.getLong(BaseColumns._ID);
			}
		}
		// new record if we don't have an ID
		isNew = (recordId == -1);

		// Restored state wins over the extras; only the date and meeting type are restored here.
		if (savedInstanceState != null) {
			// initialize inputs from saved state
			dateInput.setDate(savedInstanceState);
			// A stored value of 1 means weekend, and anything else means midweek, the same coding
			// getMeetingType produces.
			if (savedInstanceState.getInt("Meeting") == 1) {
				meetingTypeGroup.check(R.id.radioWeekend);
			} else {
				meetingTypeGroup.check(R.id.radioMidweek);
			}
		} else if (isNew) {
			// new record: get date, defaulting to today if not set correctly
			DateValue date = new DateValue(intentExtras);
			// A missing or invalid date in the extras falls back to today.
			if (date.isInvalid()) {
				date = StringUtils.today();
			}
			// don't select date field if the date is today's date
			if (date.isSameDay(StringUtils.today())) {
				// For today's date, focus goes straight to the attendance count instead of the
				// date field.
				dateInput.dateValue = StringUtils.today();
				dateInput.updateView();
				// set focus to attendance
				attendanceEdit.requestFocus();
			} else {
				// select date field
				dateInput.setDate(date);
				dateInput.selectDateField();
				dateInput.requestFocus();
			}
			// set weekend/midweek Meeting from day
			if (AttendanceDatabase.isWeekend(dateInput.getDate()) == 1) {
				meetingTypeGroup.check(R.id.radioWeekend);
			} else {
				meetingTypeGroup.check(R.id.radioMidweek);
			}
		} else {
			// existing record: initialize inputs from record
			dateInput.setDate(intentExtras);
			if (intentExtras.getInt("Meeting") == 1) {
				meetingTypeGroup.check(R.id.radioWeekend);
			} else {
				meetingTypeGroup.check(R.id.radioMidweek);
			}
			attendanceEdit.setText(String.valueOf(intentExtras.getInt("Attendance")));
			// -1 marks an absent second count; the field is left empty, which confirmExit reads
			// back as -1, so an unchanged record does not count as edited.
			if (intentExtras.getInt("Attendance2", -1) == -1) {
				attendance2Edit.getText().clear();
			} else {
				attendance2Edit.setText(String.valueOf(intentExtras.getInt("Attendance2")));
			}
			notesEdit.setText(intentExtras.getString("Notes"));
			// The soft keyboard stays hidden when an existing record is opened.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}

		// get 2nd attendance preference - show the field if enabled or filled
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		this.attendance2Enabled = GeneralPreference.getAttendance2Enabled(preferences);
		// The row also shows when the field already holds a value, so a stored second count stays
		// visible after the preference is turned off.
		if (this.attendance2Enabled || ! StringUtils.isEmptyText(attendance2Edit)) {
			((TableRow) activity.findViewById(R.id.rowAttendance2)).setVisibility(View.VISIBLE);
			String title = GeneralPreference.getAttendance2Title(activity);
			lblAttendance2.setText(StringUtils.concatText(activity, title, " "));
		}

		// set listeners
		dateInput.setOnChangedListener(new handlers.DateChangeHandler(this));

		// display error alert if edit failed
		if (intentExtras.getBoolean("Error")) {
			// Shown when the caller passes a true Error extra.
			new AlertDialog.Builder(this)
					.setTitle("Error")
					.setMessage(StringUtils.formatMessage(this, 2131755241, 2131755328))
					.setPositiveButton(android.R.string.ok, null)
					.show();
		}

		if (isNew) {
			getSupportActionBar().setSubtitle(null);
		} else {
			getSupportActionBar().setSubtitle(getResources().getString(R.string.edit_item_label, ""));
		}
	}

	@Override public final void onDestroy() {
		// Clearing the field lets getDatabase open a fresh connection if one is needed later.
		if (database != null) {
			database.flushAndClose();
			database = null;
		}
		super.onDestroy();
	}

	// endregion activity events

	// region state save

	@Override public final void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The date is saved with an empty prefix, the form that
		// dateInput.setDate(savedInstanceState) reads back in onCreate.
		dateInput.dateValue.saveToBundle("", savedInstanceState);
		savedInstanceState.putInt("Meeting", getMeetingType());
	}

	// endregion state save

	// region menu and button events

	@Override public final boolean onOptionsItemSelected(MenuItem item) {
		// If the base class consumes the item, none of the cases below run.
		if (super.onOptionsItemSelected(item)) {
			return true;
		}

		boolean validateResult = false;
		switch (item.getItemId()) {
			case R.id.menuCancel:
				confirmExit();
				return true;
			case R.id.menuSave:
				try {
					// validateResult becomes true only if the attendance is non-empty, the date
					// validates and a meeting type is checked. The uniqueness check then runs
					// before the meeting-type check, so the warning dialog can appear only for a
					// date that is unique.
					boolean attendanceValid = AppUtils.validateNotEmpty(attendanceEdit, this);
					if (dateInput.validate(attendanceValid, true)) {
						// -1 is RadioGroup's value for no checked button.
						if (meetingTypeGroup.getCheckedRadioButtonId() == -1) {
							radioError.setError(getString(R.string.message_required));
						} else {
							radioError.setError(null);
							validateResult = attendanceValid;
						}
					}
					if (!validateResult) {
						ErrorUtils.showErrorToast(AttendanceDetailSave.this);
					} else if (isDateUnique() && checkMeetingTypeWarning()) {
						saveAttendance();
					}
				} catch (Exception ex) {
					ErrorUtils.showActivityError(ex, this);
				}
				return true;
			case R.id.menuDelete:
				// delete confirmation dialog
				String item_desc = dateInput.toString();
				// The dialog only asks for confirmation; the listener created here handles the
				// confirmed action.
				DialogActionListener actionDelete = new DialogActionListener(AttendanceDetailSave.this, 0);
				AppUtils.showMessageDialog(this,
						StringUtils.concatText(AttendanceDetailSave.this, getString(R.string.label_attendance), item_desc),
						getString(R.string.confirm_delete),
						actionDelete);
				return true;
			case R.id.menuShare:
				shareDetails(ExportType.Share);
				return true;
			case R.id.menuEmail:
				shareDetails(ExportType.Send);
				return true;
			default:
				return false;
		}

	}

	@Override public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.attendance_edit_dialog_actions, menu);
		MenuItem menuShare = menu.findItem(R.id.menuShare);
		menuShare.setVisible(true);
		MenuItem menuEmail = menu.findItem(R.id.menuEmail);
		menuEmail.setVisible(true);
		MenuItem menuDelete = menu.findItem(R.id.menuDelete);
		// A new record has nothing stored to delete, so the item is hidden.
		if (isNew) {
			menuDelete.setVisible(false);
		} else {
			menuDelete.setTitle(getString(2131755293, getString(R.string.label_attendance)));
		}
		return true;
	}

	@Override public final boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The back key goes through confirmExit instead of the base handling.
				return confirmExit();
		}
		return super.onKeyDown(keyCode, event);
	}

	// endregion menu and button events

	// region database functions

	public final void saveAttendance() {
		boolean success = false;

		try {
			// An update does not write idGroup, so an edited record keeps its group.
			if (isNew) {
				BaseDatabase db = getDatabase();
				ContentValues values = AttendanceDatabase.getAttendanceValues(
						dateInput.getDate(),
						getMeetingType(),
						AppUtils.getIntValue(attendanceEdit),
						AppUtils.parseIntegerOrNull(attendance2Edit.getText().toString()),
						notesEdit.getText().toString()
				);
				values.put("idGroup", Long.valueOf(group.groupId));
				recordId = db.insertRecord(values, "attendance");
				// insertRecord returns -1 on failure, which leaves success false.
				if (recordId != -1L) {
					success = true;
				}
			} else {
				BaseDatabase db = getDatabase();
				success = db.updateRecord("attendance",
						AttendanceDatabase.getAttendanceValues(
								dateInput.getDate(),
								getMeetingType(),
								AppUtils.getIntValue(attendanceEdit),
								AppUtils.parseIntegerOrNull(attendance2Edit.getText().toString()),
								notesEdit.getText().toString()
						),
						recordId);
			}
		} catch (Exception ex) {
			// After an exception success stays false, so the error toast below is shown as well.
			ErrorUtils.showActivityError(ex, this);
		}

		if (!success) {
			// error saving the record
			ErrorUtils.showErrorToast(AttendanceDetailSave.this);
		} else {
			// set result to indicate success, and pass back the record ID
			Intent intent = new Intent();
			// The caller receives RESULT_OK and the ID of the record that was inserted or updated.
			intent.putExtra(BaseColumns._ID, recordId);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public final boolean isDateUnique() {
		BaseDatabase db = getDatabase();
		StringBuilder selection = new StringBuilder();
		ArrayList<String> selectionArgs = new ArrayList<>();
		// The arguments must follow the order of the placeholders: year, month and day, then the
		// group, then the excluded ID.
		selection.append(BaseDatabase.getDateSelection());
		selection.append(" AND idGroup=?");
		DateValue date = dateInput.getDate();
		BaseDatabase.addArgs(selectionArgs,
				String.valueOf(date.year), String.valueOf(date.month), String.valueOf(date.day));
		selectionArgs.add(String.valueOf(group.groupId));
		// exclude the record being edited
		if (recordId != -1L) {
			// Excluding the edited record stops a record that keeps its own date from counting as
			// a duplicate of itself.
			selection.append(" AND NOT _id=?");
			selectionArgs.add(String.valueOf(recordId));
		}
		// No matching rows means the date is free, and any earlier error on the date field is
		// cleared.
		if (db.countRecords("attendance", selection.toString(), BaseDatabase.toArgs(selectionArgs)) == 0L) {
			dateInput.setError(null);
			return true;
		}
		// Otherwise the date field is marked and focused, and returning false stops the save.
		dateInput.setError(db.context.getString(R.string.message_required));
		dateInput.requestFocus();
		ErrorUtils.showToast(this, getString(2131755548), 0);
		return false;
	}

	// endregion database functions

	// region detail view events

	private void onDateUpdated(Object sender) {
	}

	// endregion detail view events

	// region validation

	public final boolean checkMeetingTypeWarning() {
		DateValue date = dateInput.getDate();
		int dayRef = AttendanceDatabase.isWeekend(date);
		int meetingType = getMeetingType();
		// For example, a date where isWeekend gives 1 combined with the midweek button (type 0) is
		// a mismatch and selects the midweek warning.
		if (dayRef != meetingType) {
			String tagPref;
			int messageRes;
			if (meetingTypeGroup.getCheckedRadioButtonId() == R.id.radioWeekend) {
				// selected weekend for midweek date
				tagPref = "meeting_weekend_warning";
				messageRes = R.string.confirm_meeting_weekend_warning;
			} else {
				// selected midweek for weekend date
				tagPref = "meeting_midweek_warning";
				messageRes = R.string.confirm_meeting_midweek_warning;

			}
			// show warning confirm dialog if not disabled
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			// A true value under this key suppresses the warning; the default of false shows it.
			if (!preferences.getBoolean(tagPref, false)) {
				String message = StringUtils.joinWithSeparator(
						getString(messageRes), "\n", getString(2131755217));
				AppUtils.showConfirmDialog(this, AppUtils.getTintedIcon(this, R.drawable.ic_help),
						2131755574, message,
						preferences, tagPref,
						new DialogActionListener(this, 1));
				// While the dialog is shown, false keeps the caller from saving.
				return false;
			}
		}
		return true;
	}

	public final boolean confirmExit() {
		boolean confirmRequired;
		// Each input is compared with its original extra. For example, an edited record that had
		// Attendance 12 now showing 15 requires confirmation; a new record is compared with the
		// defaults 0 and -1.
		confirmRequired = AppUtils.isDateChanged(dateInput, "", intentExtras);
		confirmRequired = confirmRequired ||
				AppUtils.getIntValue(attendanceEdit) != intentExtras.getInt("Attendance");
		confirmRequired = confirmRequired ||
				(StringUtils.isEmptyText(attendance2Edit) ? -1 : AppUtils.getIntValue(attendance2Edit))
						!= intentExtras.getInt("Attendance2", -1);
		// the meeting type only counts for existing records
		confirmRequired = confirmRequired || (!isNew && getMeetingType() != intentExtras.getInt("Meeting"));
		confirmRequired = confirmRequired || AppUtils.isTextChanged(notesEdit, "Notes", intentExtras);

		if (!confirmRequired) {
			// With nothing changed, the activity finishes as cancelled and the key event counts as
			// handled.
			setResult(RESULT_CANCELED);
			finish();
			return true;
		} else {
			new AlertDialog.Builder(this)
					.setTitle(getTitle())
					.setIcon(AppUtils.getTintedIcon(this, R.drawable.ic_alert_dark))
					.setMessage(R.string.confirm_discard)
					.setPositiveButton(2131755404,
							new DialogActionListener(this, 2))
					.setNegativeButton(2131755323, null)
					.show();
			// A changed record stays open behind the discard dialog.
			return false;
        }
	}

	// endregion validation

	// region helper functions

	public final void shareDetails(ExportType exportType) {
		// The report holds a title, the date, the meeting type, the attendance, the optional
		// second count and the notes, and is then shared or sent according to exportType.
		MarkupWriter writer = new MarkupWriter(this);
		writer.appendResource(R.string.attendance);
		writer.appendResourceItem(R.string.label_date, dateInput.toString());

		String meetingType = getString(
				meetingTypeGroup.getCheckedRadioButtonId() == R.id.radioWeekend
						? R.string.meeting_type_weekend : R.string.meeting_type_midweek);
		writer.appendBullet(meetingType);
		writer.appendResourceItem(R.string.label_attendance, attendanceEdit.getText().toString());
		// Uses the same rule as onCreate, so the second count is shared exactly when its row is
		// visible.
		if (attendance2Enabled || ! StringUtils.isEmptyText(attendance2Edit)) {
			writer.appendLabeledItem(
					GeneralPreference.getAttendance2Title(activity),
					attendance2Edit.getText().toString());
		}
		writer.appendBulletsWithHeading(R.string.property_notes, notesEdit.getText().toString());
		String title = dateInput.toString();
		writer.shareReport(exportType, StringUtils.concatText(this, getString(R.string.label_attendance), title));
	}

	public final int getMeetingType() {
		// Anything but the weekend button, including no selection, gives 0.
		return meetingTypeGroup.getCheckedRadioButtonId() == R.id.radioWeekend
				? 1 : 0;
	}

	public final AttendanceDatabase getDatabase() {
		// The database is opened on first use and reused until onDestroy closes it.
		if (database == null) {
			database = new AttendanceDatabase(this, false);
			database.openDatabase();
		}
		return database;
	}

	// endregion helper functions
}
