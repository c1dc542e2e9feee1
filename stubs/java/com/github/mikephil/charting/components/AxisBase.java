// Part of the replacement of MPAndroidChart (com.github.mikephil.charting), which no registry here
// serves: only the members the app's line chart uses; the chart draws its lines, axes and legend.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Settings an axis shares: line, grid, labels and an optional fixed range. */
public abstract class AxisBase extends ComponentBase {

    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private ValueFormatter valueFormatter = new ValueFormatter() {};
    private int labelCount = 6;
    private Float axisMinimum;
    private Float axisMaximum;

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public int getLabelCount() {
        return labelCount;
    }

    /** How many labels the axis aims at, 2 to 25. */
    public void setLabelCount(int count) {
        labelCount = Math.max(2, Math.min(25, count));
    }

    /** The fixed minimum, or the given data minimum when none is set. */
    public float getAxisMinimum(float dataMinimum) {
        return axisMinimum != null ? axisMinimum : dataMinimum;
    }

    /**
     * Without a fixed value this and getAxisMaximum() give 0, unlike MPAndroidChart, which returns
     * the bound worked out from the data.
     */
    public float getAxisMinimum() {
        return axisMinimum != null ? axisMinimum : 0f;
    }

    public void setAxisMinimum(float minimum) {
        axisMinimum = minimum;
    }

    /** The fixed maximum, or the given data maximum when none is set. */
    public float getAxisMaximum(float dataMaximum) {
        return axisMaximum != null ? axisMaximum : dataMaximum;
    }

    public float getAxisMaximum() {
        return axisMaximum != null ? axisMaximum : 0f;
    }

    public void setAxisMaximum(float maximum) {
        axisMaximum = maximum;
    }
}
