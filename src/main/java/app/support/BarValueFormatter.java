package app.support;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Text over a bar: the value as a whole number, nothing for zero, and at most maxLength
 * characters (longer numbers are cut to that many significant digits and marked with "…").
 */
public final class BarValueFormatter implements IValueFormatter {
	public final int maxLength;

	public BarValueFormatter(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
		int rounded = Math.round(value);
		if (rounded == 0)
			return "";
		String text = String.valueOf(rounded);
		return text.length() <= maxLength ? text : text.substring(0, maxLength - 1) + "…";
	}
}
