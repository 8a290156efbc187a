// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.ColorTemplate (MPAndroidChart is not served here).
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Ready-made chart colours. */
public class ColorTemplate {
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
