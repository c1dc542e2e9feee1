// Part of the replacement of MPAndroidChart (com.github.mikephil.charting), which no registry here
// serves: only the members the app's line chart uses; the chart draws its lines, axes and legend.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /**
     * MPAndroidChart also has BOTH_SIDED and the two inside positions.
     */
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
