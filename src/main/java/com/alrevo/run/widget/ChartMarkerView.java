/*
 * Marker popup for an MPAndroidChart chart that shows the highlighted entry's Y value minus a
 * fixed base value, and stays blank when that difference is exactly zero. The constructor picks
 * the number pattern once. Each highlight then goes through refreshContent, which sets the text
 * before the base class lays the marker out. getOffset places the marker so its bottom centre sits
 * on the touched point.
 */
package com.alrevo.run.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.alrevo.run.R;

import java.text.DecimalFormat;

public class ChartMarkerView extends MarkerView {

    private TextView contentView;
    private float baseValue;
    private DecimalFormat formatter;
    private int decimalPlaces = 0;

    /**
     * @param context
     * @param baseValue value subtracted from each entry before it is shown
     * @param decimalPlaces 0 shows two decimals, any other value shows none
     */
    public ChartMarkerView(Context context, float baseValue, int decimalPlaces) {
        super(context, R.layout.custom_marker_view);
        this.contentView = (TextView) findViewById(R.id.tvContent);
        this.baseValue = baseValue;
        this.decimalPlaces = decimalPlaces;
        // With base 10 and an entry of 12.4, a decimalPlaces of 0 shows "2.40", while any other
        // value shows "2".
        if(this.decimalPlaces == 0) {
            formatter = new DecimalFormat("0.00");
        } else {
            formatter = new DecimalFormat("0");
        }
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // This is an exact float comparison, so only an entry exactly equal to the base value
        // gives blank text.
        if(e.getY() - baseValue == 0) {
            contentView.setText("");
        } else {
            contentView.setText(formatter.format(e.getY() - baseValue));
        }
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifts left by half the width (integer division) and up by the full height.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
