// Stand-in for the RoundRectIndicator page indicator: like CirclePageIndicator, but each page is a small
// rounded bar and the current page a bar twice as long.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class RoundRectIndicator extends CirclePageIndicator {

    private final RectF rect = new RectF();

    public RoundRectIndicator(Context context) {
        super(context);
    }

    public RoundRectIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(int radius) {
        setRadius((float) radius);
    }

    @Override
    protected float step() {
        return radius * 5;
    }

    @Override
    protected void drawMark(Canvas canvas, float cx, float cy, Paint paint, boolean current) {
        float half = current ? radius * 2 : radius * 1.5f;
        rect.set(cx - half, cy - radius / 2, cx + half, cy + radius / 2);
        canvas.drawRoundRect(rect, radius / 2, radius / 2, paint);
    }
}
