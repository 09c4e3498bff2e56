/*
 * Turns chart axis positions into labels by truncating each float value to an int and looking it
 * up in a caller-supplied map.
 */
package com.rendatec.imobs.core.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.HashMap;

public class AxisFormatter implements IAxisValueFormatter
{

    private HashMap<Integer, String> mXaxis;

    public AxisFormatter(HashMap<Integer, String> xaxisdata) {
        this.mXaxis = xaxisdata;
    }
    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        // A position with no map entry yields null.
        return mXaxis.get((int)value);
    }
}
