/*
 * Click handler for controls on the ServiceDetailSave screen, one instance per action code. Codes
 * 0 and 1 open the local-designation dialog and the construction notice. Code 2 and any other
 * value step the minutes picker up or down by 15, wrapping within the hour without changing hours.
 */
package app.report;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.attendance.StringUtils;
import util.AppUtils;
import app.model.DateValue;
import app.model.DialogActionClickListener;
import app.model.TimeSpan;
import com.service.secretary.ServiceDetailSave;

public final class ServiceDetailClickListener implements View.OnClickListener {
	public final int action;
	public final ServiceDetailSave save;

	public ServiceDetailClickListener(ServiceDetailSave save, int action) {
		this.action = action;
		this.save = save;
	}

	@Override
	public final void onClick(View v) {
		ServiceDetailSave save = this.save;
		switch (action) {
		case 0:
			showLocalDesignationDialog();
			return;
		case 1:
			showConstructionDialog();
			return;
		case 2:
			int minutes = save.minutesInput.getValue();

			// For example, 50 becomes 65 % 60 = 5.
			minutes = (minutes + 15) % 60;

			save.minutesInput.setValue(minutes);
			break;
		default:
			minutes = save.minutesInput.getValue();

			// For example, 10 becomes -5, then 55.
			minutes -= 15;
			if (minutes < 0) {
				minutes += 60;
			}

			save.minutesInput.setValue(minutes);
			break;
		}
	}

	private void showLocalDesignationDialog() {
		var context = save;
		View dialogView = AppUtils.inflateLayout(context, 2131492961);

		final EditText hoursInput = (EditText) dialogView.findViewById(2131296299);
		final EditText remarksInput = (EditText) dialogView.findViewById(2131296300);
		final EditText countInput = (EditText) dialogView.findViewById(2131296306);
		final EditText noteInput = (EditText) dialogView.findViewById(2131296307);

		// The allowed maximum depends on the report month
		DateValue date = context.date;
		int year = date.year;
		int month = date.month;
		int maxAllowed;
		// Years before 2023, and 2023 with month below 2, take this branch. Within it, month 8 or
		// later counts toward the next year: 2019 month 9 becomes 2020 and gets 4500, while 2019
		// month 3 gets 4200. All later months get 3300.
		if (year <= 2023 && (year != 2023 || month < 2)) {
			if (month >= 8) {
				year++;
			}
			if (year >= 2020) {
				maxAllowed = 4500;
			} else {
				maxAllowed = 4200;
			}
		} else {
			maxAllowed = 3300;
		}

		TimeSpan hoursMax = new TimeSpan(0, maxAllowed, 0, 0);
		((TextView) dialogView.findViewById(2131296301))
				.setText(context.getString(2131755755, hoursMax.formatTime(context)));

		// Zero values leave the inputs empty instead of showing 0.
		int value = context.ldcHours;
		if (value != 0) {
			hoursInput.setText(String.valueOf(value));
		}

		remarksInput.setText(context.ldcNotes);

		value = context.tsHours;
		if (value != 0) {
			countInput.setText(String.valueOf(value));
		}

		noteInput.setText(context.tsNotes);

		var builder = new AlertDialog.Builder(context);
		builder.setTitle(2131755754).setIcon(AppUtils.getTintedIcon(context, 2131230866))
			.setView(dialogView).setPositiveButton(android.R.string.ok, null)
			.setNegativeButton(android.R.string.cancel, null).setCancelable(false);

		// The neutral button is offered only when some value is already stored.
		if (context.ldcHours != 0 || !StringUtils.isNullOrEmpty(context.ldcNotes) ||
				context.tsHours != 0 || !StringUtils.isNullOrEmpty(context.tsNotes)) {
			builder.setNeutralButton(2131755210, new DialogActionClickListener(6, this));
		}

		AlertDialog dialog = builder.create();

		dialog.show();

		// Set after show() because the dialog's buttons exist only once it is shown. Replacing the
		// listener stops the default auto-dismiss, so SaveDetailListener dismisses the dialog
		// itself.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new SaveDetailListener(this, hoursInput, remarksInput, countInput, noteInput, dialog));
	}

	private void showConstructionDialog() {
		var context = save;
		// Shown only when the construction box is checked; showOnceDialog is keyed by "ConsServ".
		if (context.constructionCheck.isChecked()) {
			AppUtils.showOnceDialog(context, 2131755464, context.getString(2131755463), "ConsServ");
		}
	}
}
