package app.report;

import android.content.DialogInterface;

/**
 * Buttons of the locked-month dialog of a service report: 0 saves the report anyway, 1 carries it
 * into the month's adjustments instead.
 */
public final class ServiceDetailCallback implements DialogInterface.OnClickListener {
	public final ServiceDetailDialogListener owner;
	public final int kind;

	public ServiceDetailCallback(ServiceDetailDialogListener owner, int kind) {
		this.owner = owner;
		this.kind = kind;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (kind == 0)
			owner.activity.saveReportAndFinish();
		else
			new ServiceDetailDialogListener(owner.activity, 1).onClick(dialog, which);
	}
}
