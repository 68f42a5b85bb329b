/*
 * Shows attendance for one group as a summary card plus a bar chart, both filled from a single
 * background load. readExtras takes the group filter, an optional day and an optional option from
 * the arguments. onCreateView inflates the views, wires their click listeners and starts the
 * loader with the state bundle. onCreateLoader opens an AttendanceDatabase on first use and hands
 * it to a DialogHolder loader; onDestroy closes it. onLoadFinished binds the resulting MonthData
 * to the card and builds up to two bar series for the chart. The host activity must implement
 * AttendanceGraphCallbacks.
 */
package app.report;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.callback.AppDelegate;
import app.loader.AsyncLoader;
import app.database.AttendanceFilter;
import app.error.AppUtils;
import app.listener.ActionClickListener;
import app.model.BaseFragment;
import app.model.DateValue;
import app.support.BarValueFormatter;
import support.DateAxisFormatter;
import app.loader.LoaderCallbacks;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BaseDataSet;
import com.service.secretary.CardAttendance;
import com.service.secretary.CardAttendanceGraph;

import java.util.ArrayList;
import app.ui.UiUtils;

public class AttendanceGraphFragment extends BaseFragment implements LoaderCallbacks {

    /**
     * A shared do-nothing implementation, assigned while detached, so callbacks is never null.
     */
    public final static NoOpAttendanceGraphCallbacks noOpCallbacks = new NoOpAttendanceGraphCallbacks();
    public AttendanceGraphCallbacks callbacks = noOpCallbacks;
    public CardAttendance attendanceView;
    public CardAttendanceGraph graphView;

    public AttendanceFilter groupInfo;
    public AttendanceDatabase databaseHelper;
    public DateValue dayArgs;
    /**
     * Stays 0 unless the arguments hold "Option".
     */
    public int option;

    @Override
    public final void readExtras(Bundle args) {
        groupInfo = new AttendanceFilter(args);
        if (args.containsKey("Day")) {
            dayArgs = new DateValue(args);
        }
        if (args.containsKey("Option")) {
            option = args.getInt("Option");
        }
    }

    @Override
    public final void writeExtras(Bundle outState) {
        AttendanceFilter groupInfo = this.groupInfo;
        outState.putInt("idGroup", groupInfo.groupId);
        outState.putString("GroupDesc", groupInfo.groupDesc);
        // Requires dayArgs, which readExtras sets only when the arguments contain "Day".
        dayArgs.writeTo(outState);
        outState.putInt("Option", option);
    }

    @Override
    public final void onLoaderReset() {
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        // Failing at attach time surfaces a host that lacks AttendanceGraphCallbacks immediately,
        // rather than at the first callback.
        if (!(activity instanceof AttendanceGraphCallbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        callbacks = (AttendanceGraphCallbacks) activity;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        callbacks = noOpCallbacks;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Points the inherited loaderCallbacks at this fragment, so the loader callbacks resolve
        // to the methods below.
        loaderCallbacks = this;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(2131492897, container, false);

        attendanceView = (CardAttendance) view.findViewById(2131296280);
        graphView = (CardAttendanceGraph) view.findViewById(2131296268);

        attendanceView.setOnClickCardListener(new ActionClickListener(5, this));
        graphView.setOnClickDataListener(new AppDelegate(15, this));

        // The load starts each time the view is built, so a recreated view is refilled from the
        // current state bundle.
        startLoader(getStateBundle());

        return view;
    }

    @Override
    public final AsyncLoader onCreateLoader(int id, Bundle args) {
        FragmentActivity context = errorContext;
        // The database is opened once and reused for every later load until onDestroy closes it.
        if (databaseHelper == null) {
            databaseHelper = new AttendanceDatabase(errorContext, true);
            databaseHelper.openDatabase();
        }
        return new DialogHolder(context, databaseHelper, args);
    }

    @Override
    public final void onLoadFinished(AsyncLoader loader, Object data) {
        MonthData monthData = (MonthData) data;
        // Only loader id 0 is handled; results from any other id are ignored.
        switch (loader.id) {
            case 0: {
                attendanceView.bind(monthData);
                CardAttendanceGraph graphView = this.graphView;
                BarChart chart = (BarChart) graphView.chart;
                Context context = graphView.context;
                // The axis labels and period are stored on the graph view because the x-axis
                // formatter built below reads startDate from it.
                graphView.startDate = monthData.axisLabels;
                graphView.series = monthData.period;
                try {
                    // Clears any highlight from the previous data before that data is replaced.
                    chart.highlightValues(null);
                    ArrayList dataSets = new ArrayList<>();
                    ArrayList firstSeries = monthData.firstSeries;
                    // Each non-empty series becomes one data set; a null or empty series is
                    // skipped, so the chart gets zero, one or two sets.
                    if (firstSeries != null && firstSeries.size() > 0) {
                        BaseDataSet<BarEntry> set = new BarDataSet(monthData.firstSeries, context.getString(2131755578));
                        set.setColor(UiUtils.getColor(context, 2131099814));
                        set.setValueTextColor(UiUtils.getColor(context, 2131099763));
                        set.setValueFormatter(new BarValueFormatter(20));
                        // Value labels shrink once there are ten or more bars; for example, 12
                        // entries use size 6 and 9 entries use size 7. The second series applies
                        // the same rule.
                        if (monthData.firstSeries.size() < 10) {
                            set.setValueTextSize(7.0F);
                        } else {
                            set.setValueTextSize(6.0F);
                        }
                        dataSets.add(set);
                    }
                    ArrayList secondSeries = monthData.secondSeries;
                    if (secondSeries != null && secondSeries.size() > 0) {
                        BaseDataSet<BarEntry> set = new BarDataSet(monthData.secondSeries, context.getString(2131755579));
                        set.setColor(UiUtils.getColor(context, 2131099815));
                        set.setValueTextColor(UiUtils.getColor(context, 2131099763));
                        set.setValueFormatter(new BarValueFormatter(20));
                        if (monthData.secondSeries.size() < 10) {
                            set.setValueTextSize(7.0F);
                        } else {
                            set.setValueTextSize(6.0F);
                        }
                        dataSets.add(set);
                    }
                    int visibility;
                    if (dataSets.size() > 0) {
                        BarData barData = new BarData(dataSets);
                        // With two sets, grouping needs the bar width set first. Each group spans
                        // 2 × 0.42 + 0.16 + 0 = 1.0 x units, and groups start at -0.5, so group i
                        // is centred on x = i.
                        if (dataSets.size() > 1) {
                            barData.setBarWidth(0.42F);
                            barData.groupBars(-0.5F, 0.16F, 0.0F);
                        }
                        chart.setData(barData);
                        chart.getXAxis().setValueFormatter(new DateAxisFormatter(context, graphView.startDate, graphView.getAxisMode()));
                        chart.invalidate();
                        visibility = View.VISIBLE;
                    } else {
                        // With no data, the whole graph card is hidden.
                        visibility = View.GONE;
                    }
                    graphView.setVisibility(visibility);
                    // Resets any zoom or pan left over from the previous data.
                    chart.fitScreen();
                } catch (Exception e) {
                    AppUtils.handleException(e, context);
                }
                break;
            }
        }
    }

    @Override
    public final void onDestroy() {
        // The database is flushed, closed and nulled, so a later onCreateLoader would open a fresh
        // one.
        if (databaseHelper != null) {
            databaseHelper.flushAndClose();
            databaseHelper = null;
        }
        super.onDestroy();
    }
}
