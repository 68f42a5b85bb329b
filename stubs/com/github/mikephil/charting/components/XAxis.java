/* Stand-in for MPAndroidChart 3.0.x (served by no registry here): only the members the app calls. */
package com.github.mikephil.charting.components;

/** The horizontal axis. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition pos) {
        position = pos;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
