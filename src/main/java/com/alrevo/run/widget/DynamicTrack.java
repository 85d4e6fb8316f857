/*
 * Draws a track path in a 10px red round-capped stroke, then an overlay bitmap centered on
 * overlayPosition, then a marker bitmap centered on markerCenter. Each layer is drawn only when
 * its inputs are set. The marker rectangle is computed on the first draw that has both a bitmap
 * and a center, and is reused afterwards. The overlay also needs that rectangle, so it is skipped
 * until such a draw has happened.
 */
package com.alrevo.run.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 说明：实时动态轨迹
 */
public class DynamicTrack extends View {

    private Paint trackPaint;   //轨迹画笔
    private Paint overlayPaint; //蒙层画笔
    private Paint markerPaint;  //目标图标画笔

    private Path trackPath;     //轨迹的路径
    private Bitmap markerBitmap;    //定位图标
    private Bitmap overlayBitmap;   //定位蒙层
    private Rect markerRect;        //定位图标的矩形
    private Point markerCenter;     //定位图标的中心坐标
    /**
     * The overlay center, stored as {x, y}.
     */
    private float[] overlayPosition = new float[2];


    public DynamicTrack(Context context) {
        this(context, null);
    }

    public DynamicTrack(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicTrack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    //轨迹画笔属性
    private void initPaints() {
        trackPaint = new Paint();
        trackPaint.setColor(Color.RED);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(10);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setAntiAlias(true);

        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(true);
        overlayPaint.setFilterBitmap(true);

        markerPaint = new Paint();
        markerPaint.setAntiAlias(true);
        markerPaint.setFilterBitmap(true);

        trackPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(trackPath, trackPaint);

        //轨迹偏移图标
        if (overlayBitmap != null && markerRect != null) {
            int initOverlayWidth = overlayBitmap.getWidth();
            int initOverlayHeight = overlayBitmap.getHeight();
            RectF overlayRectF = new RectF();
            // The rectangle extends the full bitmap size on each side of the center, so the
            // overlay is drawn at twice its size: a 20x10 bitmap at (100, 50) fills 80..120 by
            // 40..60.
            overlayRectF.left = overlayPosition[0] - initOverlayWidth;
            overlayRectF.right = overlayPosition[0] + initOverlayWidth;
            overlayRectF.top = overlayPosition[1] - initOverlayHeight;
            overlayRectF.bottom = overlayPosition[1] + initOverlayHeight;
            canvas.drawBitmap(overlayBitmap, null, overlayRectF, overlayPaint);
        }

        //定位图标
        if (markerBitmap != null && markerCenter != null) {
            // Created once and cached, so later changes to markerCenter do not move the marker
            // while markerRect stays non-null.
            if (markerRect == null) {
                // The half sizes use integer division, so an odd dimension loses a pixel: width 15
                // gives half 7 and a 14px-wide rect.
                int initMarkerWidth = markerBitmap.getWidth() / 2;
                int initMarkerHeight = markerBitmap.getHeight() / 2;

                markerRect = new Rect();
                markerRect.left = markerCenter.x - initMarkerWidth;
                markerRect.right = markerCenter.x + initMarkerWidth;
                markerRect.top = markerCenter.y - initMarkerHeight;
                markerRect.bottom = markerCenter.y + initMarkerHeight;
            }
            canvas.drawBitmap(markerBitmap, null, markerRect, markerPaint);
        }
    }
}
