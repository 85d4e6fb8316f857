/*
 * Draws a horizontal ruler whose tick under the view's center marks the selected value, and lets
 * the user drag or fling the ruler to change that value. setValues turns the value range into a
 * tick count and a pixel scroll offset, and onDraw places every tick from that offset. Touch moves
 * shift the offset. On release the offset snaps to the nearest tick and a Scroller fling starts
 * from x 0. computeScroll feeds the fling back through the same move and snap steps, and the
 * listener receives the rounded value after each move and snap.
 */
package com.alrevo.run.mine.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.Scroller
import com.alrevo.run.util.UiUtils

/**
 * 标尺自定义View
 */
class HorizontalScaleRulerView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    //用于计算滑动偏移
    private var scroller: Scroller? = null
    //触发fling状态最小滑动速率
    private var minFlingVelocity: Int = 0
    //测量速率
    private var velocityTracker: VelocityTracker? = null
    //View宽度
    private var viewWidth: Int = 0
    //View高度
    private var viewHeight: Int = 0
    //刻度盘左侧最小值
    private var minValue: Float = 0.toFloat()
    //每小格的间隔宽度
    private var scaleSpacing: Int = 0
    //刻度盘长刻度的长度
    private var longTickLength: Int = 0
    //刻度盘中刻度的长度
    private var midTickLength: Int = 0
    //刻度盘短刻度的长度
    private var shortTickLength: Int = 0
    //刻度线宽度
    private var tickStrokeWidth: Int = 0
    //标尺文字顶部偏移量
    private var textOffsetX: Int = 0
    //标尺文字底部偏移量
    private var textOffsetY: Float = 0.toFloat()
    //标尺文字画笔
    private var textPaint: Paint? = null
    //刻度画笔
    private var tickPaint: Paint? = null
    //总值数
    private var tickCount: Int = 0
    //滑动总偏移;
    private var maxScrollOffset: Int = 0
    //标尺滑动偏移量
    private var scrollOffset: Float = 0.toFloat()
    //记录上次的位置
    private var lastTouchX: Int = 0
    //每次屏幕滑动的 deltaX 值
    private var scrollDelta: Int = 0

    private var valueChangeListener: OnValueChangeListener? = null

    private var currentValue = 50f //当前值
    private var maxValue = 100f
    /**
     * The value covered by ten ticks, that is, from one label to the next; a single tick is
     * valueStep / 10.
     */
    private var valueStep: Int = 1

    init {
        init(context)
    }

    /**
     * 初始化组件
     */
    private fun init(context: Context) {
        scroller = Scroller(context)
        val vc = ViewConfiguration.get(getContext())
        minFlingVelocity = vc.scaledMinimumFlingVelocity

        scaleSpacing = UiUtils.dpToPx(14f)
        tickStrokeWidth = UiUtils.dpToPx(1f)
        longTickLength = UiUtils.dpToPx(42f)
        midTickLength = UiUtils.dpToPx(31f)
        shortTickLength = UiUtils.dpToPx(17f)
        textOffsetX = UiUtils.dpToPx(11f)

        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint!!.textSize = UiUtils.scaleValue(16f).toFloat()
        textPaint!!.color = 0x80222222.toInt()
        textOffsetY = UiUtils.getTextHeight(textPaint!!)

        tickPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        tickPaint!!.strokeWidth = tickStrokeWidth.toFloat()
        tickPaint!!.color = 0x80222222.toInt()//透明度

    }

    /**
     * 设置标尺刻度样式，单位缺省为像素
     *
     * @param spacing         每一格刻度间距
     * @param longTickLength  长刻度线的长度
     * @param midTickLength   中间刻度线的长度
     * @param shortTickLength 短刻度线的长度
     * @param textOffsetX     刻度与文字距离
     * @param textSize        文字大小
     */
    fun setScaleStyle(spacing: Int, longTickLength: Int, midTickLength: Int,
                      shortTickLength: Int, textOffsetX: Int, textSize: Int) {
        // setValues derives the tick count and offsets from scaleSpacing, so call this first;
        // otherwise the stored offsets keep the old spacing.
        scaleSpacing = spacing
        this.longTickLength = longTickLength
        this.midTickLength = midTickLength
        this.shortTickLength = shortTickLength
        this.textOffsetX = textOffsetX
        textPaint!!.textSize = textSize.toFloat()
    }

    /**
     * 设值
     *
     * @param curValue      当前值
     * @param minValue      最小值
     * @param maxValue      最大值
     * @param valueInterval 值之间的间隔,每小刻度为 valueInterval / 10
     */
    fun setValues(curValue: Float, minValue: Float, maxValue: Float, valueInterval: Int) {
        currentValue = curValue
        this.maxValue = maxValue
        this.minValue = minValue
        this.valueStep = valueInterval
        // Ticks are valueInterval / 10 apart. With min 0, max 100 and interval 10, (1000 - 0) / 10
        // + 1 gives 101 ticks, one per unit.
        tickCount = (maxValue * 10 - minValue * 10).toInt() / valueInterval + 1
        // The offset ranges from 0, with the first tick at center, down to this value, with the
        // last tick at center. With 101 ticks and 20px spacing that is -2000.
        maxScrollOffset = -(tickCount - 1) * scaleSpacing
        // This negative offset brings the current value's tick to the center. For value 50 in the
        // example above, (0 - 50) / 10 * 20 * 10 = -1000, so tick 50 lands in the middle.
        scrollOffset = (minValue - curValue) / valueInterval * scaleSpacing * 10
        invalidate()

        visibility = View.VISIBLE
    }

    fun setValueChangeListener(listener: OnValueChangeListener) {
        valueChangeListener = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Zero sizes are ignored, so the last real width and height are kept.
        if (w > 0 && h > 0) {
            viewWidth = w
            viewHeight = h
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Each tick is drawn at middle + i * spacing + scrollOffset, so the tick at index
        // -scrollOffset / spacing sits at the center.
        val middle = (viewWidth / 2).toFloat()//中间位置
        for (i in 0 until tickCount) {//每一个刻度

            //遍历
            val x = middle + i * scaleSpacing + scrollOffset

            //屏幕外,跳过绘制
            if (x < 0 || x > viewWidth) {
                continue
            }

            //根据刻度位置确定显示刻度类型
            val tickLength: Float
            // Every tenth tick is long and labelled, every fifth tick in between is medium, and
            // the rest are short.
            if (i % 10 == 0) {//大刻度
                tickLength = longTickLength.toFloat()
            } else if (i % 5 == 0) {//中等刻度
                tickLength = midTickLength.toFloat()
            } else {//小刻度
                tickLength = shortTickLength.toFloat()
            }

            val scale = 1 - Math.abs(x - middle) / middle
            // Opacity falls with the square of the distance ratio: alpha is 255 at the center, 63
            // halfway to an edge (scale 0.5), and 0 at the edges.
            val alpha = (255 * scale * scale).toInt()
            tickPaint!!.alpha = alpha
            //绘制刻度
            canvas.drawLine(x, (0).toFloat(), x, tickLength, tickPaint!!)
            if (i % 10 == 0) {//大刻度下绘制刻度值
                //绘制刻度值
                val label = ((minValue + valueStep * i / 10).toInt()).toString()
                // i is a multiple of 10 here, so the integer valueStep * i / 10 is exact; i 50
                // with step 10 labels min + 50.
                textPaint!!.alpha = alpha
                // Centers the label on its tick and places it below the tick, lowered by
                // textOffsetX plus the text height, minus 3dp.
                val stringX = x - textPaint!!.measureText(label) / 2
                //刻度文字外的空间
                canvas.drawText(label, stringX, tickLength + textOffsetX + textOffsetY -
                        UiUtils.dpToPx(3f), textPaint!!)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        //获取滑动位置
        val action = event.action
        val mTouchX = event.x.toInt()

        // One tracker collects every event of a gesture and is released on up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
        velocityTracker!!.addMovement(event)

        when (action) {
            MotionEvent.ACTION_DOWN -> {//按，取消fling
                scroller!!.forceFinished(true)
                //记录按下位置
                lastTouchX = mTouchX
                scrollDelta = 0
            }
            MotionEvent.ACTION_MOVE -> {
                // The delta is positive when the finger moves left. onScrollMove subtracts it, so
                // the ruler follows the finger.
                scrollDelta = lastTouchX - mTouchX
                onScrollMove()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                scrollDelta = lastTouchX - mTouchX
                snapToNearestTick()
                // startFling reads the tracker, so it must run before the tracker is recycled and
                // nulled below. snapToNearestTick has just set lastTouchX to 0, which matches the
                // fling's start x of 0.
                startFling()
                velocityTracker!!.recycle()
                velocityTracker = null
                return false
            }
        }
        lastTouchX = mTouchX
        return true
    }

    /**
     * 启动fling
     */
    private fun startFling() {
        //需要在 ACTION_UP 里监测
        velocityTracker!!.computeCurrentVelocity(1000)
        val xVelocity = velocityTracker!!.xVelocity
        //当前速率大于最小速率才执行fling
        if (Math.abs(xVelocity) > minFlingVelocity) {
            // The fling runs on an unbounded virtual x that starts at 0. Only its deltas are used;
            // the offset clamping enforces the ruler's ends.
            scroller!!.fling(0, 0, xVelocity.toInt(), 0, Integer.MIN_VALUE, Integer.MAX_VALUE,
                    0, 0)
        }
    }

    /**
     * 设置View滑动刻度显示并显示绘制,计算当前刻度
     */
    private fun snapToNearestTick() {
        // Clamps the offset to [maxScrollOffset, 0], so the first tick cannot pass right of center
        // and the last tick cannot pass left of it.
        scrollOffset -= scrollDelta.toFloat()
        if (scrollOffset <= maxScrollOffset) {
            scrollOffset = maxScrollOffset.toFloat()
        } else if (scrollOffset >= 0) {
            scrollOffset = 0f
        }

        // Resetting lastTouchX to 0 lines it up with the fling's start position for computeScroll.
        lastTouchX = 0
        scrollDelta = 0
        // Rounds to the nearest tick and converts that to a value. An offset of -1013 with 20px
        // spacing gives round(50.65) = 51 ticks, which with step 10 is min + 51.
        currentValue = minValue + Math.round(Math.abs(scrollOffset) * 1f / scaleSpacing).toFloat() * valueStep / 10
        // Recomputes the offset from the rounded value so the tick sits exactly at center. Value
        // 51 gives (0 - 51) * 10 / 10 * 20 = -1020.
        scrollOffset = (minValue - currentValue) * 10 / valueStep * scaleSpacing
        //刷新
        notifyValueChanged()
        postInvalidate()
    }

    /**
     * 测量view滑动偏移和刻度
     */
    private fun onScrollMove() {
        scrollOffset -= scrollDelta.toFloat()
        if (scrollOffset <= maxScrollOffset) {
            scrollOffset = maxScrollOffset.toFloat()
            scrollDelta = 0
            // Hitting either end stops any running fling and drops the rest of the delta.
            scroller!!.forceFinished(true)
        } else if (scrollOffset >= 0) {
            scrollOffset = 0f
            scrollDelta = 0
            scroller!!.forceFinished(true)
        }
        // The offset moves freely between ticks, but the reported value is rounded to the nearest
        // tick, so the listener can receive the same value several times in a row.
        currentValue = minValue + Math.round(Math.abs(scrollOffset) * 1f / scaleSpacing).toFloat() * valueStep / 10
        notifyValueChanged()
        postInvalidate()
    }

    /**
     * 通知监听器当前值
     */
    private fun notifyValueChanged() {
        if (valueChangeListener != null) {
            valueChangeListener!!.onValueChanged(currentValue)
        }
    }

    /**
     * 滑动view监听
     */
    override fun computeScroll() {
        super.computeScroll()
        // computeScroll runs during drawing. Each move or snap calls postInvalidate, which
        // triggers the next step until the scroller is done.
        if (scroller!!.computeScrollOffset()) {
            val scrollerX = scroller!!.currX
            // When the fling reaches its final x the offset snaps, which also resets lastTouchX
            // for the next gesture.
            if (scrollerX == scroller!!.finalX) {//滑动结束了
                scrollDelta = lastTouchX - scrollerX
                snapToNearestTick()
            } else {//未结束滑动,标尺界面移动的位置
                val currX = scroller!!.currX
                scrollDelta = lastTouchX - currX
                onScrollMove()
                // Remembering currX makes the next step apply only the distance moved since this
                // one.
                lastTouchX = currX
            }
        }
    }

    /**
     * Called with the current value after every move step and every snap.
     */
    interface OnValueChangeListener {
        fun onValueChanged(value: Float)
    }
}
