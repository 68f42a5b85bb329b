/*
 * Edits three groups of adjustment counters and a note for one period, which is built as a
 * DateValue from the launching intent's extras. On a fresh start the stored row is read through
 * AttendanceDatabase into the arguments bundle, optionally summed with counts passed in by the
 * caller, and pushed into the EditPlacement widgets by restoreValues. After recreation the same
 * fields come back from the saved instance state instead. arguments is the baseline that
 * confirmDiscard compares the widgets against, and save, delete, cancel and back all go through
 * it, the database or a dialog before finishing. The database helper is opened lazily and closed
 * in onDestroy.
 */
package com.service.secretary;

import app.attendance.StringUtils;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import app.listener.BaseActivity;
import common.AppUtils;
import app.compat.SecretaryUtils;
import app.model.DateValue;
import app.report.AttendanceDatabase;
import app.report.DialogClickListener;
import app.report.PlacementClickListener;
import util.GeneralUtils;

public class AdjustmentsDetailSave extends BaseActivity {
	/**
	 * Result set when the user leaves with nothing changed, so the caller sees a plain cancel.
	 */
	private static final int DEFAULT_RESULT = RESULT_CANCELED;
	/**
	 * Opened lazily by getDataHelper and released in onDestroy; null means no connection is open
	 * yet.
	 */
	private AttendanceDatabase dataHelper;
	/**
	 * Baseline loaded from the database plus any merged extras; confirmDiscard compares against
	 * it, and it is carried across recreation under the key arguments.
	 */
	private Bundle arguments;
	/**
	 * The first group uses the bare column names, the second the names plus reportSuffix, the
	 * third the names plus reportSuffixAlt; only the first group has a minutes field.
	 */
	private EditPlacement reportCount;
	private EditPlacement placements;
	private EditPlacement video;
	private EditPlacement hours;
	private EditPlacement minutes;
	private EditPlacement returnVisits;
	private EditPlacement bibleStudies;
	private EditPlacement secondReportCount;
	private EditPlacement secondPlacements;
	private EditPlacement secondVideo;
	private EditPlacement secondHours;
	private EditPlacement secondReturnVisits;
	private EditPlacement secondBibleStudies;
	private EditPlacement thirdReportCount;
	private EditPlacement thirdPlacements;
	private EditPlacement thirdVideo;
	private EditPlacement thirdHours;
	private EditPlacement thirdReturnVisits;
	private EditPlacement thirdBibleStudies;
	private EditText notesField;
	/**
	 * Identifies the period being edited; it is passed to the query, to saveReport and to the
	 * subtitle and delete message.
	 */
	private DateValue request;
	/**
	 * Recomputed by updateHasValues just before saving and returned to the caller as the HasData
	 * extra.
	 */
	private boolean hasValues = true;
	/**
	 * Cleared when no stored row was loaded or when caller data was merged in, which hides the
	 * delete menu item.
	 */
	private boolean showDeleteMenu = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.applyLanguage(this);
		
		this.setTitle(R.string.class_adjustements);
		this.setContentView(R.layout.activity_adjustments_save);
		
		this.reportCount = (EditPlacement)this.findViewById(R.id.fieldReportCount);
		this.placements = (EditPlacement)this.findViewById(R.id.fieldPlacements);
		this.video = (EditPlacement)this.findViewById(R.id.fieldVideo);
		this.hours = (EditPlacement)this.findViewById(R.id.fieldHours);
		this.minutes = (EditPlacement)this.findViewById(R.id.fieldMinutes);
		this.returnVisits = (EditPlacement)this.findViewById(R.id.fieldReturnVisits);
		this.bibleStudies = (EditPlacement)this.findViewById(R.id.fieldBibleStudies);
		// Only the minutes field swaps its plus and minus handlers, for PlacementClickListener
		// instances created with 0 and 1, and its plus long-click handler is cleared.
		this.minutes.setOnBtnPlusClickListener(new PlacementClickListener(this, 0));
		this.minutes.setOnBtnPlusLongClickListener(null);
		this.minutes.setOnBtnMinusClickListener(new PlacementClickListener(this, 1));
		this.secondReportCount = (EditPlacement)this.findViewById(R.id.fieldSecondReportCount);
		this.secondPlacements = (EditPlacement)this.findViewById(R.id.fieldSecondPlacements);
		this.secondVideo = (EditPlacement)this.findViewById(R.id.fieldSecondVideo);
		this.secondHours = (EditPlacement)this.findViewById(R.id.fieldSecondHours);
		this.secondReturnVisits = (EditPlacement)this.findViewById(R.id.fieldSecondReturnVisits);
		this.secondBibleStudies = (EditPlacement)this.findViewById(R.id.fieldSecondBibleStudies);
		this.thirdReportCount = (EditPlacement)this.findViewById(R.id.fieldThirdReportCount);
		this.thirdPlacements = (EditPlacement)this.findViewById(R.id.fieldThirdPlacements);
		this.thirdVideo = (EditPlacement)this.findViewById(R.id.fieldThirdVideo);
		this.thirdHours = (EditPlacement)this.findViewById(R.id.fieldThirdHours);
		this.thirdReturnVisits = (EditPlacement)this.findViewById(R.id.fieldThirdReturnVisits);
		this.thirdBibleStudies = (EditPlacement)this.findViewById(R.id.fieldThirdBibleStudies);
		this.notesField = (EditText)this.findViewById(R.id.fieldNote);
		
