/*
 * Animation interpolator that stays at 0 through the first half, then jumps straight to the input
 * value.
 */
package com.alrevo.run;

import android.view.animation.Interpolator;

/**
 * 在一半前停留的插值器
 *
 */
public class HalfDelayInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {

        // So 0.5 maps to 0 and 0.6 maps to 0.6.
        if (input <= 0.5f) {
            return 0.0f;
        } else {
            return input;
        }
    }
}
