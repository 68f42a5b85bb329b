package support;

import android.content.Context;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import app.model.DateValue;

/**
 * Labels of a chart's x axis, where x counts the months (unit MONTHS, the only one) from the start
 * date, labelled in the app's language: "Jan 2024". The axis argument is not used, so it may be null.
 */
public final class DateAxisFormatter implements IAxisValueFormatter {
	public static final int MONTHS = 0;

	public final Context context;
	public final DateValue start;
	public final int unit;

	public DateAxisFormatter(Context context, DateValue start, int unit) {
		this.context = context;
		this.start = start;
		this.unit = unit;
	}

	@Override
	public String getFormattedValue(float value, AxisBase axis) {
		if (start == null)
			return "";
		DateValue month = start.copy();
		month.addMonths(Math.round(value));
		return month.formatMonth(context, true);
	}
}
