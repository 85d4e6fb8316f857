// Stand-in for MPAndroidChart: the chart's legend (this chart draws it only as turned off).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
