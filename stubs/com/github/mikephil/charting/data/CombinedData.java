/* Stand-in for MPAndroidChart 3.0.x (served by no registry here): only the members the app calls. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/** Bars and lines drawn in one chart: the bars first, then the lines. */
public class CombinedData extends ChartData<IDataSet<? extends Entry>> {
    private BarData barData;
    private LineData lineData;

    public void setData(BarData data) {
        barData = data;
        rebuild();
    }

    public void setData(LineData data) {
        lineData = data;
        rebuild();
    }

    public BarData getBarData() {
        return barData;
    }

    public LineData getLineData() {
        return lineData;
    }

    private void rebuild() {
        dataSets.clear();
        if (barData != null)
            dataSets.addAll(barData.getDataSets());
        if (lineData != null)
            dataSets.addAll(lineData.getDataSets());
    }

    @Override
    public float getXPadding() {
        return barData != null ? barData.getXPadding() : 0f;
    }
}
