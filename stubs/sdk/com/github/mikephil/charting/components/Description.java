// Stand-in for MPAndroidChart: the chart's description label (this chart draws it only as turned off).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