		// extras is dereferenced below without a null check, both for the DateValue and for
		// HasData, so the launching intent is expected to carry it.
		Bundle extras = this.getIntent().getExtras();
		this.request = new DateValue(extras);
		
		// Hide the fields that are not reported for this period
		if (SecretaryUtils.isAfterSeptember2023(this.request)) {
			// Hidden widgets keep their values and are still read by save, onSaveInstanceState and
			// confirmDiscard. Visible remain the three report counts, the three bible-study counts
			// and the second and third hours.
			this.placements.setVisibility(View.GONE);
			this.video.setVisibility(View.GONE);
			this.hours.setVisibility(View.GONE);
			this.minutes.setVisibility(View.GONE);
			this.returnVisits.setVisibility(View.GONE);
			this.secondPlacements.setVisibility(View.GONE);
			this.secondVideo.setVisibility(View.GONE);
			this.secondReturnVisits.setVisibility(View.GONE);
			this.thirdPlacements.setVisibility(View.GONE);
			this.thirdVideo.setVisibility(View.GONE);
			this.thirdReturnVisits.setVisibility(View.GONE);
		}
		
		// Only on a fresh start is the database queried; after recreation onRestoreInstanceState
		// refills arguments and the widgets from the saved bundle.
		if (savedInstanceState == null) {
			// When cursorToBundle yields null, an empty bundle is used so every baseline getInt
			// reads 0, and the delete item is hidden because there is no stored row to delete.
			this.arguments = AppUtils.cursorToBundle(this.getDataHelper().queryAdjustments(this.request), true);
			if (this.arguments == null) {
				this.arguments = new Bundle();
				this.showDeleteMenu = false;
			}
			// The local named hasValues is the same object as arguments, so the merges below
			// change the baseline too, and merged values do not count as unsaved changes in
			// confirmDiscard.
			Bundle hasValues = this.arguments;
			// When the caller sets HasData, its counts are added key by key to the stored ones,
			// for example stored Hours 3 plus incoming Hours 2 gives 5. The delete item is hidden
			// in this case as well.
			if (extras.getBoolean("HasData", false)) {
				this.showDeleteMenu = false;
				mergeIntExtra(hasValues, extras, "ReportCount");
				mergeIntExtra(hasValues, extras, "Placements");
				mergeIntExtra(hasValues, extras, "Video");
				mergeIntExtra(hasValues, extras, "Hours");
				mergeIntExtra(hasValues, extras, "Minutes");
				mergeIntExtra(hasValues, extras, "ReturnVisits");
				mergeIntExtra(hasValues, extras, "BibleStudies");
				String suffix = AttendanceDatabase.reportSuffix;
				mergeIntExtra(hasValues, extras, "ReportCount" + suffix);
				mergeIntExtra(hasValues, extras, "Placements" + suffix);
				mergeIntExtra(hasValues, extras, "Video" + suffix);
				mergeIntExtra(hasValues, extras, "Hours" + suffix);
				mergeIntExtra(hasValues, extras, "ReturnVisits" + suffix);
				mergeIntExtra(hasValues, extras, "BibleStudies" + suffix);
				suffix = AttendanceDatabase.reportSuffixAlt;
				mergeIntExtra(hasValues, extras, "ReportCount" + suffix);
				mergeIntExtra(hasValues, extras, "Placements" + suffix);
				mergeIntExtra(hasValues, extras, "Video" + suffix);
				mergeIntExtra(hasValues, extras, "Hours" + suffix);
				mergeIntExtra(hasValues, extras, "ReturnVisits" + suffix);
				mergeIntExtra(hasValues, extras, "BibleStudies" + suffix);
			}
			// Notes comes only from arguments here; onSaveInstanceState does not write it, so
			// after recreation the field keeps whatever the EditText itself restores.
			this.restoreValues(this.arguments);
			this.notesField.setText(this.arguments.getString("Notes"));
		}
		
