/*
 * Keeps two int thumb positions, minValue and maxValue, within 0..absoluteMax and maps them to x
 * pixels with xOf and back with valueAt. Both maps leave a radius-wide margin at each end so a
 * thumb circle stays inside the view. A touch down picks the nearer thumb, which then follows each
 * move without crossing the other. On up or cancel the listener gets both values boxed as Integer
 * and cast to T. onDraw paints the grey track, then the chosen span and both thumbs in one colour.
 */
package com.alrevo.run.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar with two thumbs choosing a whole-number range between 0 and absoluteMaxValue (set with
 * setSeek); the listener hears the range whenever a thumb is let go.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(View bar, T minValue, T maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    /**
     * These start as 0..100 with the whole range selected until setSeek replaces them.
     */
    private int absoluteMax = 100;
    private int minValue = 0;
    private int maxValue = 100;
    /**
     * Set on each ACTION_DOWN; it decides which thumb the following moves change.
     */
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10 * getResources().getDisplayMetrics().density;
    }

    /** Sets the largest value of the bar and selects the whole range. */
    public void setSeek(int max) {
        absoluteMax = max;
        minValue = 0;
        maxValue = max;
        invalidate();
    }

    @SuppressWarnings("unchecked")
    public T getAbsoluteMaxValue() {
        // Always boxed as an Integer, whatever T is.
        return (T) Integer.valueOf(absoluteMax);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private float xOf(int value) {
        // Linear map: with width 220 px and radius 10, value 50 of 100 gives 10 + 200 * 50 / 100 =
        // 110. Math.max keeps a max of 0 from dividing by zero.
        return radius + (getWidth() - 2 * radius) * value / Math.max(absoluteMax, 1);
    }

    private int valueAt(float x) {
        // Inverse of xOf: the fraction is clamped to 0..1 before scaling, so touches past either
        // end give 0 or absoluteMax; x = 110 in the example above gives 0.5 * 100 = 50.
        float fraction = (x - radius) / Math.max(getWidth() - 2 * radius, 1);
        return Math.round(Math.max(0f, Math.min(1f, fraction)) * absoluteMax);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec; height wraps to one thumb diameter plus vertical
        // padding.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (radius * 2) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(Color.parseColor("#FF6300"));
        canvas.drawLine(xOf(minValue), y, xOf(maxValue), y, paint);
        canvas.drawCircle(xOf(minValue), y, radius, paint);
        canvas.drawCircle(xOf(maxValue), y, radius, paint);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onTouchEvent(MotionEvent event) {
        int value = valueAt(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb wins. On a tie the min thumb is taken only when the touch lies
                // below it: with both thumbs at 40, a touch at 30 drags min and a touch at 50
                // drags max.
                draggingMin = Math.abs(value - minValue) < Math.abs(value - maxValue)
                        || (Math.abs(value - minValue) == Math.abs(value - maxValue) && value < minValue);
                // Stops a scrolling parent from taking the drag away once a thumb is held.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the thumb moves to the touch at once
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) {
                    // Clamping against the other thumb stops the two from crossing, though they
                    // may meet.
                    minValue = Math.min(value, maxValue);
                } else {
                    maxValue = Math.max(value, minValue);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the release reports the range, not each move.
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, (T) Integer.valueOf(minValue), (T) Integer.valueOf(maxValue));
                }
                return true;
        }
        // Other actions get the default View handling.
        return super.onTouchEvent(event);
    }
}
