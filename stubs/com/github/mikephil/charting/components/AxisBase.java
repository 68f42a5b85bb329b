/* Stand-in for MPAndroidChart 3.0.x (served by no registry here): only the members the app calls. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** An axis: its range, label step, label formatter and whether labels are drawn. */
public abstract class AxisBase extends ComponentBase {
    protected IAxisValueFormatter valueFormatter;
    protected float granularity = 1f;
    protected boolean granularityEnabled = false;
    protected boolean drawLabels = true;
    protected boolean customMinimum = false;
    protected boolean customMaximum = false;
    public float mAxisMinimum = 0f;
    public float mAxisMaximum = 0f;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The formatter set, or one that writes the value as a whole number. */
    public IAxisValueFormatter getValueFormatter() {
        if (valueFormatter == null)
            valueFormatter = (value, axis) -> String.valueOf(Math.round(value));
        return valueFormatter;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /** Sets the range from the data, keeping a minimum or maximum that was set by hand. */
    public void calculate(float dataMin, float dataMax) {
        float min = customMinimum ? mAxisMinimum : dataMin;
        float max = customMaximum ? mAxisMaximum : dataMax;
        if (max <= min) {
            max = min + 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }
}
