package com.service.secretary;

import android.content.Context;
import android.util.AttributeSet;

import app.attendance.CallbackAdapter;
import app.chart.AdaptiveChartView;
import app.chart.ChartListener;
import app.model.DateValue;
import support.DateAxisFormatter;

/**
 * Bar chart of the meeting attendance, one group of bars per month from startDate on. A tapped bar
 * goes to the listener with the month's period and the index of its data set.
 */
public class CardAttendanceGraph extends AdaptiveChartView {
	/** The month at x = 0. */
	public DateValue startDate;
	/** The period type of the data shown. */
	public int series;
	public ChartListener listener;

	public CardAttendanceGraph(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.card_attendance_graph);
		chart.setOnChartValueSelectedListener(new CallbackAdapter(this));
	}

	public void setOnClickDataListener(ChartListener listener) {
		this.listener = listener;
	}

	/** The x axis counts months. */
	public int getAxisMode() {
		return DateAxisFormatter.MONTHS;
	}
}
