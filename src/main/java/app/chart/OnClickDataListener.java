package app.chart;

/**
 * Told when the user taps a chart of an AdaptiveChartView.
 */
public interface OnClickDataListener {
	void onDataClick();
}
