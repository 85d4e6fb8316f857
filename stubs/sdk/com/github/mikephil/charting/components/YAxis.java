// Stand-in for MPAndroidChart: a y axis of a chart (left or right of the bars).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
