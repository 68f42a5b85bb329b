/* Stand-in for MPAndroidChart 3.0.x (served by no registry here): only the members the app calls. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** Line series. */
public class LineData extends ChartData<ILineDataSet> {
    public LineData(List<ILineDataSet> sets) {
        super(sets);
    }

    public LineData(ILineDataSet... sets) {
        super(sets);
    }
}
