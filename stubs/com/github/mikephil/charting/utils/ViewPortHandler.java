/* Stand-in for MPAndroidChart 3.0.x (served by no registry here): only the members the app calls. */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The area of a chart where the data is drawn. */
public class ViewPortHandler {
    public final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
