// Stand-in for MPAndroidChart: a View drawing the bars of its BarData on a Canvas between a left value axis
// (labels, grid lines) and a bottom x axis (labels from the formatter), with an animated rise (animateY),
// highlighted values shown with the marker view, and taps reported to the OnChartValueSelectedListener.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;

public class BarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * The legend and the description are only held here for their getters, and onDraw draws
     * neither of them. MPAndroidChart, by contrast, draws the legend and the description text when
     * they are enabled.
     */
    private final Legend legend = new Legend();
    private Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final DecimalFormat numberFormat = new DecimalFormat("#.#");
    private final float density;
    private BarData data;
    private MarkerView marker;
    private OnChartValueSelectedListener selectionListener;
    private Highlight[] highlights;
    private String noDataText = "";
    private boolean touchEnabled = true;
    /**
     * In this stub the drag, scale and pinch-zoom flags are only stored, and onTouchEvent handles
     * nothing but taps. So the chart never pans or zooms, unlike MPAndroidChart, which lets the
     * user drag and zoom when these are on.
     */
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean highlightFullBar;
    private boolean drawValueAboveBar = true;
    private boolean drawBarShadow;
    private boolean drawGridBackground;
    private int maxVisibleValueCount = 100;
    private float phaseY = 1f;
    private float yMin, yMax, xMin, xMax;
    private float downX, downY;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * density);
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        highlightFullBar = enabled;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        highlights = null;
        notifyDataSetChanged();
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /** Drops the data; the chart shows its no-data text. */
    public void clear() {
        data = null;
        highlights = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (data != null) data.notifyDataChanged();
        invalidate();
    }

    public void highlightValues(Highlight[] highs) {
        highlights = highs == null || highs.length == 0 || highs[0] == null ? null : highs;
        invalidate();
    }

    public void animateY(int durationMillis, final Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = Easing.ease(easing, (Float) animation.getAnimatedValue());
                invalidate();
            }
        });
        phaseY = 0f;
        animator.start();
    }

    /** The bar of entry e in view pixels. */
    public RectF getBarBounds(BarEntry e) {
        prepare();
        float half = data == null ? 0.5f : data.getBarWidth() / 2;
        return new RectF(px(e.getX() - half), py(Math.max(e.getY(), 0)), px(e.getX() + half), py(Math.min(e.getY(), 0)));
    }

    /** The value nearest (along x) to the touch point, or null without data. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (!hasData()) return null;
        prepare();
        float value = xMin + (x - content.left) / content.width() * (xMax - xMin);
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            for (BarEntry e : data.getDataSetByIndex(s).getValues()) {
                float distance = Math.abs(e.getX() - value);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return best;
    }

    private boolean hasData() {
        return data != null && data.getEntryCount() > 0;
    }

    /** Works out the value ranges and the area the bars are drawn in. */
    private void prepare() {
        if (hasData()) {
            float half = data.getBarWidth() / 2;
            xMin = data.getXMin() - half;
            xMax = data.getXMax() + half;
            // Only the left axis's fixed minimum and maximum are read. The right axis is drawn
            // over this same range, and its own fixed bounds are ignored. MPAndroidChart instead
            // works out each axis's range from that axis's own settings.
            yMin = axisLeft.hasAxisMinimum() ? axisLeft.getAxisMinimum() : Math.min(0, data.getYMin());
            yMax = axisLeft.hasAxisMaximum() ? axisLeft.getAxisMaximum() : data.getYMax() * 1.1f;
        } else {
            xMin = 0;
            xMax = 1;
            yMin = 0;
            yMax = 1;
        }
        if (yMax <= yMin) yMax = yMin + 1;
        if (xMax <= xMin) xMax = xMin + 1;
        float gap = 8 * density;
        float labelWidth = paint.measureText(numberFormat.format(yMax)) + gap;
        float left = getPaddingLeft() + (axisLeft.isEnabled() ? labelWidth : gap);
        float right = getWidth() - getPaddingRight() - (axisRight.isEnabled() ? labelWidth : gap);
        float top = getPaddingTop() + gap;
        float bottom = getHeight() - getPaddingBottom() - (xAxis.isEnabled() ? paint.getTextSize() + gap : gap);
        if (right <= left || bottom <= top) {
            content.set(0, 0, 1000, 1000);
        } else {
            content.set(left, top, right, bottom);
        }
    }

    private float px(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasData()) {
            paint.setColor(0xFF999999);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        prepare();
        if (drawGridBackground) {
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        drawXAxis(canvas);
        drawBars(canvas);
        drawHighlights(canvas);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) return;
        int count = axis.getLabelCount();
        paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? content.left - 4 * density : content.right + 4 * density;
        for (int i = 0; i < count; i++) {
            float value = yMin + (yMax - yMin) * i / (count - 1);
            float y = py(value);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(axis.getGridColor());
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            paint.setColor(axis.getTextColor());
            String label = axis.getValueFormatter() != null ? axis.getValueFormatter().getFormattedValue(value, axis)
                    : numberFormat.format(value);
            canvas.drawText(label, x, y + paint.getTextSize() / 3, paint);
        }
        paint.setColor(axis.getAxisLineColor());
        float lineX = left ? content.left : content.right;
        canvas.drawLine(lineX, content.top, lineX, content.bottom, paint);
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) return;
        paint.setColor(xAxis.getAxisLineColor());
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        float step = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1f;
        float first = (float) Math.ceil(xMin / step) * step;
        int positions = (int) Math.floor((xMax - first) / step) + 1;
        if (positions > xAxis.getLabelCount()) step *= (float) Math.ceil((double) positions / xAxis.getLabelCount());
        paint.setTextAlign(Paint.Align.CENTER);
        for (float value = first; value <= xMax; value += step) {
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(xAxis.getGridColor());
                canvas.drawLine(px(value), content.top, px(value), content.bottom, paint);
            }
            paint.setColor(xAxis.getTextColor());
            String label = xAxis.getValueFormatter() != null ? xAxis.getValueFormatter().getFormattedValue(value, xAxis)
                    : numberFormat.format(value);
            canvas.drawText(label, px(value), content.bottom + 4 * density + paint.getTextSize(), paint);
        }
    }

    private void drawBars(Canvas canvas) {
        float half = data.getBarWidth() / 2;
        boolean drawValues = data.getEntryCount() <= maxVisibleValueCount;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getValues().size(); i++) {
                BarEntry e = set.getValues().get(i);
                float x1 = px(e.getX() - half), x2 = px(e.getX() + half);
                if (drawBarShadow) {
                    paint.setColor(0x22000000);
                    canvas.drawRect(x1, content.top, x2, content.bottom, paint);
                }
                float y = e.getY() * phaseY;
                paint.setColor(set.getColor(i));
                canvas.drawRect(x1, py(Math.max(y, 0)), x2, py(Math.min(y, 0)), paint);
                if (drawValues && set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    paint.setTextAlign(Paint.Align.CENTER);
                    float textSize = paint.getTextSize();
                    paint.setTextSize(data.getValueTextSize() * density);
                    float offset = drawValueAboveBar ? -4 * density : paint.getTextSize() + 4 * density;
                    canvas.drawText(numberFormat.format(e.getY()), (x1 + x2) / 2, py(y) + offset, paint);
                    paint.setTextSize(textSize);
                }
            }
        }
    }

    private void drawHighlights(Canvas canvas) {
        if (highlights == null) return;
        float half = data.getBarWidth() / 2;
        for (Highlight h : highlights) {
            IBarDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            BarEntry entry = null;
            for (BarEntry e : set.getValues()) {
                if (e.getX() == h.getX()) entry = e;
            }
            if (entry == null) continue;
            float y = entry.getY() * phaseY;
            paint.setColor(set.getHighLightColor());
            paint.setAlpha(set.getHighLightAlpha());
            float top = highlightFullBar ? py(Math.max(y, 0)) : py(y);
            canvas.drawRect(px(entry.getX() - half), top, px(entry.getX() + half), py(Math.min(y, 0)), paint);
            if (marker != null) {
                marker.refreshContent(entry, h);
                marker.draw(canvas, px(entry.getX()), py(y));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) onTap(event.getX(), event.getY());
                return true;
        }
        return true;
    }

    private void onTap(float x, float y) {
        Highlight h = getHighlightByTouchPoint(x, y);
        IBarDataSet set = h == null ? null : data.getDataSetByIndex(h.getDataSetIndex());
        boolean same = h != null && highlights != null && highlights[0].getX() == h.getX()
                && highlights[0].getDataSetIndex() == h.getDataSetIndex();
        if (set == null || !set.isHighlightEnabled() || same) {
            highlightValues(null);
            if (selectionListener != null) selectionListener.onNothingSelected();
            return;
        }
        highlightValues(new Highlight[]{h});
        if (selectionListener != null) {
            for (BarEntry e : set.getValues()) {
                if (e.getX() == h.getX()) {
                    selectionListener.onValueSelected(e, h);
                    break;
                }
            }
        }
    }
}
