/*
 * Shows the drawable clipped to a centred square with 8dp rounded corners, with an optional fill
 * under it and a border over it. An image change turns the current drawable into a bitmap,
 * updateShader wraps it in a BitmapShader, and updateShaderMatrix scales and centres that shader
 * in the square. onDraw then paints fill, image and border as round rects with that shader. On SDK
 * 21 and above, disableCircularTransformation starts true and onDraw falls back to plain ImageView
 * drawing. The SDK checks in the setters also skip bitmap work there. Shader updates requested
 * before initView runs are deferred through pendingShaderUpdate and replayed at its end.
 */
package com.alrevo.run.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.widget.ImageView

class RoundImageView @JvmOverloads constructor(
        context: Context,attrs: AttributeSet? = null,defStyle:Int =0
) : ImageView(context, attrs, defStyle) {

    /**
     * setScaleType rejects every other value; in the custom drawing the shader matrix, not the
     * scale type, places the bitmap.
     */
    private val scaleType: ScaleType = ImageView.ScaleType.FIT_XY
    private val bitmapConfig: Bitmap.Config = Bitmap.Config.ARGB_8888
    /**
     * A ColorDrawable has no intrinsic size, so it is drawn into a 2×2 bitmap that the shader then
     * stretches.
     */
    private val colorDrawableDimension = 2
    private val defaultBorderWidth: Int = 0
    private val defaultBorderColor = Color.BLACK
    private val defaultFillColor = Color.TRANSPARENT
    private val defaultBorderOverlay = false

    private var bitmap: Bitmap? = null

    private var bitmapShader: BitmapShader? = null
    private var bitmapWidth: Int = 0
    private var bitmapHeight: Int = 0

    private var cornerRadius: Float = 0f
    private var borderRadius:Float = 0f

    private val drawableRect = RectF()
    private val borderRect = RectF()

    private val shaderMatrix = Matrix()
    private val bitmapPaint = Paint()
    private val borderPaint = Paint()
    private val fillPaint = Paint()

    var borderColor = defaultBorderColor
        set(value) {
            // Setting the same colour returns early, so there is no redundant invalidate.
            if (value == field) {
                return
            }

            field = value
            borderPaint.color = field
            invalidate()
        }
    @get:Deprecated("Fill color support is going to be removed in the future")
    @set:Deprecated("Fill color support is going to be removed in the future")
    var fillColor = defaultFillColor
        set(value) {
            if (value == field) {
                return
            }

            field = value
            fillPaint.color = value
            invalidate()
        }

    var borderWidth = defaultBorderWidth
        set(value) {
            if (value == field) {
                return
            }

            field = value
            // The width changes the stroke, the inset of the image rect and so the shader matrix,
            // so the whole shader setup is rebuilt rather than just invalidated.
            updateShader()
        }
    private var borderOverlay = defaultBorderOverlay
    private var disableCircularTransformation: Boolean = false

    private var colorFilter: ColorFilter? = null

    private var viewInitialized: Boolean = false
    private var pendingShaderUpdate = false

    init {
        borderColor = Color.TRANSPARENT
        borderWidth = defaultBorderWidth
        fillColor = defaultFillColor
        borderOverlay = defaultBorderOverlay
        // From SDK 21 the view starts by drawing as a plain ImageView.
        disableCircularTransformation = Build.VERSION.SDK_INT >= 21

        initView()
    }

    private fun initView() {
        super.setScaleType(scaleType)
        viewInitialized = true
        // Below SDK 21, builds the bitmap from whatever drawable the ImageView already holds at
        // this point.
        if (Build.VERSION.SDK_INT < 21) {
            updateBitmap()
        }

        // Replays an updateShader call that arrived while viewInitialized was false.
        if (pendingShaderUpdate) {
            updateShader()
            pendingShaderUpdate = false
        }
    }

    override fun getScaleType(): ScaleType {
        return scaleType
    }

    override fun setScaleType(scaleType: ScaleType) {
        if (scaleType != this.scaleType) {
            throw IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    override fun setAdjustViewBounds(adjustViewBounds: Boolean) {
        if (adjustViewBounds) {
            // false is accepted silently without reaching super; true throws.
            throw IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (disableCircularTransformation) {
            super.onDraw(canvas)
            return
        }

        if (bitmap == null)
            return

        // The fill is drawn under the bitmap, so it shows through transparent pixels of the image.
        if (fillColor != Color.TRANSPARENT) {
            canvas.drawRoundRect(drawableRect, cornerRadius, cornerRadius, fillPaint);
        }

        canvas.drawRoundRect(drawableRect, cornerRadius, cornerRadius, bitmapPaint);

        // The border is stroked last, on top of the image, along the outer square.
        if (borderWidth > 0) {
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The square and matrix depend on the view size, so they are recomputed when it changes.
        if (Build.VERSION.SDK_INT < 21) {
            updateShader()
        }
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
        if (Build.VERSION.SDK_INT < 21) {
            updateShader()
        }
    }

    override fun setPaddingRelative(start: Int, top: Int, end: Int, bottom: Int) {
        super.setPaddingRelative(start, top, end, bottom)
        if (Build.VERSION.SDK_INT < 21) {
            updateShader()
        }
    }

    fun setBorderOverlay(borderOverlay: Boolean) {
        if (borderOverlay == this.borderOverlay) {
            return
        }

        this.borderOverlay = borderOverlay
        updateShader()
    }

    fun setDisableCircularTransformation(disableCircularTransformation: Boolean) {
        if (this.disableCircularTransformation == disableCircularTransformation) {
            return
        }

        this.disableCircularTransformation = disableCircularTransformation
        // Unlike the image setters this is not version-gated. Passing false on any SDK builds the
        // bitmap, and passing true drops it so onDraw defers to ImageView.
        updateBitmap()
    }

    override fun setImageBitmap(bm: Bitmap) {
        super.setImageBitmap(bm)
        if (Build.VERSION.SDK_INT < 21) {
            updateBitmap()
        }
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        if (Build.VERSION.SDK_INT < 21) {
            updateBitmap()
        }

    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        if (Build.VERSION.SDK_INT < 21) {
            updateBitmap()
        }

    }

    override fun setImageURI(uri: Uri?) {
        super.setImageURI(uri)
        if (Build.VERSION.SDK_INT < 21) {
            updateBitmap()
        }
    }

    override fun setColorFilter(cf: ColorFilter) {
        // Compared with equals, so passing the same filter again does nothing.
        if (cf == colorFilter) {
            return
        }

        colorFilter = cf
        super.setColorFilter(cf)
        // The custom drawing uses bitmapPaint, so the filter is copied there as well as passed to
        // ImageView.
        updateColorFilter()
        invalidate()
    }

    override fun getColorFilter(): ColorFilter? {
        return colorFilter
    }

    private fun updateColorFilter() {
        if (bitmapPaint != null) {
            bitmapPaint.colorFilter = colorFilter
        }
    }

    private fun createBitmapFromDrawable(drawable: Drawable?): Bitmap? {

        if (drawable == null)
            return null
        var bitmap: Bitmap
        try {
            // Size choice: a ColorDrawable gets 2×2. A drawable at least as wide as the view keeps
            // its intrinsic size. Otherwise the bitmap is a measuredWidth square, so a 100×50
            // drawable in a 300px-wide view becomes 300×300 and is stretched to fill it.
            bitmap = if (drawable is ColorDrawable)
                Bitmap.createBitmap(
                    colorDrawableDimension,
                    colorDrawableDimension,
                    bitmapConfig
                )
            else
                if (drawable.intrinsicWidth >= measuredWidth) {
                    Bitmap.createBitmap(
                        drawable.intrinsicWidth,
                        drawable.intrinsicHeight,
                        bitmapConfig
                    )
                } else {
                    Bitmap.createBitmap(
                        measuredWidth, measuredWidth,
                        bitmapConfig
                    )
                }
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return bitmap
    }

    private fun updateBitmap() {
        bitmap = if (disableCircularTransformation) null else createBitmapFromDrawable(drawable);
        updateShader();
    }

    private fun updateShader() {
        if (!viewInitialized) {
            pendingShaderUpdate = true
            return
        }

        // Before layout there is no size to fit; onSizeChanged calls this again later on SDK below
        // 21.
        if (width == 0 && height == 0) {
            return
        }

        val bitmap = bitmap

        if (bitmap == null) {
            // With no bitmap, onDraw returns before drawing anything, so this only clears the old
            // image.
            invalidate()
            return
        }

        bitmapShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        bitmapPaint.isAntiAlias = true
        bitmapPaint.shader = bitmapShader

        borderPaint.style = Paint.Style.STROKE
        borderPaint.isAntiAlias = true
        borderPaint.color = borderColor
        borderPaint.strokeWidth = borderWidth.toFloat()

        fillPaint.style = Paint.Style.FILL
        fillPaint.isAntiAlias = true
        fillPaint.color = fillColor

        bitmapHeight = bitmap.height
        bitmapWidth = bitmap.width

        borderRect.set(calculateCircleBounds())
        borderRadius = Math.min((borderRect.height() - borderWidth) / 2.0f, (borderRect.width() - borderWidth) / 2.0f)

        drawableRect.set(borderRect)
        // Without overlay the image rect shrinks inside the border, overlapping it by 1px. For
        // example, borderWidth 4 insets 3px per side, so a 100px square becomes 94px.
        if (!borderOverlay && borderWidth > 0) {
            drawableRect.inset(borderWidth - 1.0f, borderWidth - 1.0f)
        }

        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.resources.displayMetrics)

        updateColorFilter()
        // The matrix reads drawableRect and the bitmap size set above, so it must run after them.
        updateShaderMatrix()
        invalidate()
    }

    private fun calculateCircleBounds(): RectF {
        val availableWidth = measuredWidth - paddingLeft - paddingRight
        val availableHeight = measuredHeight - paddingTop - paddingBottom

        // The largest centred square that fits; for example, 200×120 with no padding gives side
        // 120, left 40, top 0.
        val sideLength = Math.min(availableWidth, availableHeight)

        val left = paddingLeft + (availableWidth - sideLength) / 2f
        val top = paddingTop + (availableHeight - sideLength) / 2f

        val result = RectF(left, top, left + sideLength, top + sideLength).also {
            Log.d("circleimage", "circle bound left = $left top = $top right = ${left + sideLength} bottom = ${top + sideLength}")
        }
        return result
    }

    // Scales the bitmap so it covers the drawable rect and centres it there.
    private fun updateShaderMatrix() {
        shaderMatrix.set(null)

        var scale: Float
        var dx = 0f
        var dy = 0f

        // Compares aspect ratios without dividing. Example: a 200×100 bitmap in a 100×100 rect
        // gives 20000 > 10000, so scale = 1 and dx = -50, cropping 50px from each side.
        if (bitmapWidth * drawableRect.height() > drawableRect.width() * bitmapHeight) {
            scale = drawableRect.height() / bitmapHeight.toFloat()
            dx = (drawableRect.width() - bitmapWidth * scale) * 0.5f
        } else {
            scale = drawableRect.width() / bitmapWidth.toFloat()
            dy = (drawableRect.height() - bitmapHeight * scale) * 0.5f
        }

        shaderMatrix.setScale(scale, scale)
        // Adding 0.5 before toInt rounds the offset to a whole pixel before it is shifted by the
        // rect's corner.
        shaderMatrix.postTranslate((dx + 0.5f).toInt() + drawableRect.left, (dy + 0.5f).toInt() + drawableRect.top)

        // updateShader creates bitmapShader just before calling this, so it is set here.
        bitmapShader!!.setLocalMatrix(shaderMatrix);
    }
}
