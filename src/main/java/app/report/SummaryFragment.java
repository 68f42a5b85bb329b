/*
 * Shows a publisher's summary as four cards: report, service goal, averages and a bar chart of
 * hours. onCreate registers the fragment as its own loader callback, and onCreateView finds the
 * cards before starting SummaryLoader, whose result onLoadFinished binds to them. The host
 * activity must implement SummaryCallback, and a shared no-op listener takes its place before
 * attach and after detach. The extras use the same keys as PublisherReportFragment.
 */
package app.report;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.compat.SecretaryUtils;
import app.error.AppUtils;
import app.model.TimeSpan;
import app.ui.Allocation;
import support.DateAxisFormatter;
import app.loader.LoaderCallbacks;
import app.listener.IntegerValueFormatter;
import app.loader.AsyncLoader;
import app.model.BaseFragment;
import app.model.DateValue;
import app.actions.ActionRunnable;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.service.secretary.CardAverage;
import com.service.secretary.CardGoal;
import com.service.secretary.CardGraphPublisher;
import com.service.secretary.CardReportPublisher;
import com.service.secretary.R;

import java.util.ArrayList;
import app.util.UiUtils;

public class SummaryFragment extends BaseFragment implements LoaderCallbacks {

	public CardAverage averageCard;
	public CardGraphPublisher graphCard;
	
	/**
	 * Shared default, so callback is never null while the fragment is detached.
	 */
	public static final NoOpListener NO_OP_LISTENER = new NoOpListener();
	
	public CardGoal goalCard;

	public CardReportPublisher reportCard;

	public String fullName;
	public long publisherId;
	public DateValue period;
	public int option;
	
	public SummaryCallback callback = NO_OP_LISTENER;
	
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof SummaryCallback)
			callback = (SummaryCallback) activity;
		else
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
	}
	
	@Override
	public final void readExtras(Bundle extras) {
		publisherId = extras.getLong("idPublisher");
		fullName = extras.getString("FullName");
		period = new DateValue(extras);
		option = extras.getInt("Option");
	}
	
	@Override
	public final void writeExtras(Bundle data) {
		data.putLong("idPublisher", publisherId);
		data.putString("FullName", fullName);
		period.saveTo(data);
		data.putInt("Option", option);
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this fragment as the loader callbacks that receive onLoadFinished.
		loaderCallbacks = this;
	}
	
	@Override
	public final AsyncLoader onCreateLoader(int id, Bundle data) {
		return new SummaryLoader(errorContext, data);
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		callback = NO_OP_LISTENER;
	}

	@Override
	public final void onLoadFinished(AsyncLoader loader, Object data) {
		int visibility = View.VISIBLE;
		ReportData summary = (ReportData) data;
		// Nothing is bound unless the loader status is 0.
		if (loader.status == 0) {
			reportCard.formData = summary.allocation;
			reportCard.reportDetails = summary.summary;
			ReportStats report = summary.stats;
			reportCard.bindItem(report, new StringBuilder());
			// The goal card is shown only for an allocated goal and hidden otherwise.
			if (summary.allocation != null && summary.allocation.isAllocated()) {
				goalCard.setVisibility(View.VISIBLE);
				Allocation goal = summary.allocation;
				Context goalContext = goalCard.context;
				String sStatus = SecretaryUtils.getServiceStatusText(goal.status, -1, goalContext);
				goalCard.titleView.setText(sStatus);
				StringBuilder builder = new StringBuilder();
				builder.append(goalCard.formatGoal(R.string.hours, goal.quota.formatTime(goalContext)));
				builder.append("\n");
				// Done time is quota minus remaining, in minutes: a 600-minute quota with 150
				// remaining shows 450.
				builder.append(goalCard.formatGoal(R.string.goal_done, new TimeSpan(0, goal.quota.totalMinutes() - goal.remaining.totalMinutes(), 0, 0).formatTime(goalContext)));
				// The months line appears only when more than one month is left.
				if (goal.monthsLeft > 1) {
					builder.append("\n");
					int months = goal.monthsLeft;
					builder.append(goalContext.getString(R.string.goal_months) + goalContext.getString(R.string.format_separator) + " " + months);
				}
				if (goal.remaining != null) {
					builder.append("\n");
					builder.append(goalCard.formatGoal(R.string.goal_remaining, goal.remaining.formatTime(goalContext)));
				}
				if (goal.balance != null) {
					builder.append("\n");
					// A negative balance picks the behind label; zero or more picks the ahead
					// label.
					builder.append(goalCard.formatGoal(goal.balance.totalMinutes() < 0 ? R.string.goal_behind : R.string.goal_ahead,
							goal.balance.formatTime(goalContext)));
				}
				goalCard.subtitleView.setText(builder);
			}
			else
				goalCard.setVisibility(View.GONE);
			averageCard.bind(summary.summary);
			Context chartContext = graphCard.context;
			graphCard.axisOption = summary.startDate;
			graphCard.title = report.name;
			Summary average = summary.summary;
			BarChart chart = (BarChart) graphCard.chart;
			try {
				if (average != null && average.hasValues()) {
					// Old highlights are cleared before new data is set.
					chart.highlightValues(null);
					ArrayList entries = summary.barEntries;
					// The chart needs more than one bar entry; with fewer, or with no summary
					// values, the graph card is hidden.
					if (entries != null && entries.size() > 1) {
						BarDataSet set = new BarDataSet(summary.barEntries, chartContext.getString(R.string.hours));
						set.setColor(UiUtils.getThemeColor(chartContext, R.attr.chartColor));
						set.setValueTextColor(UiUtils.getColor(chartContext, R.color.text_normal));
						set.setValueFormatter(new IntegerValueFormatter(chartContext, true));
						int size = summary.barEntries.size();
						// Value text shrinks as bars increase: under 10 bars it is 7, under 20 it
						// is 6, otherwise 5, so 12 bars give 6.
						if (size < 10)
							set.setValueTextSize(7.0f);
						else if (size < 20)
							set.setValueTextSize(6.0f);
						else
							set.setValueTextSize(5.0f);
						chart.setData(new BarData(set));
						chart.getXAxis().setValueFormatter(new DateAxisFormatter(chartContext, graphCard.axisOption, graphCard.getAxisTitle()));
						chart.invalidate();
					}
					else
						visibility = View.GONE;
				}
				else
					visibility = View.GONE;
				// Visibility is set inside the try, so an exception while building the chart
				// leaves the card's visibility unchanged and goes to handleException.
				graphCard.setVisibility(visibility);
				chart.fitScreen();
			}
			catch (Exception e) {
				AppUtils.handleException(e, chartContext);
			}
		}
	}

	@Override
	public final void onLoaderReset() {
		
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.dashboard_fragment,
				container, false);

		reportCard = (CardReportPublisher) view.findViewById(R.id.report_panel);
		goalCard = (CardGoal) view.findViewById(R.id.goal_panel);
		graphCard = (CardGraphPublisher) view.findViewById(R.id.graph_panel);
		averageCard = (CardAverage) view.findViewById(R.id.summary_panel);
		graphCard.setOnClickDataListener(new ActionRunnable(21, this));
		// The loader starts only after all four cards have been found.
		startLoader(getStateBundle());
		return view;
	}

}
