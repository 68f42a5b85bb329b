/* Stand-in for MPAndroidChart 3.0.x (served by no registry here): only the members the app calls. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/** A series drawn as a line. */
public interface ILineDataSet extends IDataSet<Entry> {
    float getLineWidth();

    float getCircleRadius();

    int getCircleColor();
}
