/*
 * Exports the monthly S-1 congregation report. A mode of 0 hands the whole job to
 * MainActivity.exportS1Report. Any other mode takes the PDF route: the configured template is
 * copied into the export folder and its layout is found by probing for known field names. Header
 * fields are then filled from preferences, count fields from a ServiceReport for the month, and
 * the average from the attendance database's bar data. The database is closed in finally. The
 * filler's streams are closed before the file is shared and again once the labelled block is left.
 */
package app.report;

import android.net.Uri;
import android.preference.PreferenceManager;

import app.action.ExportType;
import app.util.EnumCodes;
import app.compat.SecretaryUtils;
import app.database.AttendanceFilter;
import app.model.DateValue;
import app.pdf.forms.PdfFormFiller;
import util.AppUtils;
import com.service.secretary.MainActivity;
import com.service.secretary.preferences.ExportPreference;

/**
 * Runnable for the S-1 report: either hands the month to
 * {@link MainActivity#exportS1Report} or fills the S-1 PDF form with the
 * month's report totals and exports the completed file.
 */
public final class ExportS1Task implements Runnable {

	/**
	 * Selects the route in run(): 0 delegates to MainActivity.exportS1Report, and any other value
	 * fills the PDF form here.
	 */
	public final int mode;
	public final MainActivity activity;
	/**
	 * Month being exported. It names the output file, fills the month/year field and scopes the
	 * ServiceReport and the attendance data. It also decides, through
	 * SecretaryUtils.isAfterSeptember2023, whether the extra count fields are written.
	 */
	public final DateValue report;

	// Form layouts, recognised by the fields present in the PDF template
	private static final int TYPE_S1_ELDER = 5;
	private static final int TYPE_XX_S1_MINISTER = 8;
	private static final int TYPE_XX_S1_ELDER = 9;
	private static final int TYPE_S1_MINISTER = 11;
	private static final int TYPE_S1_MINISTER_2023 = 12;

	public ExportS1Task(MainActivity activity, DateValue currentDate, int pMode) {
		mode = pMode;
		this.activity = activity;
		report = currentDate;
	}

	/**
	 * Dispatches on mode only; activity and report are passed unchanged to whichever route is
	 * taken.
	 */
	@Override
	public final void run() {
		switch (mode) {
		case 0:
			MainActivity.exportS1Report(activity, report);
			break;
		default:
			exportS1Report();
			break;
		}
	}

