package com.service.secretary;

import android.content.Context;
import android.util.AttributeSet;

import app.chart.AdaptiveChartView;
import app.model.DateValue;
import support.DateAxisFormatter;

/**
 * Bar chart of one publisher's hours, one bar per month from axisOption on, titled with the
 * report's title.
 */
public class CardGraphPublisher extends AdaptiveChartView {
	/** The month at x = 0. */
	public DateValue axisOption;
	public String title;

	public CardGraphPublisher(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.card_graph_publisher);
	}

	/** The x axis counts months. */
	public int getAxisTitle() {
		return DateAxisFormatter.MONTHS;
	}
}
