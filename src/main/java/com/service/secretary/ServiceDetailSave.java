/*
 * Edits one publisher's monthly service report and writes it to the attendance database. The
 * activity opens for a new report or an existing one, from the intent extras (`_ID`,
 * `idPublisher`, `isTemp`). onCreate loads the publisher's settings, picks the report date, fills
 * the inputs and the pioneer radio group, and reads the previous month's values for comparison.
 * The date set through updateDate controls which inputs are shown and how hours are handled. The
 * save menu runs validateInputs, then checkHoursLimit, then needsConfirmation before saveReport
 * inserts or updates a row. The untouched intentExtras bundle is the baseline that confirmDiscard
 * and needsConfirmation compare the form against.
 */
package com.service.secretary;

import app.attendance.CallbackAdapter;
import app.attendance.StringUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.listener.BaseActivity;
import androidx.appcompat.app.ActionBar;

import com.service.common.widgets.ViewCaption;
import com.service.secretary.preferences.GeneralPreference;

import common.AppUtils;


import app.markup.MarkupWriter;

import app.action.ExportType;

import app.compat.SecretaryUtils;

import app.database.BaseDatabase;
import app.database.MonthSpinnerAdapter;
import app.database.PagerAdapterBase;
import app.database.ReportItem;

import app.model.DateValue;
import app.model.PublisherFilter;
import app.model.TimeSpan;

import app.pdf.forms.CheckChangeListener;

import app.report.AttendanceDatabase;
import app.report.ServiceDetailClickListener;
import app.report.ServiceDetailDialogListener;

import java.util.ArrayList;
import errors.ErrorHandler;
import androidx.appcompat.app.AppCompatActivity;

public class ServiceDetailSave extends BaseActivity
{
	/**
	 * True when the intent carried no `_ID` extra, so saving inserts a row instead of updating
	 * reportId.
	 */
	public boolean isNew = false;
	/**
	 * Stays -1 for a new report until saveReport stores the id of the inserted row.
	 */
	public long reportId = -1L;
	public long publisherId;
	/**
	 * Publisher-level pioneer type from restoreFromBundle; getPioneerValue falls back to it when
	 * no application row matches the month.
	 */
	public int pioneerType;
	public int report15Increments;
	public int constructionServant;

	public String fullName;

	public AttendanceDatabase database;

	public EditPlacement hoursInput;
	public EditPlacement minutesInput;
	public EditPlacement placementsInput;
	public EditPlacement videoInput;
	public EditPlacement returnVisitsInput;
	public EditPlacement bibleStudiesInput;
	public EditPlacement bibleStudies2Input;
	public EditPlacement milesInput;

	public RadioButton noReportRadio;
	public RadioButton auxiliaryRadio;
	public RadioButton pioneerOneRadio;
	public RadioButton pioneerTwoRadio;
	public RadioButton pioneerThreeRadio;
	public RadioButton pioneerFourRadio;

	public TextView headerText;
	public TextView titleText;
	public CheckBox constructionCheck;
	public CheckBox otherCongregationCheck;
	public EditText notesEdit;

	/**
	 * Intent extras, or an empty bundle when there were none; read as the original values of the
	 * report and never overwritten after onCreate, apart from the ConstructionServant flag set for
	 * new reports.
	 */
	public Bundle intentExtras;
	public MonthSpinnerAdapter monthAdapter;

	public Button summaryButton;
	public ViewCaption captionView;
	public RadioGroup pioneerGroup;
	public DateValue date;
	/**
	 * Mirrors the last result of SecretaryUtils.isAfterSeptember2023 for the current date;
	 * updateDate changes visibilities only when this flips.
	 */
	public boolean isReadOnly = false;
	/**
	 * When set, an existing report is updated in "reports_temp", and a new one replaces any report
	 * already stored for the same period.
	 */
	public boolean isTemp;

	/**
	 * LDC and TS hours with their notes, loaded from the bundle in populateMonths; validateInputs
	 * zeroes them unless the second pioneer radio is checked.
	 */
	public int ldcHours;
	public String ldcNotes;
	public int tsHours;
	public String tsNotes;

	/**
	 * Pioneer index of the auxiliary radio, and the "not found" default for the application
	 * lookup.
	 */
	public static final int NONE = 0;

	/**
	 * Opens the database lazily on first use; onDestroy closes it and sets the field to null, so a
	 * later call opens a new one.
	 */
	public final AttendanceDatabase getDatabase()
	{
		if (database == null)
		{
			database = new AttendanceDatabase(this, false);
			database.openDatabase();
		}
		return database;
	}

	/**
	 * Binds the views and applies preference-driven visibility. populateMonths can later show the
	 * miles and second Bible-study inputs again when they hold stored values.
	 */
	private void initViews()
	{
		hoursInput = findViewById(R.id.hours_input);
		minutesInput = findViewById(R.id.minutes_input);
		milesInput = findViewById(R.id.miles_input);
		placementsInput = findViewById(R.id.placements_input);
		videoInput = findViewById(R.id.video_input);
		returnVisitsInput = findViewById(R.id.return_visits_input);
		bibleStudiesInput = findViewById(R.id.bible_studies_input);
		bibleStudies2Input = findViewById(R.id.bible_studies2_input);
		constructionCheck = findViewById(R.id.construction_check);
		otherCongregationCheck = findViewById(R.id.other_congregation_check);
		notesEdit = findViewById(R.id.notes_input);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int distanceId = GeneralPreference.getPrefDistance(prefs);
		boolean bibleStudy2Enabled = GeneralPreference.getBibleStudy2Enabled(prefs);

		// A distance preference of 0 hides the miles input; any other value shows it with the
		// matching caption.
		boolean milesEnabled = distanceId != 0;

		noReportRadio = findViewById(R.id.no_report);
		auxiliaryRadio = findViewById(R.id.auxiliary_pioneer);
		pioneerOneRadio = findViewById(R.id.places_1);
		pioneerTwoRadio = findViewById(R.id.places_2);
		pioneerThreeRadio = findViewById(R.id.places_3);
		pioneerFourRadio = findViewById(R.id.places_4);
		captionView = findViewById(R.id.caption);
		pioneerGroup = findViewById(R.id.place_radio_group);

		headerText = findViewById(R.id.header_text);
		headerText.setText("(" + getString(R.string.read_only) + ")");
		titleText = findViewById(R.id.title);

		summaryButton = findViewById(R.id.summary_button);
		summaryButton.setOnClickListener(new ServiceDetailClickListener(this, 0));

		if (milesEnabled)
		{
			milesInput.setVisibility(View.VISIBLE);
			milesInput.setCaption(GeneralPreference.getPrefDistanceTitle(distanceId));
		}
		else
		{
			milesInput.setVisibility(View.GONE);
		}

		if (!bibleStudy2Enabled)
		{
			bibleStudies2Input.setVisibility(View.GONE);
		}
		else
		{
			bibleStudies2Input.setVisibility(View.VISIBLE);
			bibleStudies2Input.setCaption(GeneralPreference.getBibleStudy2Title(this));
		}

		// Set on hours only, so that a pioneer report with 0 hours shows "0" rather than an empty
		// field.
		hoursInput.showZero = true;

		// Minutes gets its own plus and minus handlers, and its long-click handler on plus is
		// removed.
		minutesInput.setOnBtnPlusClickListener(new ServiceDetailClickListener(this, 2));
		minutesInput.setOnBtnPlusLongClickListener(null);
		minutesInput.setOnBtnMinusClickListener(new ServiceDetailClickListener(this, 3));
	}

