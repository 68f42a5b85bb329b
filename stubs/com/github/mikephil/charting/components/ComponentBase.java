/* Stand-in for MPAndroidChart 3.0.x (served by no registry here): only the members the app calls. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A part of a chart with a text colour and size. */
public abstract class ComponentBase {
    protected int textColor = Color.BLACK;
    protected float textSize = 10f;

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }
}
