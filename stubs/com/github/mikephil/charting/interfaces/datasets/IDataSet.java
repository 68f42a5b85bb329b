/* Stand-in for MPAndroidChart 3.0.x (served by no registry here): only the members the app calls. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

/** A series of entries with its label and colours. */
public interface IDataSet<T extends Entry> {
    List<T> getValues();

    String getLabel();

    int getColor();

    int getValueTextColor();

    float getValueTextSize();

    IValueFormatter getValueFormatter();
}
