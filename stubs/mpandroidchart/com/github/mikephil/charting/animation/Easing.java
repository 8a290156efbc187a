// Stand-in for MPAndroidChart's com.github.mikephil.charting.animation.Easing (MPAndroidChart is not served here).
package com.github.mikephil.charting.animation;

/** Timing curves for chart animations. */
public class Easing {

    /** A curve from 0 to 1 over input 0 to 1. */
    public enum EasingOption {
        Linear, EaseInQuad, EaseOutQuad, EaseInOutQuad;

        public float getInterpolation(float t) {
            switch (this) {
                case EaseInQuad:
                    return t * t;
                case EaseOutQuad:
                    return -t * (t - 2f);
                case EaseInOutQuad:
                    return t < 0.5f ? 2f * t * t : -1f + (4f - 2f * t) * t;
                default:
                    return t;
            }
        }
    }
}
