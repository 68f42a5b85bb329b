/* Stand-in for MPAndroidChart 3.0.x (served by no registry here): only the members the app calls. */
package com.github.mikephil.charting.components;

/** One line of a legend: its label, the shape and the colour drawn beside it. */
public class LegendEntry {
    public String label;
    public Legend.LegendForm form = Legend.LegendForm.DEFAULT;
    public int formColor;

    public LegendEntry() {
    }

    public LegendEntry(String label, Legend.LegendForm form, int formColor) {
        this.label = label;
        this.form = form;
        this.formColor = formColor;
    }
}
