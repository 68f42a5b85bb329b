package app.report;

import android.app.Activity;
import android.os.Bundle;

import app.database.AttendanceFilter;
import app.loader.AsyncLoader;
import app.model.DateValue;

/**
 * Loads the attendance of one group for the card and chart of an AttendanceGraphFragment: the
 * arguments hold the group, the date and the period type ("Option"). The database is the
 * fragment's, opened and closed by it.
 */
public final class DialogHolder extends AsyncLoader {
	public final AttendanceDatabase database;
	public final Bundle args;

	public DialogHolder(Activity activity, AttendanceDatabase database, Bundle args) {
		super(activity);
		this.database = database;
		this.args = args;
	}

	@Override
	public Object loadInBackground() {
		return database.buildBarData(new AttendanceFilter(args), new DateValue(args), args.getInt("Option"));
	}
}