	/**
	 * Order matters: the publisher bundle must be read before the date is chosen, and the date
	 * must be set before populateMonths, showConstructionCheck and loadPreviousValues, which all
	 * read it.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppUtils.setupToolbarActivity(this, R.layout.activity_report, getString(R.string.service_record), false);

		initViews();

		CheckChangeListener clickListener = new CheckChangeListener(this, 1);
		noReportRadio.setOnCheckedChangeListener(clickListener);
		auxiliaryRadio.setOnCheckedChangeListener(clickListener);
		pioneerOneRadio.setOnCheckedChangeListener(clickListener);
		pioneerTwoRadio.setOnCheckedChangeListener(clickListener);
		pioneerThreeRadio.setOnCheckedChangeListener(clickListener);
		pioneerFourRadio.setOnCheckedChangeListener(clickListener);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);

		monthAdapter = new MonthSpinnerAdapter(this, "service");
		monthAdapter.listener = new CallbackAdapter(this);

		// Reads `_ID` only when present, so a missing key keeps the -1 sentinel instead of
		// Bundle's default of 0.
		Bundle extras = getIntent().getExtras();
		intentExtras = extras;
		if (extras == null)
			intentExtras = new Bundle();
		else
		{
			if (extras.containsKey(BaseColumns._ID))
				reportId = intentExtras.getLong(BaseColumns._ID);
		}

		isNew = reportId == -1L;

		publisherId = intentExtras.getLong("idPublisher");

		isTemp = intentExtras.getBoolean("isTemp", false);

		// Skipped on recreation, because onRestoreInstanceState then rebuilds the same state from
		// the saved bundle.
		if (savedInstanceState == null)
		{
			Bundle bundle = SecretaryUtils.loadReportBundleAlt(publisherId, this);
			restoreFromBundle(bundle);

			if (isNew)
			{
				// A new report gets a date derived from Year/Month extras; an existing one reads
				// its stored date straight from the extras.
				updateDate(createDateFromBundle(intentExtras));

				// For service years before 2024 a construction-servant publisher gets the flag
				// preset, so the check box below starts checked.
				if (constructionServant == 1 && date.getServiceYear() < 2024)
				{
					intentExtras.putInt("ConstructionServant", 1);
				}
			}
			else
				updateDate(new DateValue(intentExtras));

			populateMonths(intentExtras);
			// A saved pioneer index wins. Otherwise a new report takes the default from
			// getPioneerValue, and a temporary report with nothing selected falls back to the
			// auxiliary radio.
			if (intentExtras.containsKey("PioneerReport"))
				checkPioneerButton(intentExtras.getInt("PioneerReport"));
			else if (isNew)
			{
				initPioneerSelection();
				if (!hasPioneerReport() && intentExtras.getBoolean("isTemp", false))
					checkPioneerButton(NONE);
			}

			otherCongregationCheck.setChecked(AppUtils.isFlagSet(intentExtras.getInt("OtherCongregation")));
			notesEdit.setText(intentExtras.getString("Notes"));
			constructionCheck.setChecked(AppUtils.isFlagSet(intentExtras.getInt("ConstructionServant")));
			showConstructionCheck();
			loadPreviousValues();
		}

		// Attached outside the first-launch block so they are also set after recreation.
		hoursInput.setOnChangeListener(this::updateSummary);
		minutesInput.setOnChangeListener(this::updateSummary);

		constructionCheck.setOnClickListener(new ServiceDetailClickListener(this, 1));
	}

	/**
	 * Sets the report date and updates visibilities when the read-only state changes. Because
	 * isReadOnly starts false, the first call with a non-read-only date leaves the layout
	 * untouched.
	 */
	public final void updateDate(DateValue date)
	{
		this.date = date;

		boolean isReportReadOnly = SecretaryUtils.isAfterSeptember2023(date);

		if (isReadOnly != isReportReadOnly)
		{
			isReadOnly = isReportReadOnly;
			int visibility = isReportReadOnly ? View.GONE : View.VISIBLE;
			placementsInput.setVisibility(visibility);
			videoInput.setVisibility(visibility);
			returnVisitsInput.setVisibility(visibility);
			minutesInput.setVisibility(visibility);
			visibility = isReportReadOnly ? View.VISIBLE : View.GONE;
			headerText.setVisibility(visibility);

			// Hours stay visible in read-only mode only when one of the pioneer radios 1–4 is
			// checked at the time of this call.
			visibility = isReadOnly && getPioneerChoice() < 1 ? View.GONE : View.VISIBLE;
			hoursInput.setVisibility(visibility);
		}

	}

	/**
	 * Only ever shows the check box; it never hides it. It is shown if the box is checked, if the
	 * extras flag it, or if the publisher is a construction servant in a service year before 2024.
	 */
	public final void showConstructionCheck()
	{
		if (constructionCheck.isChecked()
				|| intentExtras.getInt("ConstructionServant") == 1
				|| (constructionServant == 1 && date.getServiceYear() < 2024))
			constructionCheck.setVisibility(View.VISIBLE);
	}

	/**
	 * Adds the credited LDC hours (only when ldcHours is nonzero) and tsHours. Example: 20 LDC
	 * hours with 40 h 30 min of service under the 3300-minute limit give 14 credited hours; with
	 * tsHours 5 the total is 19.
	 */
	public final int getTotalHours()
	{
		int totalHours = 0;
		if (ldcHours != 0)
		{
			totalHours = getCreditHours(date,
					hoursInput.getValue(),
					minutesInput.getValue(),
					ldcHours);
		}

		if (this.tsHours != 0)
			totalHours += tsHours;

		return totalHours;
	}

	/**
	 * Converts the credited minutes from getCreditMinutes to whole hours by integer division, so
	 * 870 minutes become 14.
	 */
	public static int getCreditHours(DateValue date, int hours, int minutes, int ldcHours)
	{
		int creditMinutes = getCreditMinutes(date, hours, minutes, ldcHours);
		int seconds = 0 / 1000 + 0;
		return seconds == 0 ? (0 * 60 + creditMinutes) / 60 : (creditMinutes * 60 + 0 * 3600 + seconds) / 3600;
	}

