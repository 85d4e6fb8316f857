/*
 * Draws the last six integer values as a smooth polyline with a horizontal colour gradient.
 * onMeasure sets the gradient to the view width, spreads six x positions evenly across it and
 * keeps a 6dp vertical margin. setData turns values into y positions against the current height,
 * and onDraw joins the x and y arrays into one path. setData may be called before the first
 * measure, so its input is kept and replayed once the height is known or changes.
 */
package com.alrevo.run.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.alrevo.run.R

class LineExcelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,defStyle:Int=0
) : View(context, attrs,defStyle) {

    private var context: Context = context
    /**
     * Fixed at six slots; onDraw walks all six, so yPositions must hold exactly six entries
     * whenever it is not empty, which setData keeps.
     */
    private var xPositions:Array<Float> = Array<Float>(6){0f}
    private var yPositions:Array<Float> = arrayOf()
    private var lastData:Array<Int> = arrayOf()
    private lateinit var paint:Paint
    private lateinit var path:Path

    private var shader:Shader
    private var viewWidth:Int = 0
    private var viewHeight:Int = 0

    init {
        paint = Paint()
        paint.color = Color.WHITE
        paint.style = Paint.Style.STROKE
        path = Path()
        paint.strokeCap = Paint.Cap.ROUND

        // Built with viewWidth still 0 and never set on the paint, so the stroke stays plain white
        // until onMeasure sets a real gradient.
        shader = LinearGradient(0f,0f,viewWidth.toFloat(),0f, ResourcesCompat.getColor(context.resources,R.color.line_start,context.theme),ResourcesCompat.getColor(context.resources,R.color.line_end,context.theme), Shader.TileMode.CLAMP)
        paint.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,3f,context.resources.displayMetrics)
        paint.isAntiAlias = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        viewWidth = width
        val oldHeight = viewHeight
        // 6dp is taken off so setData can shift points down by 3dp, keeping the 3dp-wide rounded
        // stroke away from the top and bottom edges.
        viewHeight = (height - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, resources.displayMetrics)).toInt()
        shader = LinearGradient(0f,0f,viewWidth.toFloat(),0f, ResourcesCompat.getColor(context.resources,R.color.line_start,context.theme),ResourcesCompat.getColor(context.resources,R.color.line_end,context.theme), Shader.TileMode.CLAMP)
        paint.setShader(shader)
        // six points, each centred in its own twelfth pair of the width
        for (i in 0..5) {
            // Example: width 1200 gives x = 100, 300, 500, 700, 900, 1100.
            xPositions[i] = viewWidth / 12F * (i * 2 + 1)
        }
        // Y positions depend on viewHeight, so stored data is rescaled only when the height
        // actually changed.
        if (viewHeight != oldHeight && lastData.isNotEmpty()) {
            setData(lastData)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if(yPositions.size <= 0){
            return
        }
        path.reset()
        path.moveTo(xPositions[0],yPositions[0])
        // The loop starts at 0, so its first segment has zero length and runs back to the point
        // moveTo already set.
        for(index in 0 until xPositions.size){
            path.lineTo(xPositions[index],yPositions[index])
        }
        canvas?.drawPath(path,paint)
    }

    // Uses the last six values and scales them between the lowest and highest one to the view height.
    fun setData(array: Array<Int>) {
        // The full input is stored, even when it is too short to draw, so a later onMeasure can
        // rerun it.
        lastData = array
        // Fewer than six values clear the chart; more than six keep only the last six, in their
        // original order.
        val values:Array<Int> = if (array.size < 6) arrayOf() else if(array.size == 6) array else array.takeLast(6).toTypedArray()
        if (values.isEmpty()) {
            yPositions = arrayOf()
            postInvalidate()
            return
        }
        // A sorted copy gives min and max, while values keeps the order in which the points are
        // plotted.
        val list = values.sortedArray()
        val min = list[0]
        val max = list[5]
        yPositions = arrayOf()
        for(value in values){
            // When all values are equal the range is zero, so every point is placed on one flat
            // line near the bottom instead of dividing by zero.
            if(max == min){
                yPositions += viewHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics)
            }
            else {
                // Subtracting 0f makes the division floating point. Example: viewHeight 200, 3dp =
                // 9px, min 10, max 20, value 15 gives 200 × 0.5 + 9 = 109; the max lands at 9 and
                // the min at 209.
                yPositions += (viewHeight * (1 - (value - min - 0f) / (max - min)) + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics))
            }
        }
        postInvalidate()
    }
}
