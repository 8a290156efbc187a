// Stand-in for MPAndroidChart's com.github.mikephil.charting.listener.ChartTouchListener (MPAndroidChart is not served here).
package com.github.mikephil.charting.listener;

/** Names of the gestures a chart reports. */
public abstract class ChartTouchListener {
    public enum ChartGesture { NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING }
}