		this.getSupportActionBar().setSubtitle(this.request.getDescription(this));
		
		// Shows the same three joined remarks that the Help item shows, under the key
		// KEY_ADJUSTEMENTS.
		AppUtils.showOnceDialog(this, R.string.class_adjustements, StringUtils.joinResources(this, R.string.remark_untrained_publisher, R.string.remark_ministries_only, R.string.remark_smallgroups), "KEY_ADJUSTEMENTS");
	}
	
	/**
	 * Adds source's value to target's under the same key, a missing key reading as 0 on either
	 * side, and stores the sum back; the int sum wraps if it overflows.
	 */
	private static void mergeIntExtra(Bundle target, Bundle source, String name) {
		int value = target.getInt(name, 0);
		value += source.getInt(name, 0);
		target.putInt(name, value);
	}

	/**
	 * The delete item gets a title naming the class when showDeleteMenu is set, otherwise it is
	 * hidden; help is added with id 11 and order 150, the id onOptionsItemSelected matches.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.fragment_serving_save, menu);
		
		MenuItem itemDelete = menu.findItem(R.id.menuDelete);
		if (this.showDeleteMenu)
			itemDelete.setTitle(this.getString(R.string.menu_delete, this.getString(R.string.class_adjustements)));
		else
			itemDelete.setVisible(false);
		
		menu.add(0, 11, 150, R.string.menu_help);
		
		return true;
	}

	/**
	 * Flushes and closes the helper before the superclass teardown; nulling the field lets a later
	 * getDataHelper call open a new one.
	 */
	@Override
	public void onDestroy() {
		if (this.dataHelper != null) {
			this.dataHelper.flushAndClose();
			this.dataHelper = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Back returns confirmDiscard's result directly: true when it finished the activity, false
	 * when it showed the discard dialog instead.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return this.confirmDiscard();
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The base activity gets the first chance at every item before the ids handled here.
		if (super.onOptionsItemSelected(item))
			return true;
		
		switch (item.getItemId()) {
		case 11: // Help
			new AlertDialog.Builder(this)
			.setTitle(R.string.class_adjustements)
			.setIcon(AppUtils.getTintedIcon(this, R.drawable.alerts_and_reseller_ac_new))
			.setMessage(StringUtils.joinResources(this, R.string.remark_untrained_publisher, R.string.remark_ministries_only, R.string.remark_smallgroups))
			.setPositiveButton(android.R.string.ok, null)
			.show();
			return true;
		// Save recomputes hasValues, writes all nineteen counters and the note in one saveReport
		// call, and only on success returns RESULT_OK with HasData. An exception leaves success
		// false, so the user sees both the exception and the save error.
		case R.id.menuSave:
			boolean success = false;
			try {
				this.updateHasValues();
				success = this.getDataHelper().saveReport(this.request, this.hasValues, this.reportCount.getValue(), this.placements.getValue(), this.video.getValue(), this.hours.getValue(), this.minutes.getValue(), this.returnVisits.getValue(), this.bibleStudies.getValue(), this.secondReportCount.getValue(), this.secondPlacements.getValue(), this.secondVideo.getValue(), this.secondHours.getValue(), this.secondReturnVisits.getValue(), this.secondBibleStudies.getValue(), this.thirdReportCount.getValue(), this.thirdPlacements.getValue(), this.thirdVideo.getValue(), this.thirdHours.getValue(), this.thirdReturnVisits.getValue(), this.thirdBibleStudies.getValue(), this.notesField.getText().toString());
			} catch (Exception ex) {
				GeneralUtils.showException(ex, this);
			}
			if (success) {
				Intent result = new Intent();
				result.putExtra("HasData", this.hasValues);
				this.setResult(RESULT_OK, result);
				this.finish();
			} else {
				GeneralUtils.showSaveError(this);
			}
			return true;
		// Delete only opens a confirmation naming the period; the DialogClickListener created with
		// 0 receives the answer.
		case R.id.menuDelete:
			String message = this.request.getDescription(this);
			DialogClickListener clickListener = new DialogClickListener(this, 0);
			AppUtils.showMessageDialog(this, message, this.getString(R.string.title_delete), clickListener);
			return true;
		// Cancel ignores confirmDiscard's result because the item counts as handled either way.
		case R.id.menuCancel:
			this.confirmDiscard();
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Runs after onCreate on recreation; the widget values come from the top-level keys written by
	 * onSaveInstanceState, not from arguments.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.showDeleteMenu = savedInstanceState.getBoolean("ShowDeleteMenu");
		this.arguments = savedInstanceState.getBundle("arguments");
		this.restoreValues(savedInstanceState);
	}

	/**
	 * Writes the widget values under the same keys restoreValues reads, the second and third
	 * groups under their suffixed names.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("ShowDeleteMenu", this.showDeleteMenu);
		outState.putBundle("arguments", this.arguments);
		outState.putInt("ReportCount", this.reportCount.getValue());
		outState.putInt("Placements", this.placements.getValue());
		outState.putInt("Video", this.video.getValue());
		outState.putInt("Hours", this.hours.getValue());
		outState.putInt("Minutes", this.minutes.getValue());
		outState.putInt("ReturnVisits", this.returnVisits.getValue());
		outState.putInt("BibleStudies", this.bibleStudies.getValue());
		String suffix = AttendanceDatabase.reportSuffix;
		outState.putInt("ReportCount" + suffix, this.secondReportCount.getValue());
		outState.putInt("Placements" + suffix, this.secondPlacements.getValue());
		outState.putInt("Video" + suffix, this.secondVideo.getValue());
		outState.putInt("Hours" + suffix, this.secondHours.getValue());
		outState.putInt("ReturnVisits" + suffix, this.secondReturnVisits.getValue());
		outState.putInt("BibleStudies" + suffix, this.secondBibleStudies.getValue());
		suffix = AttendanceDatabase.reportSuffixAlt;
		outState.putInt("ReportCount" + suffix, this.thirdReportCount.getValue());
		outState.putInt("Placements" + suffix, this.thirdPlacements.getValue());
		outState.putInt("Video" + suffix, this.thirdVideo.getValue());
		outState.putInt("Hours" + suffix, this.thirdHours.getValue());
		outState.putInt("ReturnVisits" + suffix, this.thirdReturnVisits.getValue());
		outState.putInt("BibleStudies" + suffix, this.thirdBibleStudies.getValue());
	}
	
	/**
	 * A key missing from arguments reads as 0, so a zero widget matches an absent column.
	 */
	private boolean isChanged(EditPlacement field, String column) {
		return field.getValue() != this.arguments.getInt(column);
	}
	
	/**
	 * Checks every counter, then the note via AppUtils.isTextChanged against Notes, stopping at
	 * the first difference. Only when nothing differs does it finish with DEFAULT_RESULT and
	 * return true. Any difference shows a discard dialog, whose positive button goes to the
	 * DialogClickListener created with 1, and returns false with the activity still open.
	 */
	boolean confirmDiscard() {
		if (this.isChanged(this.reportCount, "ReportCount")) {
		} else if (this.isChanged(this.placements, "Placements")) {
		} else if (this.isChanged(this.video, "Video")) {
		} else if (this.isChanged(this.hours, "Hours")) {
		} else if (this.isChanged(this.minutes, "Minutes")) {
		} else if (this.isChanged(this.returnVisits, "ReturnVisits")) {
		} else if (this.isChanged(this.bibleStudies, "BibleStudies")) {
		} else {
			String suffix = AttendanceDatabase.reportSuffix;
			if (this.isChanged(this.secondReportCount, "ReportCount" + suffix)) {
			} else if (this.isChanged(this.secondPlacements, "Placements" + suffix)) {
			} else if (this.isChanged(this.secondVideo, "Video" + suffix)) {
			} else if (this.isChanged(this.secondHours, "Hours" + suffix)) {
			} else if (this.isChanged(this.secondReturnVisits, "ReturnVisits" + suffix)) {
			} else if (this.isChanged(this.secondBibleStudies, "BibleStudies" + suffix)) {
			} else {
				suffix = AttendanceDatabase.reportSuffixAlt;
				if (this.isChanged(this.thirdReportCount, "ReportCount" + suffix)) {
				} else if (this.isChanged(this.thirdPlacements, "Placements" + suffix)) {
				} else if (this.isChanged(this.thirdVideo, "Video" + suffix)) {
				} else if (this.isChanged(this.thirdHours, "Hours" + suffix)) {
				} else if (this.isChanged(this.thirdReturnVisits, "ReturnVisits" + suffix)) {
				} else if (this.isChanged(this.thirdBibleStudies, "BibleStudies" + suffix)) {
				} else if (AppUtils.isTextChanged(this.notesField, "Notes", this.arguments)) {
				} else {
					this.setResult(DEFAULT_RESULT);
					this.finish();
					return true;
				}
			}
		}
		new AlertDialog.Builder(this)
			.setTitle(this.getTitle())
			.setIcon(AppUtils.getTintedIcon(this, R.drawable.content_discard))
			.setMessage(R.string.msg_CancelDiscardSave)
			.setPositiveButton(R.string.discard, new DialogClickListener(this, 1))
			.setNegativeButton(R.string.cancel, null)
			.show();
		return false;
	}
	
	/**
	 * True when any of the nineteen counters is non-zero, hidden ones included; the note alone
	 * does not count, so a form holding only text saves with hasValues false.
	 */
	private void updateHasValues() {
		this.hasValues =
			this.reportCount.getValue() != 0 ||
			this.placements.getValue() != 0 ||
			this.video.getValue() != 0 ||
			this.hours.getValue() != 0 ||
			this.minutes.getValue() != 0 ||
			this.returnVisits.getValue() != 0 ||
			this.bibleStudies.getValue() != 0 ||
			this.secondReportCount.getValue() != 0 ||
			this.secondPlacements.getValue() != 0 ||
			this.secondVideo.getValue() != 0 ||
			this.secondHours.getValue() != 0 ||
			this.secondReturnVisits.getValue() != 0 ||
			this.secondBibleStudies.getValue() != 0 ||
			this.thirdReportCount.getValue() != 0 ||
			this.thirdPlacements.getValue() != 0 ||
			this.thirdVideo.getValue() != 0 ||
			this.thirdHours.getValue() != 0 ||
			this.thirdReturnVisits.getValue() != 0 ||
			this.thirdBibleStudies.getValue() != 0;
	}

	/**
	 * Opens the database on first use and reuses that connection until onDestroy closes it.
	 */
	private AttendanceDatabase getDataHelper() {
		if (this.dataHelper == null) {
			this.dataHelper = new AttendanceDatabase(this, false);
			this.dataHelper.openDatabase();
		}
		return this.dataHelper;
	}
	
	/**
	 * Copies counters from any bundle that uses the column-name keys, missing keys reading as 0;
	 * both the loaded baseline and the saved instance state use these keys.
	 */
	private void restoreValues(Bundle value) {
		this.reportCount.setValue(value.getInt("ReportCount"));
		this.placements.setValue(value.getInt("Placements"));
		this.video.setValue(value.getInt("Video"));
		this.hours.setValue(value.getInt("Hours"));
		this.minutes.setValue(value.getInt("Minutes"));
		this.returnVisits.setValue(value.getInt("ReturnVisits"));
		this.bibleStudies.setValue(value.getInt("BibleStudies"));
		String suffix = AttendanceDatabase.reportSuffix;
		this.secondReportCount.setValue(value.getInt("ReportCount" + suffix));
		this.secondPlacements.setValue(value.getInt("Placements" + suffix));
		this.secondVideo.setValue(value.getInt("Video" + suffix));
		this.secondHours.setValue(value.getInt("Hours" + suffix));
		this.secondReturnVisits.setValue(value.getInt("ReturnVisits" + suffix));
		this.secondBibleStudies.setValue(value.getInt("BibleStudies" + suffix));
		suffix = AttendanceDatabase.reportSuffixAlt;
		this.thirdReportCount.setValue(value.getInt("ReportCount" + suffix));
		this.thirdPlacements.setValue(value.getInt("Placements" + suffix));
		this.thirdVideo.setValue(value.getInt("Video" + suffix));
		this.thirdHours.setValue(value.getInt("Hours" + suffix));
		this.thirdReturnVisits.setValue(value.getInt("ReturnVisits" + suffix));
		this.thirdBibleStudies.setValue(value.getInt("BibleStudies" + suffix));
	}
}
