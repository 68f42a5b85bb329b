package support;

import android.content.Context;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DateFormatSymbols;

import app.model.DateValue;

/**
 * Labels of a chart's x axis, where x counts months (unit MONTHS, DateValue months 0 to 11) or years (unit YEARS) from the
 * start date: "Jan 24" or "2024". The axis argument is not used, so it may be null.
 */
public final class DateAxisFormatter implements IAxisValueFormatter {
	public static final int MONTHS = 0;
	public static final int YEARS = 1;

	public final Context context;
	public final DateValue start;
	public final int unit;
	private final String[] monthNames = new DateFormatSymbols().getShortMonths();

	public DateAxisFormatter(Context context, DateValue start, int unit) {
		this.context = context;
		this.start = start;
		this.unit = unit;
	}

	@Override
	public String getFormattedValue(float value, AxisBase axis) {
		if (start == null)
			return "";
		int offset = Math.round(value);
		if (unit == YEARS)
			return String.valueOf(start.year + offset);
		int months = start.year * 12 + start.month + offset;
		int year = Math.floorDiv(months, 12);
		return monthNames[Math.floorMod(months, 12)] + " " + String.format("%02d", year % 100);
	}
}
