/* Stand-in for MPAndroidChart 3.0.x (served by no registry here): only the members the app calls. */
package com.github.mikephil.charting.components;

/** A vertical axis, on the left or on the right of the chart. */
public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    /** Label count of a vertical axis. */
    public static final int LABEL_COUNT = 5;

    private final AxisDependency dependency;
    private float spaceTop = 10f;

    public YAxis(AxisDependency dependency) {
        this.dependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return dependency;
    }

    /** Room above the highest value, in percent of the range. */
    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        float min = customMinimum ? mAxisMinimum : Math.min(0f, dataMin);
        float range = Math.max(dataMax - min, 1f);
        super.calculate(min, customMaximum ? mAxisMaximum : dataMax + range * spaceTop / 100f);
    }

    /** The value of label i of LABEL_COUNT + 1 labels from the minimum to the maximum. */
    public float labelValue(int i) {
        return mAxisMinimum + (mAxisMaximum - mAxisMinimum) * i / LABEL_COUNT;
    }

    /** The widest label text, to reserve room for the labels. */
    public String getLongestLabel() {
        String longest = "";
        for (int i = 0; i <= LABEL_COUNT; i++) {
            String label = getValueFormatter().getFormattedValue(labelValue(i), this);
            if (label.length() > longest.length())
                longest = label;
        }
        return longest;
    }
}
