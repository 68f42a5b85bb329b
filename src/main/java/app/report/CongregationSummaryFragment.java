/*
 * Shows the congregation totals for one date and group on four cards: a month total card, a
 * service-year card, an averages card and a chart card. A ReportLoader runs in the background, and
 * onLoadFinished takes its ReportData and binds each card in turn, building the chart's bar and
 * line series from whichever entry lists are present. The date, option and group id are read from
 * a bundle and written back to one. The two open methods start the publisher list for request code
 * 510 with that group. onCreate registers the fragment as loader callbacks before onCreateView
 * starts the loader.
 */
package app.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BaseDataSet;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.service.mpandroidchart.VerticalTextView;
import com.service.secretary.CardAverage;
import com.service.secretary.CardGraphTotal;
import com.service.secretary.CardReportCongregationTotal;
import com.service.secretary.CardS10;
import com.service.secretary.PublisherListActivity;
import app.actions.ActionRunnable;
import app.attendance.CallbackAdapter;
import app.attendance.StringUtils;
import app.common.util.AppUtils;
import app.model.BaseFragment;
import app.model.DateValue;
import app.listener.IntegerValueFormatter;
import app.loader.AsyncLoader;
import spreadsheet.CardTotals;
import support.DateAxisFormatter;
import app.loader.LoaderCallbacks;

import java.util.ArrayList;
import util.CollectionUtils;
import app.error.ErrorHandler;

