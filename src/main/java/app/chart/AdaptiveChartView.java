/*
 * A LinearLayout base that inflates a caller-supplied layout holding a chart and a vertical text
 * label, applies shared axis, colour and touch settings, and sizes the chart height from the
 * screen configuration. A gesture listener on the chart calls the registered OnClickDataListener
 * on single taps. After a drag, scale or translation it writes the formatted x value at the right
 * visible edge into the vertical label, but only while labelsDoNotFit reports that the x range has
 * more whole units than the width can show. labelsDoNotFit measures the chart's grid area, or
 * estimates it from the screen width before layout.
 */
package app.chart;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.service.common.preferences.LanguagePreference;
import com.service.mpandroidchart.VerticalTextView;
import com.service.secretary.R;

import util.AppUtils;

public abstract class AdaptiveChartView extends LinearLayout {
	
	public final Context context;
	public final BarLineChartBase chart;
	public final VerticalTextView verticalLabel;
	
	// True when the x-axis range needs more 72dp slots than the visible width offers
	public final boolean labelsDoNotFit() {
		// The grid clipping rect is in pixels and has no width until the chart has been laid out,
		// which is why the branch below estimates instead.
		float width = chart.getRendererXAxis().getGridClippingRect().width();
		if (width <= 0) {
			// Before layout, space for the left axis labels is estimated from the longest label
			// length using integer division: a 5-character label gives (5/3+1)*40+48 = 128dp,
			// which is taken off the screen width.
			int labelCount = (chart.getAxisLeft().getLongestLabel().length() / 3 + 1) * 40 + 48;
			width = context.getResources().getConfiguration().screenWidthDp - labelCount;
		} else {
			// Converts pixels to dp so that both branches compare in the same unit.
			width = width / Resources.getSystem().getDisplayMetrics().density;
		}
		// Both sides are truncated to int: a 300dp width gives 4 slots, and an axis from 0 to 6
		// spans 6 units, so 4 < 6 returns true.
		return (int)(width / 72) < (int)(chart.getXAxis().getAxisMaximum() - chart.getXAxis().getAxisMinimum());
	}
	
	/**
	 * Null until set, so single taps do nothing at first.
	 */
	public OnClickDataListener onClickDataListener = null;
	
	public void setOnClickDataListener(OnClickDataListener onClickDataListener) {
		this.onClickDataListener = onClickDataListener;
	}
	
	/**
	 * The inflated layout must contain the ids verticalTextLabel and graph, since the chart is
	 * used right after lookup without a null check.
	 */
	public AdaptiveChartView(Context context, AttributeSet attrs, int layoutResourceId) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(layoutResourceId, this, true);
		verticalLabel = findViewById(R.id.verticalTextLabel);
		chart = findViewById(R.id.graph);
		
		chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		chart.getAxis(YAxis.AxisDependency.RIGHT).setDrawLabels(false);
		// Both y axes start at 0 and get 20 percent headroom above the largest value.
		chart.getAxisLeft().setAxisMinimum(0);
		chart.getAxisRight().setAxisMinimum(0);
		chart.getAxisLeft().setSpaceTop(20);
		chart.getAxisRight().setSpaceTop(20);
		// Granularity 1 keeps x labels on whole steps, matching the whole-unit count in
		// labelsDoNotFit.
		chart.getXAxis().setGranularity(1f);
		chart.getDescription().setText("");
		chart.setDragEnabled(false);
		if (LanguagePreference.isDarkModeActive(context)) {
			int color = AppUtils.getColorCompat(context, R.color.white);
			chart.getXAxis().setTextColor(color);
			chart.getAxisLeft().setTextColor(color);
			chart.getAxisRight().setTextColor(color);
			chart.getLegend().setTextColor(color);
		}
		chart.setOnChartGestureListener(new OnChartGestureListener() {
			@Override
			public void onChartGestureStart(MotionEvent me, ChartGesture lastPerformedGesture) {}
			@Override
			public void onChartGestureEnd(MotionEvent me, ChartGesture lastPerformedGesture) {
				// Only a finished drag updates the label here; scale and translate update it while
				// they happen.
				if (lastPerformedGesture == ChartGesture.DRAG && labelsDoNotFit()) {
					// The formatter is called with a null axis, so any formatter set on the x axis
					// must accept null.
					verticalLabel.setText(((IAxisValueFormatter)chart.getXAxis().getValueFormatter()).getFormattedValue(chart.getHighestVisibleX(), null));
				}
			}

			@Override
			public void onChartLongPressed(MotionEvent me) {}

			@Override
			public void onChartDoubleTapped(MotionEvent me) {}

			@Override
			public void onChartSingleTapped(MotionEvent me) {
				if (onClickDataListener != null) {
					onClickDataListener.onDataClick();
				}
			}

			@Override
			public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {}

			@Override
			public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
				if (labelsDoNotFit()) {
					verticalLabel.setText(((IAxisValueFormatter)chart.getXAxis().getValueFormatter()).getFormattedValue(chart.getHighestVisibleX(), null));
				}
			}

			@Override
			public void onChartTranslate(MotionEvent me, float dX, float dY) {
				if (labelsDoNotFit()) {
					verticalLabel.setText(((IAxisValueFormatter)chart.getXAxis().getValueFormatter()).getFormattedValue(chart.getHighestVisibleX(), null));
				}
			}
		});
		// Chart height follows the usable screen width, clamped to fixed dp bounds
		float descriptionSize = getResources().getDimension(R.dimen.default_text_size);
		float chartWidth;
		float defaultHeight;
		// Despite the Dp names, both values are pixels, since each dp size is multiplied by the
		// display density.
		float screenHeightDp = context.getResources().getConfiguration().screenHeightDp * Resources.getSystem().getDisplayMetrics().density;
		float screenWidthDp = context.getResources().getConfiguration().screenWidthDp * Resources.getSystem().getDisplayMetrics().density;
		if (screenWidthDp > screenHeightDp) {
			// In a dual-panel layout the side panel's width is removed first, so the
			// wider-than-tall check is repeated below.
			if (getResources().getBoolean(R.bool.isDualPanelLayout)) {
				screenWidthDp -= getResources().getDimension(R.dimen.default_panel_width);
			}
			if (screenWidthDp > screenHeightDp) {
				// Landscape: 47% of the width less four text sizes, capped at half the screen
				// height, otherwise clamped to 156..218dp. Example: width 1600px, text 40px gives
				// (1600-160)*0.47 = 676.8; with height 900px the cap is 450, so 450 is used.
				chartWidth = (screenWidthDp - descriptionSize * 4) * 0.47f;
				defaultHeight = screenHeightDp * 0.5f;
				if (chartWidth > defaultHeight) {
					chartWidth = defaultHeight;
				} else {
					defaultHeight = AppUtils.dpToPx(156f, context);
					if (chartWidth < defaultHeight) {
						chartWidth = defaultHeight;
					} else {
						defaultHeight = AppUtils.dpToPx(218f, context);
						if (chartWidth > defaultHeight) {
							chartWidth = defaultHeight;
						}
					}
				}
			} else {
				// The remaining width is no longer wider than the screen height, so only the
				// 156..226dp clamp applies.
				chartWidth = (screenWidthDp - descriptionSize * 4) * 0.47f;
				defaultHeight = AppUtils.dpToPx(156f, context);
				if (chartWidth < defaultHeight) {
					chartWidth = defaultHeight;
				} else {
					defaultHeight = AppUtils.dpToPx(226f, context);
					if (chartWidth > defaultHeight) {
						chartWidth = defaultHeight;
					}
				}
			}

		} else {
			// Portrait subtracts only two text sizes before taking 47%, then clamps to 156..226dp.
			chartWidth = (screenWidthDp - descriptionSize * 2) * 0.47f;
			defaultHeight = AppUtils.dpToPx(156f, context);
			if (chartWidth < defaultHeight) {
				chartWidth = defaultHeight;
			} else {
				defaultHeight = AppUtils.dpToPx(226f, context);
				if (chartWidth > defaultHeight) {
					chartWidth = defaultHeight;
				}
			}
		}
		ViewGroup.LayoutParams chartParams = chart.getLayoutParams();
		// The computed value becomes the chart's height in pixels, truncated to int.
		chartParams.height = (int)(chartWidth);
		chart.setLayoutParams(chartParams);
		// Resets any zoom so the chart starts fully zoomed out.
		chart.fitScreen();
	}
}
