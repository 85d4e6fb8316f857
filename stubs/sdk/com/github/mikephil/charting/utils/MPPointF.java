// Stand-in for MPAndroidChart: a point (x, y), here the offset a marker is drawn at from its value.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