	// LDC minutes that count, capped by what is still missing below the monthly limit
	public static int getCreditMinutes(DateValue date, int hours, int minutes, int ldcHours)
	{
		// Zero or negative LDC hours give no credit.
		int ldcMinutes = ldcHours * 60;
		if (ldcMinutes > 0)
		{
			int serviceMinutes = hours * 60 + minutes;
			int year = date.year;
			int limit;
			// Dates before month index 2 of 2023 use 4500 minutes (75 h) from service year 2019 on
			// and 4200 (70 h) before it; later dates use 3300 (55 h).
			if (year <= 2023 && (year != 2023 || date.month < 2))
			{
				if (date.getServiceYear() >= 2019)
					limit = 4500;
				else
					limit = 4200;
			}
			else
			{
				limit = 3300;
			}
			// Example: limit 3300, 40 h 30 min gives 2430 minutes, leaving 870; with 20 LDC hours
			// (1200 min) the credit is min(870, 1200) = 870. At or above the limit the credit is
			// 0.
			if (serviceMinutes < limit)
				return Math.min(limit - serviceMinutes, ldcMinutes);
		}
		return 0;
	}

	/**
	 * Returns 1–4 for the pioneer radios and -1 for no report. It returns 0 both for auxiliary and
	 * for no selection, which is why hasPioneerReport exists to tell the two apart.
	 */
	public final int getPioneerChoice()
	{
		if (pioneerOneRadio.isChecked())
			return 1;

		if (pioneerTwoRadio.isChecked())
			return 2;

		if (pioneerThreeRadio.isChecked())
			return 3;

		if (pioneerFourRadio.isChecked())
			return 4;

		if (noReportRadio.isChecked())
			return -1;

		return 0;
	}

	/**
	 * Looks up the "Pioneer" value of an application row matching this publisher and month, using
	 * NONE as the default when no row is found.
	 */
	public final int getPioneerValue()
	{
		BaseDatabase db = getDatabase();
		int pioneerType = db.findInt("applications",
				"Pioneer",
				AttendanceDatabase.publisherSelection("applications", date, 1),
				BaseDatabase.toStringArray(AttendanceDatabase.buildReportArgs(date, 1, publisherId)),
				NONE);

		// If application is not found, fall-back to pioneer type from publisher
		if (pioneerType == NONE)
		{
			pioneerType = this.pioneerType;
		}

		return pioneerType;
	}

	/**
	 * True when any radio in the group is checked, including auxiliary, which getPioneerChoice
	 * reports as 0.
	 */
	public final boolean hasPioneerReport()
	{
		return noReportRadio.isChecked()
				|| auxiliaryRadio.isChecked()
				|| pioneerOneRadio.isChecked()
				|| pioneerTwoRadio.isChecked()
				|| pioneerThreeRadio.isChecked()
				|| pioneerFourRadio.isChecked();
	}

	/**
	 * Must run after populateMonths so the hours and minutes inputs already hold the report's
	 * values. An auxiliary default with no time clears the group instead of checking auxiliary.
	 */
	public final void initPioneerSelection()
	{
		int defaultValue = getPioneerValue();

		boolean isEmptyReport = defaultValue == 0 && (hoursInput.getValue() == 0 && minutesInput.getValue() == 0);
		if (isEmptyReport)
		{
			pioneerGroup.clearCheck();
		}
		else
		{
			checkPioneerButton(defaultValue);
		}
	}

