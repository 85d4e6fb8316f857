/*
 * A Glide bitmap transformation that paints the source through a shader onto a bitmap of the same
 * size with rounded corners.
 */
package com.alrevo.run.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

/**
 * Draws the picture with rounded corners; radius is in dp (4 when not given).
 */
class RoundedCornersTransformation(context: Context, radius: Int = 4) : BitmapTransformation(context) {
    /**
     * dp to pixels, e.g. radius 4 at density 2.0 gives 8px.
     */
    private val radiusPx = radius * context.resources.displayMetrics.density

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // Reuses a pooled bitmap of the source size when one is free; outWidth and outHeight are
        // not used.
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
                ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint()
        paint.isAntiAlias = true
        // The rectangle matches the bitmap's size, so each source pixel is drawn in place.
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        Canvas(result).drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radiusPx, radiusPx, paint)
        return result
    }

    /**
     * The id includes the radius so Glide caches results of different radii apart.
     */
    override fun getId(): String = javaClass.name + radiusPx
}

/** The circle crop under the name some screens use. */
typealias CircleTransform = CircleCropTransformation
