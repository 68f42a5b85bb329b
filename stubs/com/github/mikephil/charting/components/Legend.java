/* Stand-in for MPAndroidChart 3.0.x (served by no registry here): only the members the app calls. */
package com.github.mikephil.charting.components;

import java.util.List;

/** The legend: one entry per data set, or the custom entries set by the app. */
public class Legend extends ComponentBase {
    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    private LegendEntry[] entries = new LegendEntry[0];
    private LegendEntry[] custom;

    /** The entries drawn: the custom ones when set, else those computed from the data. */
    public LegendEntry[] getEntries() {
        return custom != null ? custom : entries;
    }

    public void setEntries(List<LegendEntry> computed) {
        entries = computed.toArray(new LegendEntry[0]);
    }

    public void setCustom(LegendEntry[] entries) {
        custom = entries;
    }

    public void setCustom(List<LegendEntry> entries) {
        custom = entries.toArray(new LegendEntry[0]);
    }

    public void resetCustom() {
        custom = null;
    }

    public boolean isLegendCustom() {
        return custom != null;
    }
}
