/* Stand-in for MPAndroidChart 3.0.x (served by no registry here): only the members the app calls. */
package com.github.mikephil.charting.renderer;

import android.graphics.RectF;

import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws the x axis; its grid is clipped to the chart's content area. */
public class XAxisRenderer {
    private final ViewPortHandler viewPortHandler;

    public XAxisRenderer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    /** The content area; empty before the chart is first laid out and drawn. */
    public RectF getGridClippingRect() {
        return new RectF(viewPortHandler.getContentRect());
    }
}
