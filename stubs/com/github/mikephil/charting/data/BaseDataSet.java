/* Stand-in for MPAndroidChart 3.0.x (served by no registry here): only the members the app calls. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** The entries of one series with its label, colours and value formatter. */
public abstract class BaseDataSet<T extends Entry> implements IDataSet<T> {
    protected final List<T> values;
    protected final String label;
    protected int color = Color.rgb(140, 234, 255);
    protected int valueTextColor = Color.BLACK;
    protected float valueTextSize = 9f;
    protected IValueFormatter valueFormatter;

    public BaseDataSet(List<T> values, String label) {
        this.values = values != null ? values : new ArrayList<>();
        this.label = label;
    }

    @Override
    public List<T> getValues() {
        return values;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    @Override
    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The formatter set, or one that writes the value as a whole number. */
    @Override
    public IValueFormatter getValueFormatter() {
        if (valueFormatter == null)
            valueFormatter = (value, entry, index, handler) -> String.valueOf(Math.round(value));
        return valueFormatter;
    }
}
