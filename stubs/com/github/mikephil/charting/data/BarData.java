/* Stand-in for MPAndroidChart 3.0.x (served by no registry here): only the members the app calls. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** Bar series; with several series, groupBars places the bars of one x value side by side. */
public class BarData extends ChartData<IBarDataSet> {
    private float barWidth = 0.85f;

    public BarData(List<IBarDataSet> sets) {
        super(sets);
    }

    public BarData(IBarDataSet... sets) {
        super(sets);
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }

    /**
     * Moves the bars into groups, one group per entry index, starting at fromX: in each group the
     * bars of the sets follow one another, each with barSpace around it, and groupSpace is shared
     * at the two ends of the group.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int count = dataSets.size();
        float groupWidth = count * (barWidth + barSpace) + groupSpace;
        int maxEntries = 0;
        for (IBarDataSet set : dataSets)
            maxEntries = Math.max(maxEntries, set.getValues().size());
        for (int i = 0; i < maxEntries; i++) {
            float x = fromX + i * groupWidth + groupSpace / 2f;
            for (IBarDataSet set : dataSets) {
                x += barSpace / 2f + barWidth / 2f;
                if (i < set.getValues().size())
                    set.getValues().get(i).setX(x);
                x += barWidth / 2f + barSpace / 2f;
            }
        }
    }

    @Override
    public float getXPadding() {
        return barWidth / 2f;
    }
}
