/* Stand-in for MPAndroidChart 3.0.x (served by no registry here): only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;

/** A chart of bars and lines together. */
public class CombinedChart extends BarLineChartBase<CombinedData> {
    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
