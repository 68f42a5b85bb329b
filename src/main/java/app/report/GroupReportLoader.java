package app.report;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import app.database.AttendanceFilter;
import app.error.AppUtils;
import app.loader.AsyncLoader;
import app.model.DateValue;

/**
 * Loads the attendance rows of a GroupReportFragment: one row per meeting for option 1, else one
 * row per month with the mid-week and weekend totals. The rows are read into the cursor before
 * the database is closed.
 */
public final class GroupReportLoader extends AsyncLoader {
	public final Bundle args;

	public GroupReportLoader(Context context, Bundle args) {
		super(context);
		this.args = args;
	}

	@Override
	public Object loadInBackground() {
		AttendanceDatabase db = new AttendanceDatabase(context, true);
		try {
			db.openDatabase();
			int option = args.getInt("Option");
			Cursor cursor = db.queryAttendance(new AttendanceFilter(args), new DateValue(args), option, args.getBoolean("orderAsc"), option != 1);
			if (cursor != null)
				cursor.getCount();
			return cursor;
		} catch (Exception e) {
			AppUtils.handleException(e, context);
			return null;
		} finally {
			db.flushAndClose();
		}
	}
}
