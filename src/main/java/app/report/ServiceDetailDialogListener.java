/*
 * Button handler for ServiceDetailSave dialogs, one instance per action code. Code 0 saves only
 * when needsConfirmation() is true, and code 2 always saves. Code 3 deletes a temporary report or
 * saves through the month-lock check. Code 1 opens the report screen with this report's values
 * added to the carried totals, and any other code cancels the screen.
 */
package app.report;

import android.content.DialogInterface;

import com.service.secretary.ServiceDetailSave;

public final class ServiceDetailDialogListener implements DialogInterface.OnClickListener {
	public final int action;
	public final ServiceDetailSave activity;

	public ServiceDetailDialogListener(ServiceDetailSave activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (action) {
		case 0:
			if (activity.needsConfirmation()) {
				activity.saveReport();
			}
			return;
		case 2:
			activity.saveReport();
			return;
		case 3:
			if (activity.isTemp) {
				// The screen finishes only when the delete succeeds.
				if (activity.getDatabase().deleteById("reports_temp", activity.reportId)) {
					activity.finishWithResult();
				}
			} else {
				saveReportChecked();
			}
			return;
		case 1:
			var save = activity;
			var intent = ServiceDetailSave.createReportIntent(save, save.intentExtras, save.isNew);
			int pioneerChoice = save.getPioneerChoice();
			String suffix;
			// Choice 1 and choice 2 use the database's report suffixes, choices 3 and 4 skip the
			// totals, and other values use the unsuffixed keys. A choice of -1 is still excluded
			// by the condition below.
			switch (pioneerChoice) {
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
			default:
				suffix = "";
				break;
			}

			// Add this report's values to the totals carried by the intent
			if (suffix != null && pioneerChoice != -1 && !save.otherCongregationCheck.isChecked() &&
					!save.constructionCheck.isChecked()) {
				String key = "ReportCount" + suffix;
				// Each key starts from 0 when absent; for example, a carried ReportCount of 3
				// becomes 4. Minutes are summed on their own and never carried into Hours.
				intent.putExtra(key, intent.getIntExtra(key, 0) + 1);

				key = "Placements" + suffix;
				int value = save.placementsInput.getValue();
				intent.putExtra(key, intent.getIntExtra(key, 0) + value);

				key = "Video" + suffix;
				value = save.videoInput.getValue();
				intent.putExtra(key, intent.getIntExtra(key, 0) + value);

				key = "Hours" + suffix;
				value = save.hoursInput.getValue();
				intent.putExtra(key, intent.getIntExtra(key, 0) + value);

				key = "Minutes" + suffix;
				value = save.minutesInput.getValue();
				intent.putExtra(key, intent.getIntExtra(key, 0) + value);

				key = "ReturnVisits" + suffix;
				value = save.returnVisitsInput.getValue();
				intent.putExtra(key, intent.getIntExtra(key, 0) + value);

				key = "BibleStudies" + suffix;
				value = save.bibleStudiesInput.getValue();
				intent.putExtra(key, intent.getIntExtra(key, 0) + value);

				intent.putExtra("HasData", true);
			}

			save.startActivityForResult(intent, 4);
			return;
		default:
			{
				activity.setResult(0);
				activity.finish();
			}
			break;
		}
	}

	/**
	 * When the report is not from another congregation and its month is locked, the confirm dialog
	 * takes over and nothing is saved here. Otherwise the report is saved and the screen finished.
	 */
	private void saveReportChecked() {
		var activity = this.activity;
		if (activity.intentExtras.getInt("OtherCongregation") != 1) {
			var callbackNew = new ServiceDetailCallback(this, 0);
			var callbackEdit = new ServiceDetailCallback(this, 1);

			if (activity.getDatabase().isMonthLocked(activity.date)) {
				ServiceDetailSave.showConfirmDialog(activity, activity.date, callbackNew, callbackEdit);
				return;
			}
		}
		activity.saveReportAndFinish();
	}
}