	/**
	 * Fills each input's previous value from the publisher's report for the month before the
	 * current date, or clears them all when none is found. Errors are shown on the activity, and
	 * the cursor is closed in every case.
	 */
	public final void loadPreviousValues()
	{
		Cursor cursor = null;
		try
		{
			// Works on a copy so that stepping back one month leaves this.date unchanged.
			DateValue date = this.date.copy();
			date.addMonths(-1);
			BaseDatabase db = getDatabase();
			cursor =
					db.queryTable("reports",
							AttendanceDatabase.reportProjection("reports").toStringArray(),
							AttendanceDatabase.publisherSelection("reports", date, 1),
							BaseDatabase.toStringArray(AttendanceDatabase.buildReportArgs(date, 1, publisherId)),
							null,
							"1");

			// The single row of the limit-1 query is read only when the cursor is not positioned
			// before its first row.
			if (cursor != null && !cursor.isBeforeFirst())
			{
				hoursInput.setPreviousValue(cursor.getInt(cursor.getColumnIndex("Hours")));
				minutesInput.setPreviousValue(cursor.getInt(cursor.getColumnIndex("Minutes")));
				milesInput.setPreviousValue(cursor.getInt(cursor.getColumnIndex("Miles")));
				placementsInput.setPreviousValue(cursor.getInt(cursor.getColumnIndex("Placements")));
				videoInput.setPreviousValue(cursor.getInt(cursor.getColumnIndex("Video")));
				returnVisitsInput.setPreviousValue(cursor.getInt(cursor.getColumnIndex("ReturnVisits")));
				bibleStudiesInput.setPreviousValue(cursor.getInt(cursor.getColumnIndex("BibleStudies")));
				bibleStudies2Input.setPreviousValue(cursor.getInt(cursor.getColumnIndex("BibleStudies2")));
			}
			else
			{
				hoursInput.clearPreviousValue();
				minutesInput.clearPreviousValue();
				milesInput.clearPreviousValue();
				placementsInput.clearPreviousValue();
				videoInput.clearPreviousValue();
				returnVisitsInput.clearPreviousValue();
				bibleStudiesInput.clearPreviousValue();
				bibleStudies2Input.clearPreviousValue();
			}
		}
		catch (Exception e)
		{
			ErrorHandler.showActivityError(e, this);
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * A null bundle leaves all publisher fields and views as they are.
	 */
	public final void restoreFromBundle(Bundle bundle)
	{
		if (bundle != null)
		{
			fullName = bundle.getString("FullName");
			pioneerType = bundle.getInt("Pioneer");
			report15Increments = bundle.getInt("Report15Increments");
			constructionServant = bundle.getInt("ConstructionServant");

			TextView view = findViewById(R.id.caption_publisher_name);
			view.setText(fullName);

			// Radios three and four share one slot: a publisher of type 4 sees radio four, all
			// others see radio three.
			if (pioneerType == 4)
			{
				pioneerThreeRadio.setVisibility(View.GONE);
				pioneerFourRadio.setVisibility(View.VISIBLE);
			}
			else
			{
				pioneerThreeRadio.setVisibility(View.VISIBLE);
				pioneerFourRadio.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Maps the index scheme of getPioneerChoice back to a radio. Any value outside -1..4 checks
	 * nothing.
	 */
	public final void checkPioneerButton(int index)
	{
		switch (index)
		{
			case -1:
				checkButton(noReportRadio);
				break;

			case 0:
				checkButton(auxiliaryRadio);
				break;

			case 1:
				checkButton(pioneerOneRadio);
				break;

			case 2:
				checkButton(pioneerTwoRadio);
				break;

			case 3:
				checkButton(pioneerThreeRadio);
				break;

			case 4:
				checkButton(pioneerFourRadio);
				break;
		}
	}

	public final void checkButton(RadioButton radioButton)
	{
		pioneerGroup.check(radioButton.getId());
	}

	/**
	 * Returns the report id to the caller. It is called only after a successful save or delete, so
	 * the id is a real row id there.
	 */
	public final void finishWithResult()
	{
		Intent intent = new Intent();
		intent.putExtra(BaseColumns._ID, reportId);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Lists LDC and TS lines with a total, or a "no service" text when both are zero. It does
	 * nothing while date is still null.
	 */
	public final void updateSummary()
	{
		if (date != null)
		{
			StringBuilder builder = new StringBuilder();
			if (ldcHours != 0)
			{
				String text = StringUtils.isNullOrEmpty(ldcNotes) ? getString(R.string.ldc) : ldcNotes;
				builder.append(StringUtils.formatLabelValue(this, text, formatHours(ldcHours)));
			}

			if (tsHours != 0)
			{
				if (builder.length() > 0)
					builder.append("\n");

				builder.append(StringUtils.formatLabelValue(this, StringUtils.isNullOrEmpty(tsNotes) ? getString(R.string.tsb) : tsNotes, (formatHours(tsHours))));
			}

			// The total line is added only when at least one LDC or TS line was written.
			if (builder.length() == 0)
			{
				builder.append(getString(R.string.no_service));
			}
			else
			{
				builder.append("\n");
				String hours = formatHours(getTotalHours());
				builder.append(StringUtils.formatLabelValue(this, getString(R.string.total_service_time), hours));
			}

			summaryButton.setText(builder.toString());
		}
	}

	/**
	 * Deletes the row with reportId from "reports". Only when the delete succeeds does it recount
	 * irregular publishers and finish; a failed recount is reported but does not stop the finish.
	 */
	public final void saveReportAndFinish()
	{
		BaseDatabase db = getDatabase();
		long publisherId = this.publisherId;
		if (db.deleteById("reports", reportId))
		{
			Context context = db.context;
			try
			{
				AttendanceDatabase.updateIrregularCount(db.sqlDatabase, publisherId, true, context);
			}
			catch (Exception e)
			{
				ErrorHandler.reportError(e, context);
			}
			finishWithResult();
		}
	}

	/**
	 * Request code 5 runs the delete path and 4 runs saveReport; any other code, or any result
	 * other than RESULT_OK, is ignored.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 5:
					saveReportAndFinish();
					break;
				case 4:
					saveReport();
					break;
			}
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.service_menu, menu);

		menu.findItem(R.id.share_menu).setVisible(true);
		menu.findItem(R.id.send_menu).setVisible(true);

		// Remove is hidden for a new report, since there is no stored row to delete yet.
		MenuItem deleteMenu = menu.findItem(R.id.remove_menu);
		if (isNew)
			deleteMenu.setVisible(false);
		else
			deleteMenu.setTitle(getString(R.string.menu_fmt_remove,
					getString(R.string.record).toLowerCase()));

		return true;
	}

	/**
	 * Closes the database first so the lazy getter cannot return a closed instance afterwards.
	 */
	@Override
	public final void onDestroy()
	{
		if (database != null)
		{
			database.flushAndClose();
			database = null;
		}

		if (monthAdapter != null)
			monthAdapter.clear();

		super.onDestroy();
	}

	/**
	 * Back goes through confirmDiscard; its return value is what this method reports for the key.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return confirmDiscard();
		else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * The save path is a chain of gates. A validation failure shows a toast, while checkHoursLimit
	 * and needsConfirmation show a dialog and return false instead of saving.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		if (super.onOptionsItemSelected(item))
			return true;

		switch (item.getItemId())
		{
			case R.id.discard_menu:
				confirmDiscard();
				return true;

			case R.id.remove_menu:
				String message = StringUtils.joinWith(date.format(this), " \u2022 ", fullName);
				AppUtils.showMessageDialog(this, message, getString(R.string.delete_confirmation), new ServiceDetailDialogListener(this, 3));
				return true;

			case R.id.save_menu:
				try
				{
					if (!validateInputs())
						ErrorHandler.showErrorToast(this);
					else {
						if (checkHoursLimit())
						{
							if (needsConfirmation())
								saveReport();
						}
					}
				}
				catch (Exception e)
				{
					ErrorHandler.showActivityError(e, this);
				}

				return true;

			case R.id.send_menu:
				shareReport(ExportType.Send);
				return true;

			case R.id.share_menu:
				shareReport(ExportType.Share);
				return true;
		}
		return false;
	}

	/**
	 * Rebuilds publisher data, date and input values from the keys written in onSaveInstanceState,
	 * in the same order as onCreate.
	 */
	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		restoreFromBundle(savedInstanceState);
		updateDate(new DateValue(savedInstanceState));

		populateMonths(savedInstanceState);

		hoursInput.restorePreviousValue("Hours", savedInstanceState);
		minutesInput.restorePreviousValue("Minutes", savedInstanceState);
		milesInput.restorePreviousValue("Miles", savedInstanceState);
		placementsInput.restorePreviousValue("Placements", savedInstanceState);
		videoInput.restorePreviousValue("Video", savedInstanceState);
		returnVisitsInput.restorePreviousValue("ReturnVisits", savedInstanceState);
		bibleStudiesInput.restorePreviousValue("BibleStudies", savedInstanceState);
		bibleStudies2Input.restorePreviousValue("BibleStudies2", savedInstanceState);

		showConstructionCheck();
	}

	/**
	 * Uses the same keys as the intent extras, so populateMonths can read either bundle.
	 */
	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putString("FullName", fullName);
		outState.putInt("Pioneer", pioneerType);
		outState.putInt("Report15Increments", report15Increments);
		outState.putInt("ConstructionServant", constructionServant);
		date.saveTo(outState);

		// Hours is written only when its text is non-empty. populateMonths treats a missing key as
		// "clear", so an empty field stays empty rather than turning into 0.
		if (!StringUtils.isTextEmpty(hoursInput.editText))
			outState.putInt("Hours", hoursInput.getValue());

		outState.putInt("Minutes", minutesInput.getValue());
		outState.putInt("Miles", milesInput.getValue());
		outState.putInt("Placements", placementsInput.getValue());
		outState.putInt("Video", videoInput.getValue());
		outState.putInt("ReturnVisits", returnVisitsInput.getValue());
		outState.putInt("BibleStudies", bibleStudiesInput.getValue());
		outState.putInt("BibleStudies2", bibleStudies2Input.getValue());
		outState.putInt("HoursLDC", ldcHours);
		outState.putString("AANotes", ldcNotes);
		outState.putInt("TSHours", tsHours);
		outState.putString("TSNotes", tsNotes);

		// PioneerReport is saved only when some radio is checked, so a restore with nothing
		// selected does not check auxiliary.
		if (hasPioneerReport())
			outState.putInt("PioneerReport", getPioneerChoice());

		outState.putString("Notes", notesEdit.getText().toString());

		hoursInput.savePreviousValue("Hours", outState);
		minutesInput.savePreviousValue("Minutes", outState);
		milesInput.savePreviousValue("Miles", outState);
		placementsInput.savePreviousValue("Placements", outState);
		videoInput.savePreviousValue("Video", outState);
		returnVisitsInput.savePreviousValue("ReturnVisits", outState);
		bibleStudiesInput.savePreviousValue("BibleStudies", outState);
		bibleStudies2Input.savePreviousValue("BibleStudies2", outState);
	}

	/**
	 * With a Month extra, a month before today gives its first day, a month matching today gives
	 * today, and a later month gives its last day through +1 month and -1 day.
	 */
	public final DateValue createDateFromBundle(Bundle bundle)
	{
		int year = bundle.getInt("Year");
		if (bundle.containsKey("Month"))
		{
			DateValue result = new DateValue(year, bundle.getInt("Month"), 1);
			DateValue today = StringUtils.today();

			if (result.isSame(today))
				return today;

			if (result.isBefore(today))
				return result;

			result.addMonths(1);
			result.addDays(-1);
			return result;
		}
		else
		{
			// Without a Month, the search starts on the first of month index 8 of the given year
			// and looks for the latest report in the publisher's period, newest year and month
			// first.
			DateValue result = new DateValue(year, 8, 1);

			BaseDatabase db = getDatabase();
			long publisherId = bundle.getLong("idPublisher");
			String selection = AttendanceDatabase.publisherSelection("reports", result, 5);
			ArrayList args = AttendanceDatabase.buildReportArgs(result, 5, publisherId);
			String orderBy = "Year".concat(" DESC,").concat("Month").concat(" DESC");

			Integer month = null;
			Cursor cursor = null;
			try
			{
				String[] columns = {"Month"};
				cursor = BaseDatabase.query(db.sqlDatabase, "reports", columns, selection,
						BaseDatabase.toStringArray(args), orderBy, "1");
				if (cursor.moveToFirst())
					month = cursor.getInt(0);
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}

			// With no report found in the current service year, a date up to the 20th steps back
			// by its day count to the last day of the previous month, unless the month index is 8.
			// Example: the 15th goes back 15 days. In other years the first of month 8 is kept.
			if (month == null)
			{
				DateValue today = StringUtils.today();
				if (year == today.getServiceYear())
				{
					int day = today.day;
					if (day <= 20 && today.month != 8)
						today.addDays(-day);

					result = today;
				}
			}
			else
			{
				// Month index 7 closes the period, so the 31st of month 7 in the next calendar
				// year is used.
				if (month.intValue() == 7)
					result = new DateValue(year + 1, month.intValue(), 31);
				else
				{
					// Months below 8 belong to year + 1. Going to the 1st, adding two months and
					// subtracting a day gives the last day of the month after the latest report.
					// Example: latest report in month 10 gives the 31st of month 11.
					result = new DateValue(month.intValue() < 8 ? year + 1 : year, month.intValue(), 1);
					result.addMonths(2);
					result.addDays(-1);
				}
			}
			return result;
		}
	}

	/**
	 * Formats a whole number of hours through TimeSpan with zero minutes and seconds.
	 */
	public final String formatHours(int hours)
	{
		return new TimeSpan(hours, 0, 0, 0).format(this);
	}

	/**
	 * Compares the numeric inputs with the extras. A missing key reads as 0, so for a new report
	 * any nonzero value counts as a change.
	 */
	public final boolean hasChanges()
	{
		return intentExtras.getInt("Hours") != hoursInput.getValue()
				|| intentExtras.getInt("Minutes") != minutesInput.getValue()
				|| intentExtras.getInt("Placements") != placementsInput.getValue()
				|| intentExtras.getInt("Video") != videoInput.getValue()
				|| intentExtras.getInt("ReturnVisits") != returnVisitsInput.getValue()
				|| intentExtras.getInt("BibleStudies") != bibleStudiesInput.getValue()
				|| intentExtras.getInt("BibleStudies2") != bibleStudies2Input.getValue()
				|| intentExtras.getInt("Miles") != milesInput.getValue()
				|| AppUtils.isCheckBoxChanged(otherCongregationCheck, "OtherCongregation", intentExtras);
	}

	/**
	 * A new report has no stored baseline, so its original date and pioneer choice are recomputed
	 * the same way onCreate derived them. That costs a database query on each back press.
	 */
	public final boolean confirmDiscard()
	{
		DateValue oldDate;
		int oldPioneerChoice;
		int oldConstructionChoice;

		if (isNew)
		{
			oldDate = createDateFromBundle(intentExtras);
			oldPioneerChoice = getPioneerValue();
			oldConstructionChoice = this.constructionServant;
		}
		else
		{
			oldDate = new DateValue(intentExtras);
			oldPioneerChoice = intentExtras.getInt("PioneerReport");
			oldConstructionChoice = intentExtras.getInt("ConstructionServant");
		}
		boolean isModified = hasChanges()
				|| !date.isSame(oldDate)
				|| getPioneerChoice() != oldPioneerChoice
				|| intentExtras.getInt("TSHours") != tsHours
				|| !StringUtils.areEqual(intentExtras.getString("TSNotes"), tsNotes)
				|| intentExtras.getInt("HoursLDC") != ldcHours
				|| !StringUtils.areEqual(intentExtras.getString("AANotes"), ldcNotes)
				|| (constructionCheck.isChecked() ? 1 : 0) != oldConstructionChoice
				|| AppUtils.isTextChanged(notesEdit, "Notes", intentExtras);

		// When something changed, a dialog is shown and false is returned without finishing.
		// Otherwise the activity closes with RESULT_CANCELED.
		if (isModified)
		{
			new AlertDialog.Builder(this).setTitle(getTitle()).setIcon(AppUtils.getTintedIcon(this, R.drawable.ic_warning_white))
					.setMessage(R.string.discard_changes)
					.setPositiveButton(R.string.continue_save, new ServiceDetailDialogListener(this, 4)).setNegativeButton(R.string.cancel, null)
					.show();
			return false;
		}
		else
		{
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
	}

	/**
	 * Builds a text report from the visible form and hands it to MarkupWriter for sending or
	 * sharing. With "no report" checked, only the heading, that label, the other-congregation line
	 * and the notes are written.
	 */
	public final void shareReport(ExportType exportType)
	{
		MarkupWriter writer = new MarkupWriter(this);
		writer.appendBoldLine(getString(R.string.service_report));
		writer.addLine(fullName);
		writer.addLine(date.format(this));

		writer.appendResource(R.string.service);
		if (noReportRadio.isChecked())
		{
			writer.addLine(noReportRadio.getText().toString());
		}
		else
		{
			TimeSpan timeSpan = new TimeSpan(hoursInput.getValue(), minutesInput.getValue(), 0, 0);

			// In read-only mode placements, video, hours and return visits are replaced by a
			// single read-only line.
			if (!isReadOnly)
			{
				writer.addCount(placementsInput.getCaption(), placementsInput.getValue());
				writer.addCount(videoInput.getCaption(), videoInput.getValue());
				writer.appendResourceItem(R.string.field_hours, timeSpan.format(this));
				writer.addCount(returnVisitsInput.getCaption(), returnVisitsInput.getValue());
			}
			else
			{
				writer.addLine(getString(R.string.read_only));
			}
			writer.addCount(bibleStudiesInput.getCaption(), bibleStudiesInput.getValue());

			if (bibleStudies2Input.getVisibility() == View.VISIBLE)
				writer.addCount(bibleStudies2Input.getCaption(), bibleStudies2Input.getValue());

			if (pioneerOneRadio.isChecked())
				writer.addLine(pioneerOneRadio.getText().toString());
			else if (pioneerTwoRadio.isChecked())
				writer.addLine(pioneerTwoRadio.getText().toString());
			else if (pioneerThreeRadio.isChecked())
				writer.addLine(pioneerThreeRadio.getText().toString());
			else if (pioneerFourRadio.isChecked())
				writer.addLine(pioneerFourRadio.getText().toString());

			if (constructionCheck.isChecked())
				writer.addLine(constructionCheck.getText().toString());

			// In read-only mode hours are written only for pioneer choices 1–4, matching when
			// updateDate keeps the hours input visible.
			if (isReadOnly & getPioneerChoice() >= 1)
				writer.appendResourceItem(R.string.field_hours, timeSpan.format(this));

			if (summaryButton.getVisibility() == View.VISIBLE)
			{
				if (ldcHours != 0 || tsHours != 0)
				{
					writer.appendResource(R.string.ldc);
					if (ldcHours != 0)
					{
						String description = StringUtils.isNullOrEmpty(ldcNotes) ? getString(R.string.ldc) : ldcNotes;
						// The default LDC label is replaced by the construction-service text.
						// Custom notes are kept as written.
						if (StringUtils.areEqual(description, getString(R.string.ldc)))
							description = getString(R.string.construction_service);

						writer.appendLabeledItem(description, formatHours(ldcHours));
					}

					if (tsHours != 0)
					{
						String description = StringUtils.isNullOrEmpty(tsNotes) ? getString(R.string.tsb) : tsNotes;
						writer.appendLabeledItem(description, formatHours(tsHours));
					}

					writer.appendLabeledItem(getString(R.string.total_service_time), formatHours(getTotalHours()));
				}
			}

			if (milesInput.getVisibility() == View.VISIBLE)
				writer.addCount(milesInput.getCaption(), milesInput.getValue());
		}

		if (otherCongregationCheck.isChecked())
			writer.addLine(otherCongregationCheck.getText().toString());

		writer.appendBulletsWithHeading(R.string.notes_title, notesEdit.getText().toString());

		writer.shareReport(exportType, StringUtils.joinWith(date.format(this), " \u2022 ", fullName));
	}

	/**
	 * Writes the report in one of four ways, by isNew and isTemp. Recount failures after a write
	 * are reported but do not fail the save. Any other exception shows an error, a toast follows,
	 * and the activity stays open.
	 */
	public final void saveReport()
	{
		boolean result;

		try
		{
			AttendanceDatabase db = getDatabase();
			ContentValues values =
					AttendanceDatabase.buildReportValues(date,
							hoursInput.getValue(),
							minutesInput.getValue(),
							placementsInput.getValue(),
							videoInput.getValue(),
							returnVisitsInput.getValue(),
							bibleStudiesInput.getValue(),
							bibleStudies2Input.getValue(),
							milesInput.getValue(),
							getPioneerChoice(),
							ldcHours, ldcNotes, tsHours, tsNotes,
							constructionCheck.isChecked() ? 1 : 0,
							otherCongregationCheck.isChecked() ? 1 : 0,
							notesEdit.getText().toString());

			if (isNew)
			{
				if (isTemp)
				{
					// Looks up an existing report for the same period so it can be replaced
					Bundle bundle = SecretaryUtils.loadReportsForPeriod(publisherId, date, this);
					long replacedReportId = bundle != null ? bundle.getLong(BaseColumns._ID) : -1L;

					BaseDatabase insertDb = getDatabase();
					long publisherId = this.publisherId;
					values.put("idPublisher", Long.valueOf(publisherId));
					// The new row is inserted before the replaced one is deleted, so a failed
					// insert leaves the old report in place.
					long newId = insertDb.insert(values, "reports");
					if (newId != -1L)
					{
						Context context = insertDb.context;
						try
						{
							AttendanceDatabase.updateIrregularCount(insertDb.sqlDatabase, publisherId, true, context);
						}
						catch (Exception e)
						{
							ErrorHandler.reportError(e, context);
						}
					}
					reportId = newId;

					// The replaced report is deleted only when the insert succeeded and an earlier
					// report was found.
					if (newId != -1L && replacedReportId != -1L)
					{
						BaseDatabase deleteDb = getDatabase();
						long deletePublisherId = this.publisherId;
						if (deleteDb.deleteById("reports", replacedReportId))
						{
							Context context = deleteDb.context;
							try
							{
								AttendanceDatabase.updateIrregularCount(deleteDb.sqlDatabase, deletePublisherId, true, context);
							}
							catch (Exception e)
							{
								ErrorHandler.reportError(e, context);
							}
						}
					}
				}
				else
				{
					BaseDatabase insertDb = getDatabase();
					long publisherId = this.publisherId;
					values.put("idPublisher", Long.valueOf(publisherId));
					long newId = insertDb.insert(values, "reports");
					if (newId != -1L)
					{
						Context context = insertDb.context;
						try
						{
							AttendanceDatabase.updateIrregularCount(insertDb.sqlDatabase, publisherId, true, context);
						}
						catch (Exception e)
						{
							ErrorHandler.reportError(e, context);
						}
					}
					reportId = newId;
				}
				result = reportId != -1L;
			}
			else if (isTemp)
			{
				// An existing temporary report is updated in "reports_temp" with no
				// irregular-count recount.
				result = getDatabase().updateById("reports_temp", values, reportId);
			}
			else
			{
				BaseDatabase updateDb = getDatabase();
				long publisherId = this.publisherId;
				if (!updateDb.updateById("reports", values, reportId))
				{
					result = false;
				}
				else
				{
					Context context = updateDb.context;
					try
					{
						AttendanceDatabase.updateIrregularCount(updateDb.sqlDatabase, publisherId, true, context);
					}
					catch (Exception e)
					{
						ErrorHandler.reportError(e, context);
					}
					result = true;
				}
			}
		}
		catch (Exception e)
		{
			ErrorHandler.showActivityError(e, this);
			result = false;
		}

		if (result)
			finishWithResult();
		else
			ErrorHandler.showErrorToast(this);
	}

	/**
	 * Fills the twelve-month spinner for the service year of the current date, then loads all
	 * numeric inputs and the LDC/TS fields from the given bundle. The bundle is either the intent
	 * extras or the saved instance state.
	 */
	public final void populateMonths(Bundle bundle)
	{
		int position = 0;
		int selection = 0;
		ArrayList<PublisherFilter> months = new ArrayList<>();

		DateValue selectedDate = date;

		// Service year runs from September to August
		String year = String.valueOf(selectedDate.getServiceYear());
		// Month indexes 8–11 use the service year and 0–7 use the next year. The spinner selection
		// is the position of the current date's month; for example, month 2 lands at position 6.
		for (int month = 8; month < 12; month++)
		{
			String title = StringUtils.getMonthName(this, month).concat(" ").concat(year).toString();
			months.add(new PublisherFilter(title, title, month));
			if (month == selectedDate.month)
				selection = position;
			position++;
		}
		year = String.valueOf(selectedDate.getServiceYear() + 1);
		boolean first = true;
		for (int month = 0; month < 8; month++)
		{
			months.add(new PublisherFilter(month, StringUtils.getMonthName(this, month).concat(" ").concat(year).toString(), first));
			if (month == selectedDate.month)
				selection = position;
			position++;
			first = false;
		}
		MonthSpinnerAdapter adapter = monthAdapter;
		String allItem = getString(R.string.attendance);
		PagerAdapterBase pager = adapter.pagerAdapter;
		// Keeps the adapter's selected id tied to the item the pager currently shows, or position
		// 0 when there is no pager.
		int currentItem = pager != null ? pager.viewPager.getCurrentItem() : 0;
		PagerAdapterBase currentPager = adapter.pagerAdapter;
		ReportItem item;
		int value;
		if (currentPager != null && (item = currentPager.findItem(currentItem)) != null)
			value = item.id;
		else
			value = 0;
		adapter.setItems(months, adapter.getItemIdAt(value));
		adapter.showAll = false;
		adapter.title = allItem;
		adapter.enabled = true;
		adapter.notifyDataSetChanged();

		monthAdapter.selectPosition(selection, true);

		int minutes = bundle.getInt("Minutes");
		minutesInput.setValue(minutes);

		// Read-only hides minutes. A stored nonzero value always shows them. Dates in or before
		// 2020 with a month index below 10 show minutes only when the publisher reports in
		// 15-minute increments. All later dates show them.
		if (isReadOnly)
		{
			minutesInput.setVisibility(View.GONE);
		}
		else
		{
			if (minutes > 0)
			{
				minutesInput.setVisibility(View.VISIBLE);
			}
			else if (date.year <= 2020
					&& !(date.year == 2020 && date.month > 10)
					&& !(date.year == 2020 && date.month == 10 && date.day >= 1))
			{
				minutesInput.setVisibility(report15Increments == 1 ? View.VISIBLE : View.GONE);
			}
			else
			{
				minutesInput.setVisibility(View.VISIBLE);
			}
		}

		boolean hasServiceHours = false;

		int hours = 0;
		// Hours count as entered when the key exists and hours, minutes or PioneerReport is
		// nonzero, so a pioneer report with 0 hours shows "0" instead of an empty field.
		if (bundle.containsKey("Hours"))
		{
			hours = bundle.getInt("Hours");
			hasServiceHours = hours != 0 || minutes != 0 || bundle.getInt("PioneerReport") != 0;
		}

		if (hours > 0 || hasServiceHours)
			hoursInput.setValue(hours);
		else
			hoursInput.clearValue();

		// The LDC and TS fields must be loaded before updateSummary reads them.
		ldcHours = bundle.getInt("HoursLDC");
		ldcNotes = bundle.getString("AANotes");
		tsHours = bundle.getInt("TSHours");
		tsNotes = bundle.getString("TSNotes");
		updateSummary();

		int miles = bundle.getInt("Miles");
		milesInput.setValue(miles);

		// Stored nonzero miles or second Bible-study values are shown even when initViews hid the
		// input because of the preferences.
		if (miles > 0)
		{
			int distanceId = GeneralPreference.getPrefDistance(this);
			milesInput.setVisibility(View.VISIBLE);
			milesInput.setCaption(GeneralPreference.getPrefDistanceTitle(distanceId));
		}

		placementsInput.setValue(bundle.getInt("Placements"));
		videoInput.setValue(bundle.getInt("Video"));
		returnVisitsInput.setValue(bundle.getInt("ReturnVisits"));
		bibleStudiesInput.setValue(bundle.getInt("BibleStudies"));

		int studies2 = bundle.getInt("BibleStudies2");
		bibleStudies2Input.setValue(studies2);

		if (studies2 > 0)
		{
			bibleStudies2Input.setVisibility(View.VISIBLE);
			bibleStudies2Input.setCaption(GeneralPreference.getBibleStudy2Title(this));
		}
	}

	/**
	 * Returns true when the save may go ahead now. For a report in a locked month that does not
	 * match one of the exemptions, it shows the confirmation dialog and returns false instead.
	 */
	public final boolean needsConfirmation()
	{
		if (this.isTemp)
			return true;

		// A new report with pioneer three or four, other congregation or construction checked
		// skips the lock check.
		if (isNew)
		{
			if (pioneerThreeRadio.isChecked()
					|| pioneerFourRadio.isChecked()
					|| otherCongregationCheck.isChecked()
					|| constructionCheck.isChecked())
				return true;
		}
		else
		{
			// An existing report skips the check when one of those flags is checked and was
			// already set in the extras.
			if ((pioneerThreeRadio.isChecked() && intentExtras.getInt("PioneerReport") == 3)
					|| (pioneerFourRadio.isChecked() && intentExtras.getInt("PioneerReport") == 4)
					|| (otherCongregationCheck.isChecked() && intentExtras.getInt("OtherCongregation") == 1)
					|| (constructionCheck.isChecked() && intentExtras.getInt("ConstructionServant") == 1))
				return true;

			DateValue currentDate = date;
			Bundle bundle = intentExtras;
			String alt = "";
			int year = bundle.getInt("Year".concat(alt));
			int month = bundle.getInt("Month".concat(alt));
			if (bundle.getInt("Day".concat(alt)) == 0) {}
			// An existing report whose month, year, pioneer choice, construction flag and values
			// are all unchanged also skips the lock check.
			if (currentDate.month == month && currentDate.year == year
					&& intentExtras.getInt("PioneerReport") == getPioneerChoice()
					&& !AppUtils.isCheckBoxChanged(constructionCheck, "ConstructionServant", intentExtras)
					&& !hasChanges())
			{
				return true;
			}
		}

		DialogInterface.OnClickListener listener = new ServiceDetailDialogListener(this, 1);
		DialogInterface.OnClickListener cancelListener = new ServiceDetailDialogListener(this, 2);

		if (getDatabase().isMonthLocked(date))
		{
			ServiceDetailSave.showConfirmDialog(this, date, listener, cancelListener);
			return false;
		}

		return true;
	}

	/**
	 * Builds an intent for AdjustmentsDetailSave carrying the last locked month. The database is
	 * closed in the finally block even when building fails.
	 */
	public static Intent createReportIntent(Activity activity, Bundle bundle, boolean showConfirmation)
	{
		String suffix = "";
		AttendanceDatabase db = new AttendanceDatabase(activity, true);
		Intent intent;

		try
		{
			db.openDatabase();
			intent = new Intent(activity, AdjustmentsDetailSave.class);

			db.getLastLockedMonth().addToIntent(intent, "");

			// Negative adjustments are added only when confirmation is not requested and the
			// bundle's date falls in a locked month.
			if (!showConfirmation
					&& db.isMonthLocked(new DateValue(bundle)))
			{
				int pioneer = bundle.getInt("PioneerReport");

				// Choices 1 and 2 use the two AttendanceDatabase suffixes. Choices 3 and 4 give
				// null, which skips the adjustments. Auxiliary and any other value keep the empty
				// suffix.
				switch (pioneer)
				{
					case 1:
						suffix = AttendanceDatabase.reportSuffix;
						break;
					case 2:
						suffix = AttendanceDatabase.reportSuffixAlt;
						break;
					case 3:
					case 4:
						suffix = null;
						break;
				}

				// No-report, other-congregation and construction-servant reports add no
				// adjustment.
				if (suffix != null
						&& pioneer != -1
						&& bundle.getInt("OtherCongregation") == 0
						&& bundle.getInt("ConstructionServant") == 0)
				{
					// Each value is stored negated under its suffixed key. Example: with the empty
					// suffix, 10 hours become "Hours" = -10 and the report count becomes -1.
					intent.putExtra("ReportCount".concat(suffix), -1);
					intent.putExtra("Placements".concat(suffix), -bundle.getInt("Placements"));
					intent.putExtra("Video".concat(suffix), -bundle.getInt("Video"));
					intent.putExtra("Hours".concat(suffix), -bundle.getInt("Hours"));
					intent.putExtra("Minutes".concat(suffix), -bundle.getInt("Minutes"));
					intent.putExtra("ReturnVisits".concat(suffix), -bundle.getInt("ReturnVisits"));
					intent.putExtra("BibleStudies".concat(suffix), -bundle.getInt("BibleStudies"));
					intent.putExtra("HasData", true);
				}
			}
		}
		finally
		{
			db.flushAndClose();
		}
		return intent;
	}

	public static void showConfirmDialog(Context context, DateValue date, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener)
	{
		String message = StringUtils.joinWith(context.getString(R.string.locked_month_fmt, date.format(context)),
										"\n",
										context.getString(R.string.continue_saving_report));

		// Continue calls listener, the negative button calls cancelListener, and the neutral
		// button only closes the dialog.
		new AlertDialog.Builder(context)
				.setTitle(R.string.attendance)
				.setIcon(AppUtils.getTintedIcon(context, R.drawable.ic_warning_white))
				.setMessage(message)
				.setPositiveButton(R.string.continue_save, listener)
				.setNegativeButton(R.string.cancel, cancelListener)
				.setNeutralButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * An auxiliary report whose hours reach the yearly quota for the date shows a dialog and
	 * returns false, so the save is not run from this path.
	 */
	public final boolean checkHoursLimit()
	{
		if (auxiliaryRadio.isChecked() && hoursInput.getValue() >= SecretaryUtils.getYearlyQuota(date))
		{
			AppUtils.showMessageDialog(this, getString(R.string.attendance),
					StringUtils.joinWith(
							getString(R.string.sufficient_hours_fmt, Integer.valueOf(hoursInput.getValue())),
							"\n",
							getString(R.string.continue_reporting)),
					new ServiceDetailDialogListener(this, 0));
			return false;
		}
		return true;
	}

	/**
	 * Checks run in order, and each later check runs only when all earlier ones passed. On
	 * success, this method also clears hidden fields and rejects a second report in the same
	 * period.
	 */
	public final boolean validateInputs()
	{
		boolean result = true;

		// The second Bible-study count may not exceed the first.
		if (bibleStudies2Input.getValue() > bibleStudiesInput.getValue())
		{
			bibleStudiesInput.setError(getString(R.string.value_exceeds_limit));
			result = false;
		}
		else
			bibleStudiesInput.setError(null);

		// Some radio, including auxiliary or no report, must be checked.
		if (result && !hasPioneerReport())
		{
			captionView.setError(getString(R.string.value_exceeds_limit));
			result = false;
		}
		else
			captionView.setError(null);

		// "No report" may not carry any hours or minutes.
		if (result && noReportRadio.isChecked() && (hoursInput.getValue() > 0 || minutesInput.getValue() > 0))
		{
			captionView.setError(getString(R.string.value_exceeds_limit));
			result = false;
		}
		else if (result)
			captionView.setError(null);

		// Pioneer choices 1–4 need the hours text filled in; a typed 0 passes.
		if (result && getPioneerChoice() >= 1 && StringUtils.isTextEmpty(hoursInput.editText))
		{
			hoursInput.setError(getString(R.string.value_exceeds_limit));
			result = false;
		}
		else
			hoursInput.setError(null);

		// Read-only non-pioneer reports have their hidden time cleared before saving.
		if (result)
		{
			if (isReadOnly && getPioneerChoice() < 1)
			{
				hoursInput.clearValue();
				minutesInput.clearValue();
			}

			// LDC and TS data are kept only for the second pioneer choice and are cleared for
			// every other choice.
			if (!pioneerTwoRadio.isChecked())
			{
				ldcHours = 0;
				ldcNotes = "";
				tsHours = 0;
				tsNotes = "";
			}
		}

		// Temporary reports skip the duplicate check, because saveReport replaces the existing
		// report for that period.
		if (result && !isTemp)
		{
			BaseDatabase db = getDatabase();
			long reportId = this.reportId;
			StringBuilder builder = new StringBuilder();
			builder.append(AttendanceDatabase.publisherSelection("reports", date, 1));

			ArrayList<String> args = new ArrayList<>();
			args.addAll(AttendanceDatabase.buildReportArgs(date, 1, publisherId));

			// An existing report excludes its own row, so it does not count as its own duplicate.
			if (reportId > 0)
			{
				builder.append(" And _id!= ? ");
				args.add(String.valueOf(reportId));
			}

			// A nonzero id means another report for this publisher and period already exists; a
			// dialog is shown and the save stops.
			if (db.findIdOrDefault("reports", builder.toString(), BaseDatabase.toStringArray(args), 0L) != 0L)
			{
				new AlertDialog.Builder(this).setTitle(R.string.attendance)
						.setMessage(StringUtils.concatAll(getString(R.string.adding_more_than_1_report_fmt),
								" ".concat(getString(R.string.on_date, fullName)),
								" ".concat(getString(R.string.choose_another_date, date.format(this)))))
						.setIcon(AppUtils.getTintedIcon(this, R.drawable.ic_warning_white))
						.setPositiveButton(android.R.string.ok, null).show();
				return false;
			}
		}
		return result;
	}
}
