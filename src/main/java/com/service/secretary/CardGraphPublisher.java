package com.service.secretary;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import app.chart.AdaptiveChartView;
import app.chart.ChartListener;
import app.markup.MarkupWriter;
import app.model.DateValue;
import support.DateAxisFormatter;

/**
 * Bar chart of one publisher's hours, one bar per month from axisOption on, titled with the
 * report's title. A tapped bar goes to the listener as the period of its month.
 */
public class CardGraphPublisher extends AdaptiveChartView {
	/** The month at x = 0. */
	public DateValue axisOption;
	public String title;
	public ChartListener listener;

	public CardGraphPublisher(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.card_graph_publisher);
		chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, Highlight h) {
				if (listener == null || axisOption == null)
					return;
				DateValue month = axisOption.copy();
				month.addMonths(Math.round(e.getX()));
				listener.dispatchResult(new MarkupWriter(1, month), h.getDataSetIndex());
			}

			@Override
			public void onNothingSelected() {
			}
		});
	}

	public void setOnClickDataListener(ChartListener listener) {
		this.listener = listener;
	}

	/** The x axis counts months. */
	public int getAxisTitle() {
		return DateAxisFormatter.MONTHS;
	}
}
