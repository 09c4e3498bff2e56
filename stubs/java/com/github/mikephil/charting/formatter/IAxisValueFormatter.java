// Stand-in for MPAndroidChart 3.0.x's com.github.mikephil.charting.formatter.IAxisValueFormatter
// (MPAndroidChart is not served).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    /** The label for an axis position; null draws no label there. */
    String getFormattedValue(float value, AxisBase axis);
}
