package com.service.secretary;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineDataSet;

import app.callback.AppDelegate;
import app.chart.AdaptiveChartView;
import app.chart.ChartListener;
import app.model.DateValue;
import support.DateAxisFormatter;

/**
 * Bars and lines of the congregation totals, one x step per month from labels on; yearMode is
 * the report format of the month shown (from September 2023 on). A tapped value goes to the
 * listener with the value's period and the publisher-list option that its entry carries.
 */
public class CardGraphTotal extends AdaptiveChartView {
	/** The month at x = 0. */
	public DateValue labels;
	public Object valueRange;
	/** The period type of a tapped value. */
	public int source = 1;
	public boolean yearMode = false;
	/** False until the custom legend has been built for the current mode. */
	public boolean legendReady = false;
	public ChartListener listener;
	public final Period period = new Period();

	/** The shown period: its first month. */
	public final class Period {
		/** A copy of the month at x = 0, which the caller may move. */
		public DateValue getDate() {
			return labels.copy();
		}
	}

	public CardGraphTotal(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.card_graph_total);
		chart.setOnChartValueSelectedListener(new AppDelegate(0, this));
	}

	public void setOnClickDataListener(ChartListener listener) {
		this.listener = listener;
	}

	/** The unit of the x axis: one step per month in both report formats. */
	public int getAxisStart() {
		return DateAxisFormatter.MONTHS;
	}

	/** A line of the totals chart: drawn in the colour with a small circle on each value. */
	public static void styleLine(LineDataSet set, int color) {
		set.setColor(color);
		set.setCircleColor(color);
		set.setValueTextColor(color);
		set.setLineWidth(2f);
		set.setCircleRadius(3f);
	}
}
