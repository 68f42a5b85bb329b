/* Stand-in for MPAndroidChart 3.0.x (served by no registry here): only the members the app calls. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/** A series drawn as bars. */
public interface IBarDataSet extends IDataSet<BarEntry> {
}
