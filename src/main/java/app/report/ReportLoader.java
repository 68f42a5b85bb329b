package app.report;

import android.content.Context;
import android.os.Bundle;

import app.error.AppUtils;
import app.loader.AsyncLoader;
import app.model.DateValue;

/**
 * Loads the congregation figures of one period ("Day" date, "Option" period type, "idGroup"):
 * mode 0 the six report groups of the detail page (a ReportSet), mode 1 the totals, S-10 and chart
 * data of the summary page (a ReportData).
 */
public final class ReportLoader extends AsyncLoader {
	public final Bundle args;
	public final int mode;

	public ReportLoader(Context context, Bundle args, int mode) {
		super(context);
		this.args = args;
		this.mode = mode;
	}

	@Override
	public Object loadInBackground() {
		AttendanceDatabase db = new AttendanceDatabase(context, true);
		try {
			db.openDatabase();
			DateValue date = new DateValue(args);
			int option = args.getInt("Option", 1);
			long groupId = args.getLong("idGroup");
			if (mode == 0)
				return db.buildReportGroups(option, groupId, date, false);
			return db.buildChartData(date, option, groupId);
		} catch (Exception e) {
			AppUtils.handleException(e, context);
			return null;
		} finally {
			db.flushAndClose();
		}
	}
}
