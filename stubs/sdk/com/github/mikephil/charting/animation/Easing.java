// Stand-in for MPAndroidChart: the easing curves of chart animations.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInSine
    }

    /** The eased value of t (0..1) for the given curve. */
    public static float ease(EasingOption option, float t) {
        switch (option) {
            case EaseInSine:
                return 1f - (float) Math.cos(t * Math.PI / 2);
            default:
                return t;
        }
    }
}