public class CongregationSummaryFragment extends BaseFragment
  implements LoaderCallbacks
{
  public int option = 1;
  public DateValue date;
  public long groupId;
  public CardReportCongregationTotal totalCard;
  public CardS10 s10Card;
  public CardAverage averageCard;
  public CardGraphTotal graphCard;
  
  /**
   * Unlike the detail fragment's version, the month comes from the date argument rather than from
   * the fragment's own date field, so a caller can open the list for any period.
   */
  public static void openPublisherList(CongregationSummaryFragment paramCongregationSummaryFragment, DateValue paramDateValue, int paramInt)
  {
    ComponentActivity localActivity = paramCongregationSummaryFragment.getActivity();
    
    if (localActivity != null)
    {
      Intent localIntent = new Intent(localActivity, PublisherListActivity.class);
      localIntent.putExtra("ListMode", 1);
      paramDateValue.putExtra(localIntent, "Month");
      localIntent.putExtra("Option", paramInt);
      localIntent.putExtra("idGroup", paramCongregationSummaryFragment.groupId);
      localActivity.startActivityForResult(localIntent, 510);
    }
  }
  
  @Override
  public final void readExtras(Bundle paramBundle)
  {
    // Only a bundle with "Day" replaces the date; the option keeps 1 without its key, and a
    // missing "idGroup" reads as 0.
    if (paramBundle.containsKey("Day")) {
      date = new DateValue(paramBundle);
    }
    
    if (paramBundle.containsKey("Option")) {
      option = paramBundle.getInt("Option");
    }
    groupId = paramBundle.getLong("idGroup");
  }
  
  @Override
  public final void writeExtras(Bundle paramBundle)
  {
    // date is dereferenced here, so readExtras must already have run on a bundle holding "Day".
    date.saveToBundle(paramBundle);
    paramBundle.putInt("Option", option);
    paramBundle.putLong("idGroup", groupId);
  }
  
  /**
   * Opens list mode 6 with option 60 for the given date, writing the date under both the "Month"
   * and the "Year" key. The filter extra is added when the date's period type is 8 or 7, or when
   * the flag is true. For type 8 the listed value is first moved back one step.
   */
  public final void openDetailList(DateValue paramDateValue, boolean paramBoolean)
  {
    ComponentActivity localActivity = getActivity();
    
    if (localActivity != null)
    {
      Intent localIntent = new Intent(localActivity, PublisherListActivity.class);
      localIntent.putExtra("ListMode", 6);
      int slot = paramDateValue.periodType;
      if (slot == 8)
      {
        // The shift is applied to the value returned by copy(), and that shifted value is the one
        // written into the intent below.
        paramDateValue = paramDateValue.copy();
        paramDateValue.shift(-1);
        localIntent.putExtra("Filter", 2131296519);
      }
      else if ((paramBoolean) || (slot == 7))
      {
        localIntent.putExtra("Filter", 2131296519);
      }
      paramDateValue.putExtra(localIntent, "Month");
      paramDateValue.putExtra(localIntent, "Year");
      localIntent.putExtra("Option", 60);
      localIntent.putExtra("idGroup", groupId);
      localActivity.startActivityForResult(localIntent, 510);
    }
  }
  
  @Override
  public final void onLoaderReset() {}
  
  @Override
  public final void onLoadFinished(AsyncLoader paramAsyncLoader, Object paramObject)
  {
    // The cast happens before the id check, so a result that is not ReportData throws whatever the
    // loader id.
    ReportData localReportData = (ReportData)paramObject;
    
    if (paramAsyncLoader.id == 0)
    {
      CardS10 s10 = s10Card;
      CardTotals totals = localReportData.s10;
      s10.data = totals;
      // A null s10 totals object hides the whole service-year card (8 is View.GONE) and skips its
      // binding. The total, average and chart cards below are still bound.
      if (totals == null)
      {
        s10.setVisibility(8);
      }
      else
      {
        s10.setVisibility(0);
        Integer firstOptional = (Integer)totals.firstOptional;
        TextView firstOptionalText = s10.firstOptionalText;
        Context cardContext = s10.context;
        // Each optional count gets its own line only when present; a null value hides that
        // TextView instead of showing zero.
        if (firstOptional == null) {
          firstOptionalText.setVisibility(8);
        } else {
          firstOptionalText.setVisibility(0);
          firstOptionalText.setText(ReportText.formatCount(2131755579, ((Integer)totals.firstOptional).intValue(), cardContext));
        }
        Integer secondOptional = (Integer)totals.secondOptional;
        TextView secondOptionalText = s10.secondOptionalText;
        if (secondOptional == null) {
          secondOptionalText.setVisibility(8);
        } else {
          secondOptionalText.setVisibility(0);
          secondOptionalText.setText(ReportText.formatCount(2131755578, ((Integer)totals.secondOptional).intValue(), cardContext));
        }
        // The five fixed rows each show their resource label followed by the plain integer value.
        String totalLine = ReportText.formatCount(2131755486, totals.total, cardContext);
        s10.totalText.setText(totalLine);
        int firstRow = totals.firstRow;
        s10.firstRowText.setText(ReportText.formatLabel(cardContext, cardContext.getString(2131755489), String.valueOf(firstRow)));
        int secondRow = totals.secondRow;
        s10.secondRowText.setText(ReportText.formatLabel(cardContext, cardContext.getString(2131755491), String.valueOf(secondRow)));
        int thirdRow = totals.thirdRow;
        s10.thirdRowText.setText(ReportText.formatLabel(cardContext, cardContext.getString(2131755488), String.valueOf(thirdRow)));
        int fourthRow = totals.fourthRow;
        s10.fourthRowText.setText(ReportText.formatLabel(cardContext, cardContext.getString(2131755487), String.valueOf(fourthRow)));
        int fifthRow = totals.fifthRow;
        s10.fifthRowText.setText(ReportText.formatLabel(cardContext, cardContext.getString(2131755485), String.valueOf(fifthRow)));
        // totals.date is cast to DateValue, so the service-year row expects that type there; the
        // label-prefixed text set just after replaces the plain text.
        DateValue serviceYear = (DateValue)totals.date;
        String yearLine = serviceYear.toText();
        TextView yearText = s10.yearText;
        yearText.setText(yearLine);
        String yearValue = serviceYear.toText();
        yearText.setText(StringUtils.formatLabel(cardContext, cardContext.getString(2131755378), yearValue));
        // Both extra rows start hidden here before loadDetails is handed the card's data and a
        // runnable built around the card.
        s10.firstExtraRow.setVisibility(8);
        s10.secondExtraRow.setVisibility(8);
        CardS10.loadDetails(cardContext, s10.data, new ActionRunnable(19, s10));
      }
      // The title comes from the fragment's date, not from the loaded data, and is set before the
      // total card reads the summary.
      localReportData.summary.title = date.toDisplayString(errorContext);
      CardReportCongregationTotal localCardReportCongregationTotal = totalCard;
      long currentGroupId = groupId;
      // The card keeps the whole ReportData and the group id, so later reads such as the
      // adjustments flag below come from this same object.
      localCardReportCongregationTotal.reportState = localReportData;
      localCardReportCongregationTotal.reportId = currentGroupId;
      // The text starts with the formatted publisher count and a newline, and appendTotals adds
      // the summary figures after it.
      StringBuilder totalBuilder = new StringBuilder().append(ReportText.formatCount(2131755486, localReportData.publisherCount.intValue(), localCardReportCongregationTotal.context)).append("\n");
      localCardReportCongregationTotal.appendTotals(localReportData.summary, totalBuilder);
      // With no average values the summary is cleared by passing nulls. Otherwise a builder
      // starting with the card's empty-average text is passed along with the computed average.
      if (CollectionUtils.isEmpty(localReportData.summary.averageValues))
      {
        localCardReportCongregationTotal.appendSummary(null, null);
      }
      else
      {
        StringBuilder averageBuilder = new StringBuilder().append(localCardReportCongregationTotal.getAverageEmpty()).append("\n");
        localCardReportCongregationTotal.appendSummary(localReportData.summary.getAverage(), averageBuilder);
      }
      // The warning icon follows the hasAdjustments flag, while the adjustments view is hidden
      // here whatever that flag says.
      boolean hasWarning = localCardReportCongregationTotal.reportState.hasAdjustments;
      ImageView warningIcon = localCardReportCongregationTotal.iconView;
      if (hasWarning) {
        warningIcon.setVisibility(0);
      } else {
        warningIcon.setVisibility(8);
      }
      localCardReportCongregationTotal.adjustmentsView.setVisibility(8);
      averageCard.bind(localReportData.cellData);
      CardGraphTotal localGraphCard = graphCard;
      CombinedChart chart = (CombinedChart)localGraphCard.chart;
      Context graphContext = localGraphCard.context;
      // The chart card keeps the start dates as axis labels; they feed the x-axis formatter once
      // the chart is built.
      localGraphCard.labels = localReportData.startDate;
      localGraphCard.valueRange = localReportData.summary.graphRange;
      VerticalTextView sideLabel = localGraphCard.verticalLabel;
      sideLabel.setText(2131755535);
      boolean yearMode = localReportData.newFormat;
      // A switch between year and month format clears legendReady, so the custom legend is rebuilt
      // the next time the chart gets data. The side label is hidden in year format.
      if (localGraphCard.yearMode != yearMode)
      {
        localGraphCard.yearMode = yearMode;
        localGraphCard.legendReady = false;
        if (yearMode) {
          sideLabel.setVisibility(8);
        } else {
          sideLabel.setVisibility(0);
        }
      }
      try
      {
        // Any highlight from the previous data is cleared before new data is set.
        chart.highlightValues(null);
        int primaryColor = AppUtils.getColorCompat(graphContext, 2131099810);
        int secondaryColor = AppUtils.getColorCompat(graphContext, 2131099811);
        int lineColor = AppUtils.getColorCompat(graphContext, 2131099800);
        String primaryLabel = graphContext.getString(2131755713);
        String secondaryLabel = graphContext.getString(2131755477);
        String totalLabel = graphContext.getString(2131755475);
        String yearBarLabel = graphContext.getString(2131755646);
        String yearLineLabel = graphContext.getString(2131755456);
        ArrayList barSets = new ArrayList<>();
        ArrayList<ILineDataSet> lineSets = new ArrayList<>();
        int columnCount;
        // In year format, mainEntries and auxiliaryBarEntries become bars and studyEntries the
        // line. Otherwise mainEntries and pioneerEntries are bars and auxiliaryEntries is the
        // line. totalLabel names the first bar set in year format but the line in month format.
        if (localReportData.newFormat)
        {
          ArrayList yearBars = localReportData.mainEntries;
          if ((yearBars != null) && (yearBars.size() > 0))
          {
            BaseDataSet<BarEntry> localBaseDataSet = new BarDataSet(localReportData.mainEntries, totalLabel);
            localBaseDataSet.setColor(primaryColor);
            localBaseDataSet.setValueTextColor(AppUtils.getColorCompat(graphContext, 2131099763));
            localBaseDataSet.setValueFormatter(new IntegerValueFormatter(graphContext, false));
            localBaseDataSet.setValueTextSize(8.0F);
            barSets.add(localBaseDataSet);
            // columnCount starts at 8 unless this first series has several entries, and each later
            // series with more than one entry sets it to 0. For example, one main entry and three
            // auxiliary bar entries end at 0, so the chart is shown.
            if (localReportData.mainEntries.size() > 1) {
              columnCount = 0;
            } else {
              columnCount = 8;
            }
          }
          else
          {
            columnCount = 8;
          }
          ArrayList primaryBars = localReportData.auxiliaryBarEntries;
          if ((primaryBars != null) && (primaryBars.size() > 0))
          {
            BaseDataSet<BarEntry> localBaseDataSet = new BarDataSet(localReportData.auxiliaryBarEntries, yearBarLabel);
            localBaseDataSet.setColor(secondaryColor);
            localBaseDataSet.setValueTextColor(AppUtils.getColorCompat(graphContext, 2131099763));
            localBaseDataSet.setValueFormatter(new IntegerValueFormatter(graphContext, false));
            localBaseDataSet.setValueTextSize(8.0F);
            barSets.add(localBaseDataSet);
            if (localReportData.auxiliaryBarEntries.size() > 1) {
              columnCount = 0;
            }
          }
          ArrayList yearLine = localReportData.studyEntries;
          if ((yearLine != null) && (yearLine.size() > 0))
          {
            LineDataSet localLineDataSet = new LineDataSet(localReportData.studyEntries, yearLineLabel);
            CardGraphTotal.styleLine(localLineDataSet, lineColor);
            lineSets.add(localLineDataSet);
            if (localReportData.studyEntries.size() > 1) {
              columnCount = 0;
            }
          }
        }
        else
        {
          sideLabel.setVisibility(0);
          ArrayList primaryBars = localReportData.mainEntries;
          if ((primaryBars != null) && (primaryBars.size() > 0))
          {
            BaseDataSet<BarEntry> localBaseDataSet = new BarDataSet(localReportData.mainEntries, primaryLabel);
            localBaseDataSet.setColor(primaryColor);
            localBaseDataSet.setValueTextColor(AppUtils.getColorCompat(graphContext, 2131099763));
            localBaseDataSet.setValueFormatter(new IntegerValueFormatter(graphContext, false));
            // Below ten entries the value text is 7-point; from ten entries on it is 6-point.
            if (localReportData.mainEntries.size() < 10) {
              localBaseDataSet.setValueTextSize(7.0F);
            } else {
              localBaseDataSet.setValueTextSize(6.0F);
            }
            barSets.add(localBaseDataSet);
            if (localReportData.mainEntries.size() > 1) {
              columnCount = 0;
            } else {
              columnCount = 8;
            }
          }
          else
          {
            columnCount = 8;
          }
          ArrayList secondaryBars = localReportData.pioneerEntries;
          if ((secondaryBars != null) && (secondaryBars.size() > 0))
          {
            BaseDataSet<BarEntry> localBaseDataSet = new BarDataSet(localReportData.pioneerEntries, secondaryLabel);
            localBaseDataSet.setColor(secondaryColor);
            localBaseDataSet.setValueTextColor(AppUtils.getColorCompat(graphContext, 2131099763));
            localBaseDataSet.setValueFormatter(new IntegerValueFormatter(graphContext, false));
            if (localReportData.pioneerEntries.size() < 10) {
              localBaseDataSet.setValueTextSize(7.0F);
            } else {
              localBaseDataSet.setValueTextSize(6.0F);
            }
            barSets.add(localBaseDataSet);
            if (localReportData.pioneerEntries.size() > 1) {
              columnCount = 0;
            }
          }
          ArrayList primaryLine = localReportData.auxiliaryEntries;
          if ((primaryLine != null) && (primaryLine.size() > 0))
          {
            LineDataSet localLineDataSet = new LineDataSet(localReportData.auxiliaryEntries, totalLabel);
            CardGraphTotal.styleLine(localLineDataSet, lineColor);
            lineSets.add(localLineDataSet);
            if (localReportData.auxiliaryEntries.size() > 1) {
              columnCount = 0;
            }
          }
        }
        BarData barData;
        if (barSets.size() > 0)
        {
          barData = new BarData(barSets);
          // Either branch yields at most two bar sets. With two, a width of 0.37, bar space 0.06
          // and group space 0.14 give a group width of 2 × (0.37 + 0.06) + 0.14 = 1.0, so each
          // pair fills exactly one x unit starting from -0.5. A single set instead keeps the
          // default width scaled by 0.75.
          if (barSets.size() > 1)
          {
            barData.setBarWidth(0.37F);
            barData.groupBars(-0.5F, 0.14F, 0.06F);
          }
          else
          {
            barData.setBarWidth(barData.getBarWidth() * 0.75F);
          }
        }
        else
        {
          barData = null;
        }
        LineData lineData;
        // An empty side becomes null, so CombinedData below only receives the kinds of data that
        // exist.
        if (lineSets.size() > 0) {
          lineData = new LineData(lineSets);
        } else {
          lineData = null;
        }
        // columnCount holds the graph card visibility: shown only when a series has more than one value
        if (columnCount == 0)
        {
          CombinedData combinedData = new CombinedData();
          if (barData != null) {
            combinedData.setData(barData);
          }
          if (lineData != null) {
            combinedData.setData(lineData);
          }
          // Once legendReady is set, later loads only replace the data and keep the custom legend
          // built on the first pass.
          if (localGraphCard.legendReady)
          {
            chart.setData(combinedData);
          }
          else
          {
            // The custom legend is reset so that setData computes fresh entries from the data
            // sets; those entries are then edited and installed as the custom legend.
            chart.getLegend().resetCustom();
            chart.setData(combinedData);
            localGraphCard.legendReady = true;
            LegendEntry[] entries = chart.getLegend().getEntries();
            if (yearMode)
            {
              for (LegendEntry entry : entries)
              {
                // Legend entries are matched by label text, so in year format the line's label
                // must differ from both bar labels for the circle form to land on the line only.
                if (entry.label.equals(yearLineLabel)) {
                  entry.form = Legend.LegendForm.CIRCLE;
                }
              }
              chart.getLegend().setCustom(entries);
            }
            else
            {
              int length = entries.length;
              LegendEntry otherEntry = null;
              LegendEntry primaryEntry = null;
              LegendEntry lineEntry = null;
              for (int index = 0; index < length; index++)
              {
                LegendEntry entry = entries[index];
                // In month format the line uses totalLabel, so that entry gets the circle form. An
                // entry matching neither label is taken as the other bar, and if several did, only
                // the last would be kept.
                if (entry.label.equals(totalLabel))
                {
                  entry.form = Legend.LegendForm.CIRCLE;
                  lineEntry = entry;
                }
                else if (entry.label.equals(primaryLabel))
                {
                  primaryEntry = entry;
                }
                else
                {
                  otherEntry = entry;
                }
              }
              // legend order: primary bars, other bars, then the line
              ArrayList<LegendEntry> orderedEntries = new ArrayList<>();
              if (primaryEntry != null) {
                orderedEntries.add(primaryEntry);
              }
              if (otherEntry != null) {
                orderedEntries.add(otherEntry);
              }
              if (lineEntry != null) {
                orderedEntries.add(lineEntry);
              }
              chart.getLegend().setCustom(orderedEntries);
              chart.setData(combinedData);
            }
          }
          // The x-axis formatter is rebuilt each time from the current labels and axis start, and
          // invalidate redraws the chart with the new data.
          chart.getXAxis().setValueFormatter(new DateAxisFormatter(graphContext, localGraphCard.labels, localGraphCard.getAxisStart()));
          chart.invalidate();
        }
        // fitScreen resets any zoom or pan left over from earlier data, whether or not the chart
        // was refilled.
        localGraphCard.setVisibility(columnCount);
        chart.fitScreen();
      }
      catch (Exception localException)
      {
        // A failure while building the chart goes to the error handler; the service-year, total
        // and average cards have already been bound by then.
        ErrorHandler.handleException(localException, graphContext);
      }
    }
  }
  
  @Override
  public final AsyncLoader onCreateLoader(int paramInt, Bundle paramBundle)
  {
    return new ReportLoader(errorContext, paramBundle, 1);
  }
  
  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);

    loaderCallbacks = this;
  }
  
  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup)
  {
    View localView = paramLayoutInflater.inflate(2131492968, paramViewGroup, false);
    totalCard = ((CardReportCongregationTotal)localView.findViewById(R.id.card_report_total_monthly));
    s10Card = ((CardS10)localView.findViewById(R.id.card_report_total_service_year));
    graphCard = ((CardGraphTotal)localView.findViewById(R.id.card_report_total_average));
    averageCard = ((CardAverage)localView.findViewById(R.id.card_report_total_publisher));
    // The total card and the service-year card get listeners with positions 0 and 1; the chart
    // card reports data taps through a CallbackAdapter on this fragment.
    totalCard.setOnClickListener(new SummaryClickListener(this, 0));
    s10Card.setOnClickListener(new SummaryClickListener(this, 1));
    graphCard.setOnClickDataListener(new CallbackAdapter(this));
    // Started last, once all four card fields are set, since onLoadFinished writes to each of
    // them.
    startLoader(getStateBundle());
    return localView;
  }
}
