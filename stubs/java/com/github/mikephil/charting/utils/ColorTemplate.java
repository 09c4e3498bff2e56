// Stand-in for MPAndroidChart 3.0.x's com.github.mikephil.charting.utils.ColorTemplate (the one
// palette the app uses).
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    public static final int[] MATERIAL_COLORS = {
            Color.rgb(0x43, 0xA0, 0x47), Color.rgb(0xFB, 0xC0, 0x2D),
            Color.rgb(0xE5, 0x39, 0x35), Color.rgb(0x1E, 0x88, 0xE5)
    };
}
