/* Stand-in for MPAndroidChart 3.0.x (served by no registry here): only the members the app calls. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The data sets of a chart and the range of their values. */
public class ChartData<T extends IDataSet<? extends Entry>> {
    protected final List<T> dataSets;

    public ChartData() {
        dataSets = new ArrayList<>();
    }

    public ChartData(List<T> sets) {
        dataSets = sets != null ? sets : new ArrayList<>();
    }

    @SafeVarargs
    public ChartData(T... sets) {
        dataSets = new ArrayList<>(Arrays.asList(sets));
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (T set : dataSets)
            for (Entry e : set.getValues())
                min = Math.min(min, e.getX());
        return min == Float.MAX_VALUE ? 0f : min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T set : dataSets)
            for (Entry e : set.getValues())
                max = Math.max(max, e.getX());
        return max == -Float.MAX_VALUE ? 0f : max;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T set : dataSets)
            for (Entry e : set.getValues())
                min = Math.min(min, e.getY());
        return min == Float.MAX_VALUE ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T set : dataSets)
            for (Entry e : set.getValues())
                max = Math.max(max, e.getY());
        return max == -Float.MAX_VALUE ? 0f : max;
    }

    /** Room kept left and right of the x range, e.g. for half a bar. */
    public float getXPadding() {
        return 0f;
    }
}