	/**
	 * Populate the S-1 PDF form and export it.  A template without any of the
	 * known layouts is finished as is and handed off to
	 * {@link MainActivity#exportS1Report}.
	 */
	private void exportS1Report() {
		var date = report;
		var context = activity;
		var root = ExportPreference.GetExportS1Folder(context);
		// Returns before any toast, file or database work when the export folder reports that
		// permission is not granted.
		if (!root.requestStoragePermission(context)) {
			return;
		}

		// Shown before the slow work starts, so it appears even when later steps fail.
		error.AppUtils.showShortToastRes(context, 2131755320);

		PdfFormFiller pdfFormRef = new PdfFormFiller(context);
		// Declared null outside the try so the finally block can tell whether it was ever opened.
		// Early breaks and failures before the header fields are done leave it null.
		AttendanceDatabase database = null;
		// Labelled block: each break fill skips the remaining filling and exporting but still runs
		// finally and the trailing closeStreams.
		fill:
		try {
			String fileTag = date.format("-");
			// Copies the configured S-1 template into the export folder, named by the month's tag
			// plus "-S1". A false result abandons the export with no error message.
			boolean initialized = pdfFormRef.saveAs(ExportPreference.GetS1File(context), root, fileTag.concat("-S1"));
			if (!initialized) {
				break fill;
			}

			int pdfFormType;
			// First match wins, so the probe order matters: a template carrying several of these
			// fields is classed by the earliest one, and a template matching none is treated as
			// TYPE_S1_ELDER. The names probed in the last two checks are also used below as
			// signature field names, and the first two as congregation field names.
			if (pdfFormRef.hasField(context.getString(2131755848))) {
				pdfFormType = TYPE_S1_MINISTER;
			} else if (pdfFormRef.hasField(context.getString(2131755849))) {
				pdfFormType = TYPE_S1_MINISTER_2023;
			} else if (pdfFormRef.hasField(context.getString(2131755840))) {
				pdfFormType = TYPE_XX_S1_MINISTER;
			} else if (pdfFormRef.hasField(context.getString(2131755705))) {
				pdfFormType = TYPE_XX_S1_ELDER;
			} else {
				pdfFormType = TYPE_S1_ELDER;
			}

			// The TYPE_S1_ELDER route finishes the copied template unchanged and leaves the rest
			// to MainActivity.exportS1Report. No preference, database or report values are read on
			// this route.
			if (pdfFormType == TYPE_S1_ELDER) {
				pdfFormRef.finishForm("S1");
			}

			boolean defaultForm = pdfFormType == TYPE_S1_ELDER;
			if (defaultForm) {
				MainActivity.exportS1Report(context, date);
				break fill;
			}

			var preferences = PreferenceManager.getDefaultSharedPreferences(context);

			// Font sizes come from string preferences with resource defaults; header, count and
			// signature fields each use their own size.
			float fontSizeHeader = AppUtils.parseFloatSafe(preferences.getString("prefExportS1ConfSizeHeader", context.getString(2131755010)));
			float fontSizeReports = AppUtils.parseFloatSafe(preferences.getString("prefExportS1ConfSizeReports", context.getString(2131755011)));
			float fontSizeSignature = AppUtils.parseFloatSafe(preferences.getString("prefExportS1ConfSizeSignature", context.getString(2131755012)));

			// Field names are chosen by the position of the form type in its enumeration
			String fieldCongregation;
			// Only ordinals 7, 10 and 11 have their own names for the header fields, and every
			// other value uses the default name. The count fields below key instead on 8, 10 and
			// 11. Ordinals 10 and 11 share names everywhere except the congregation and city
			// fields.
			switch (EnumCodes.ordinal(pdfFormType)) {
			case 7: fieldCongregation = context.getString(2131755816); break;
			case 10: fieldCongregation = context.getString(2131755848); break;
			case 11: fieldCongregation = context.getString(2131755849); break;
			default: fieldCongregation = context.getString(2131755860); break;
			}
			pdfFormRef.setTextValue(fieldCongregation, preferences.getString("prefExportS1ConfCongregationName", ""), fontSizeHeader);

			String fieldCity;
			switch (EnumCodes.ordinal(pdfFormType)) {
			case 7: fieldCity = context.getString(2131755815); break;
			case 10: fieldCity = context.getString(2131755846); break;
			// With ordinal 11 the city value is written under an empty field name.
			case 11: fieldCity = ""; break;
			default: fieldCity = context.getString(2131755859); break;
			}
			pdfFormRef.setTextValue(fieldCity, preferences.getString("prefExportS1ConfCongregationCity", ""), fontSizeHeader);

			String fieldProvince;
			switch (EnumCodes.ordinal(pdfFormType)) {
			case 7: fieldProvince = context.getString(2131755819); break;
			case 10: case 11: fieldProvince = context.getString(2131755852); break;
			default: fieldProvince = context.getString(2131755863); break;
			}
			pdfFormRef.setTextValue(fieldProvince, preferences.getString("prefExportS1ConfCongregationProvince", ""), fontSizeHeader);

			String fieldMonthYear;
			switch (EnumCodes.ordinal(pdfFormType)) {
			case 7: fieldMonthYear = context.getString(2131755818); break;
			case 10: case 11: fieldMonthYear = context.getString(2131755851); break;
			default: fieldMonthYear = context.getString(2131755862); break;
			}
			// The month/year field takes the localised date text, not a preference.
			pdfFormRef.setTextValue(fieldMonthYear, date.formatDate(context), fontSizeHeader);

			String fieldCongNr;
			switch (EnumCodes.ordinal(pdfFormType)) {
			case 7: fieldCongNr = context.getString(2131755817); break;
			case 10: case 11: fieldCongNr = context.getString(2131755850); break;
			default: fieldCongNr = context.getString(2131755861); break;
			}
			pdfFormRef.setTextValue(fieldCongNr, preferences.getString("prefExportS1ConfCongregationNumber", ""), fontSizeHeader);

			// Opened only after all header fields are written, so a failure before this point
			// leaves database null and nothing to close.
			database = new AttendanceDatabase(context, true);
			database.openDatabase();

			// Supplies every count written below; each count uses the reports font size.
			var reporting = new ServiceReport(context, date);

			String fieldReportCount;
			switch (EnumCodes.ordinal(pdfFormType)) {
			case 8: fieldReportCount = context.getString(2131755696); break;
			case 10: case 11: fieldReportCount = context.getString(2131755854); break;
			default: fieldReportCount = context.getString(2131755831); break;
			}
			pdfFormRef.setIntValue(fieldReportCount, reporting.reportCount, fontSizeReports);

			String fieldBibleStudies;
			switch (EnumCodes.ordinal(pdfFormType)) {
			case 8: fieldBibleStudies = context.getString(2131755693); break;
			case 10: case 11: fieldBibleStudies = context.getString(2131755853); break;
			default: fieldBibleStudies = context.getString(2131755828); break;
			}
			pdfFormRef.setIntValue(fieldBibleStudies, reporting.bibleStudies, fontSizeReports);

			String fieldAuxReportCount;
			switch (EnumCodes.ordinal(pdfFormType)) {
			case 8: fieldAuxReportCount = context.getString(2131755689); break;
			case 10: case 11: fieldAuxReportCount = context.getString(2131755844); break;
			default: fieldAuxReportCount = context.getString(2131755824); break;
			}
			pdfFormRef.setIntValue(fieldAuxReportCount, reporting.auxReportCount, fontSizeReports);

			String fieldAuxHours;
			switch (EnumCodes.ordinal(pdfFormType)) {
			case 8: fieldAuxHours = context.getString(2131755687); break;
			case 10: case 11: fieldAuxHours = context.getString(2131755843); break;
			default: fieldAuxHours = context.getString(2131755822); break;
			}
			pdfFormRef.setIntValue(fieldAuxHours, reporting.auxHours, fontSizeReports);

			String fieldAuxBibleStudies;
			switch (EnumCodes.ordinal(pdfFormType)) {
			case 8: fieldAuxBibleStudies = context.getString(2131755686); break;
			case 10: case 11: fieldAuxBibleStudies = context.getString(2131755842); break;
			default: fieldAuxBibleStudies = context.getString(2131755821); break;
			}
			pdfFormRef.setIntValue(fieldAuxBibleStudies, reporting.auxBibleStudies, fontSizeReports);

			String fieldAltReportCount;
			switch (EnumCodes.ordinal(pdfFormType)) {
			case 8: fieldAltReportCount = context.getString(2131755702); break;
			case 10: case 11: fieldAltReportCount = context.getString(2131755857); break;
			default: fieldAltReportCount = context.getString(2131755837); break;
			}
			pdfFormRef.setIntValue(fieldAltReportCount, reporting.altReportCount, fontSizeReports);

			String fieldAltHours;
			switch (EnumCodes.ordinal(pdfFormType)) {
			case 8: fieldAltHours = context.getString(2131755700); break;
			case 10: case 11: fieldAltHours = context.getString(2131755856); break;
			default: fieldAltHours = context.getString(2131755835); break;
			}
			pdfFormRef.setIntValue(fieldAltHours, reporting.altHours, fontSizeReports);

			String fieldAltBibleStudies;
			switch (EnumCodes.ordinal(pdfFormType)) {
			case 8: fieldAltBibleStudies = context.getString(2131755699); break;
			case 10: case 11: fieldAltBibleStudies = context.getString(2131755855); break;
			default: fieldAltBibleStudies = context.getString(2131755834); break;
			}
			pdfFormRef.setIntValue(fieldAltBibleStudies, reporting.altBibleStudies, fontSizeReports);

			// Placements, video, hours and return visits, with their aux and alt counterparts, are
			// written only when isAfterSeptember2023 is false for the month. Here only ordinal 8
			// has its own names; ordinals 10 and 11 fall to the default names.
			if (!SecretaryUtils.isAfterSeptember2023(date)) {
				String fieldPlacements;
				switch (EnumCodes.ordinal(pdfFormType)) {
				case 8: fieldPlacements = context.getString(2131755695); break;
				default: fieldPlacements = context.getString(2131755830); break;
				}
				pdfFormRef.setIntValue(fieldPlacements, reporting.placements, fontSizeReports);

				String fieldVideo;
				switch (EnumCodes.ordinal(pdfFormType)) {
				case 8: fieldVideo = context.getString(2131755698); break;
				default: fieldVideo = context.getString(2131755833); break;
				}
				pdfFormRef.setIntValue(fieldVideo, reporting.video, fontSizeReports);

				String fieldHours;
				switch (EnumCodes.ordinal(pdfFormType)) {
				case 8: fieldHours = context.getString(2131755694); break;
				default: fieldHours = context.getString(2131755829); break;
				}
				pdfFormRef.setIntValue(fieldHours, reporting.hours, fontSizeReports);

				String fieldReturnVisits;
				switch (EnumCodes.ordinal(pdfFormType)) {
				case 8: fieldReturnVisits = context.getString(2131755697); break;
				default: fieldReturnVisits = context.getString(2131755832); break;
				}
				pdfFormRef.setIntValue(fieldReturnVisits, reporting.returnVisits, fontSizeReports);

				String fieldAuxPlacements;
				switch (EnumCodes.ordinal(pdfFormType)) {
				case 8: fieldAuxPlacements = context.getString(2131755688); break;
				default: fieldAuxPlacements = context.getString(2131755823); break;
				}
				pdfFormRef.setIntValue(fieldAuxPlacements, reporting.auxPlacements, fontSizeReports);

				String fieldAuxVideo;
				switch (EnumCodes.ordinal(pdfFormType)) {
				case 8: fieldAuxVideo = context.getString(2131755691); break;
				default: fieldAuxVideo = context.getString(2131755826); break;
				}
				pdfFormRef.setIntValue(fieldAuxVideo, reporting.auxVideo, fontSizeReports);

				String fieldAuxReturnVisits;
				switch (EnumCodes.ordinal(pdfFormType)) {
				case 8: fieldAuxReturnVisits = context.getString(2131755690); break;
				default: fieldAuxReturnVisits = context.getString(2131755825); break;
				}
				pdfFormRef.setIntValue(fieldAuxReturnVisits, reporting.auxReturnVisits, fontSizeReports);

				String fieldAltPlacements;
				switch (EnumCodes.ordinal(pdfFormType)) {
				case 8: fieldAltPlacements = context.getString(2131755701); break;
				default: fieldAltPlacements = context.getString(2131755836); break;
				}
				pdfFormRef.setIntValue(fieldAltPlacements, reporting.altPlacements, fontSizeReports);

				String fieldAltVideo;
				switch (EnumCodes.ordinal(pdfFormType)) {
				case 8: fieldAltVideo = context.getString(2131755704); break;
				default: fieldAltVideo = context.getString(2131755839); break;
				}
				pdfFormRef.setIntValue(fieldAltVideo, reporting.altVideo, fontSizeReports);

				String fieldAltReturnVisits;
				switch (EnumCodes.ordinal(pdfFormType)) {
				case 8: fieldAltReturnVisits = context.getString(2131755703); break;
				default: fieldAltReturnVisits = context.getString(2131755838); break;
				}
				pdfFormRef.setIntValue(fieldAltReturnVisits, reporting.altReturnVisits, fontSizeReports);
			}

			// The total and signature fields are written for every non-default layout, whatever
			// the month.
			String fieldTotal;
			switch (EnumCodes.ordinal(pdfFormType)) {
			case 8: fieldTotal = context.getString(2131755685); break;
			case 10: case 11: fieldTotal = context.getString(2131755841); break;
			default: fieldTotal = context.getString(2131755820); break;
			}
			pdfFormRef.setIntValue(fieldTotal, reporting.total, fontSizeReports);

			String fieldSignature;
			switch (EnumCodes.ordinal(pdfFormType)) {
			case 8: fieldSignature = context.getString(2131755705); break;
			case 10: case 11: fieldSignature = context.getString(2131755858); break;
			default: fieldSignature = context.getString(2131755840); break;
			}
			pdfFormRef.setTextValue(fieldSignature, preferences.getString("prefCongregationSecretary", ""), fontSizeSignature);

			// Nested try: a failure while building the average goes through handleException, and
			// the export still goes ahead without the average field.
			try {
				var lastFilter = new AttendanceFilter(0, "");
				var chartData = database.buildBarData(lastFilter, date, 1);
				// The S-1 asks for the average weekend attendance of the month (attendance2).
				Integer average = chartData.attendance2.scaledTargetSum();
				// A null average (no meetings) leaves the average field unset.
				if (average != null) {
					// Holds a resource id rather than a field name; it is resolved with getString
					// when written.
					int fieldAverage;
					switch (EnumCodes.ordinal(pdfFormType)) {
					case 8: fieldAverage = 2131755692; break;
					case 10:
					case 11: fieldAverage = 2131755845; break;
					default: fieldAverage = 2131755827; break;
					}
					pdfFormRef.setIntValue(context.getString(fieldAverage), average, fontSizeReports);
				}
			} catch (Exception e) {
				error.AppUtils.handleException(e, context);
			}

			// Read before closeStreams below, the last use of the filler on this path before the
			// export.
			Uri outputUri = pdfFormRef.target.outputUri;
			String title = context.getString(2131755497);
			String period = date.formatDate(context);
			// exportId mixes month and year; for example, month 5 of 2023 gives combineHash(5,
			// 202300). The multiplication is done in int and then widened to long.
			long yearPart = date.year * 100;
			int exportId = AppUtils.combineHash(date.month, yearPart);

			// Streams are closed before the notice and the export, so exportFile receives a URI
			// whose writer is already closed.
			pdfFormRef.closeStreams();

			SecretaryUtils.showSecretaryNotice(context);

			error.AppUtils.exportFile(ExportType.Export, outputUri, context, title, period, exportId, 2131230926, null, "pdf", "secretary", new String[0]);
		} catch (Exception ex) {
			// Any exception from saving, probing, filling or exporting ends the block with an
			// activity error. The finally still closes the database if it was opened.
			error.AppUtils.showActivityError(ex, context);
		} finally {
			if (database != null) {
				database.flushAndClose();
			}
		}
		// Runs after every way of leaving the block: the normal end, either break fill, or a
		// caught exception.
		pdfFormRef.closeStreams();
	}
}
