/*
 * Draws a circular progress indicator: a filled disk, a thin stroked circle just inside its edge,
 * a thicker ring just outside it, and a round-capped arc laid over that ring, sweeping clockwise
 * from the top. Sizes and colors are read from the TasksCompletedView attributes once at
 * construction and baked into four Paint objects. After that, changes go through the setters,
 * which update state and call postInvalidate. The center is recomputed from the view size on every
 * draw, while the radii stay fixed.
 */
package com.alrevo.run.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alrevo.run.R;

/**
 * 说明：自定义可以圆形进度条
 */
public class CompletedView extends View {

    private final Context context;
    private Paint circlePaint;
    private Paint ringPaint;
    private Paint progressPaint;
    //内层的圆
    private float strokeWidth;
    private int circleColor;
    private int ringColor;
    private int progressColor;

    //外层的圆
    private Paint outerPaint;
    private float outerStrokeWidth;
    private int outerColor;

    private float radius;       //圆环的半径
    /**
     * ringRadius is radius + strokeWidth/2, so the ring's stroke starts at the disk edge;
     * outerRadius is radius - outerStrokeWidth/2, so that stroke ends at the disk edge.
     */
    private float ringRadius;
    private float outerRadius;

    private int progress;       //当前进度

    private int max = 100;

    private int centerX;
    private int centerY;


    public CompletedView(Context context) {
        this(context, null);
    }

    public CompletedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompletedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttributes(context, attrs);
        initPaints();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        Resources.Theme theme = context.getTheme();
        TypedArray typedArray =
                theme.obtainStyledAttributes(attrs, R.styleable.TasksCompletedView, 0, 0);

        // Dimensions come back in pixels, and the fallbacks 280, 6 and 4 are raw pixels too. With
        // the defaults, ringRadius 283 puts the ring between 280 and 286, and outerRadius 278 puts
        // the outer stroke between 276 and 280.
        radius = typedArray.getDimension(3, 280);
        strokeWidth = typedArray.getDimension(6, 6);
        outerStrokeWidth = typedArray.getDimension(2, 4);

        circleColor = typedArray.getColor(0, Color.WHITE);
        ringColor = typedArray.getColor(4, Color.WHITE);
        progressColor = typedArray.getColor(5, Color.WHITE);
        outerColor = typedArray.getColor(1, Color.WHITE);

        ringRadius = radius + strokeWidth / 2; //设置环的半径
        outerRadius = radius - outerStrokeWidth / 2;

        typedArray.recycle();
    }

    private void initPaints() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);
        circlePaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        outerPaint = new Paint();
        outerPaint.setAntiAlias(true);
        outerPaint.setColor(outerColor);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setStrokeWidth(outerStrokeWidth);
        outerPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //内圈
        centerX = getWidth() / 2; //获取圆心的x坐标
        centerY = getHeight() / 2; //获取圆心的y坐标
        // The drawing order sets the overlap: the disk first, then the two strokes, then the
        // progress arc on top of the ring.
        canvas.drawCircle(centerX, centerY, radius, circlePaint);

        //外圈
        RectF oval2 = new RectF();
        oval2.left = (centerX - outerRadius); //左上角的x
        oval2.top = (centerY - outerRadius); //左上角的y
        oval2.right = (centerX + outerRadius); //右下角的x
        oval2.bottom = (centerY + outerRadius); //右下角的y
        canvas.drawArc(oval2, 0, 360, false, outerPaint);

        //小圈环
        //设置矩形 以便定义圆弧的形状和大小的界限
        RectF oval = new RectF();
        oval.left = (centerX - ringRadius); //左上角的x
        oval.top = (centerY - ringRadius); //左上角的y
        // Equals centerX + ringRadius; the progress arc uses the same bounds, so it lies exactly
        // over the ring.
        oval.right = ringRadius * 2 + (centerX - ringRadius); //右下角的x
        oval.bottom = ringRadius * 2 + (centerY - ringRadius); //右下角的y
        canvas.drawArc(oval, 0, 360, false, ringPaint);

        // Nothing is drawn for zero or negative progress. The sweep is progress/max of 360 degrees
        // starting at -90 (12 o'clock): progress 25 of max 100 sweeps 90 degrees to 3 o'clock, and
        // progress above max sweeps past a full turn.
        if (progress > 0) {
            //圆弧
            RectF oval1 = new RectF();
            oval1.left = (centerX - ringRadius); //左上角的x
            oval1.top = (centerY - ringRadius); //左上角的y
            oval1.right = ringRadius * 2 + (centerX - ringRadius); //右下角的x
            oval1.bottom = ringRadius * 2 + (centerY - ringRadius); //右下角的y
            canvas.drawArc(oval1, -90, ((float) progress / max) * 360, false, progressPaint);
        }
    }

    /*
        * 对外公开方法
        * 设置进度
        */
    public void setProgress(int progress, int max) {
        // max is replaced on every call, and postInvalidate allows calls from off the UI thread.
        this.progress = progress;
        this.max = max;
        postInvalidate();
    }

    //设置外圈圆的颜色为隐藏
    public void setWaiRingColor(int color) {
        this.ringColor = color;
        progressPaint.setColor(ringColor);
        postInvalidate();
    }
}
