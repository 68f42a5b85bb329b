package app.report;

import android.content.Context;
import android.os.Bundle;

import app.error.AppUtils;
import app.loader.AsyncLoader;
import app.model.DateValue;

/**
 * Loads the summary of one publisher over a period ("idPublisher", "FullName", the DateValue keys,
 * "Option"): the report figures, averages, pioneer quota and the monthly hours of the chart.
 */
public final class SummaryLoader extends AsyncLoader {

    public final long publisherId;
    public final String fullName;
    public final DateValue period;
    public final int option;

    public SummaryLoader(Context context, Bundle data) {
        super(context);
        this.publisherId = data.getLong("idPublisher");
        this.fullName = data.getString("FullName");
        this.period = new DateValue(data);
        this.option = data.getInt("Option");
    }

    @Override
    public Object loadInBackground() {
        AttendanceDatabase database = new AttendanceDatabase(context, true);
        try {
            database.openDatabase();
            return database.buildReport(publisherId, fullName, period, option);
        } catch (Exception e) {
            AppUtils.handleException(e, context);
            return null;
        } finally {
            database.flushAndClose();
        }
    }
}
