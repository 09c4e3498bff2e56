// Stand-in for MPAndroidChart 3.0.x's com.github.mikephil.charting.components.AxisBase: the label
// and grid settings common to chart axes.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisBase {
    float granularity = 1f;
    int labelCount = 6;
    boolean drawGridLines = true;
    IAxisValueFormatter valueFormatter;

    /** The smallest step between two labels. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    /** About how many labels the axis shows. */
    public void setLabelCount(int count) {
        labelCount = count;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public float getGranularity() {
        return granularity;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
