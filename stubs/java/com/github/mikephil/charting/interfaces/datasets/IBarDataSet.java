// Stand-in for MPAndroidChart 3.0.x's com.github.mikephil.charting.interfaces.datasets.IBarDataSet:
// what the chart reads from a set of bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {
    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /** The colour of the bar at an index; the set's colours repeat. */
    int getColor(int index);
}
