/*
 * A Glide transformation that cuts the largest centred square out of a bitmap and paints it as an
 * anti-aliased circle on a square ARGB_8888 canvas. transform passes every bitmap to cropCircle
 * and ignores the requested output width and height.
 */
package com.alrevo.run.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

/**
 * 圆圈显示图片
 */
class CircleCropTransformation(context: Context) : BitmapTransformation(context) {

    private fun cropCircle(pool: BitmapPool, source: Bitmap?): Bitmap? {
        if (source == null) return null
        // The square's side is the shorter edge, and the offsets centre it: a 300x200 source gives
        // size 200, x 50, y 0.
        val size = Math.min(source.width, source.height)
        val x = (source.width - size) / 2
        val y = (source.height - size) / 2
        val squared = Bitmap.createBitmap(source, x, y, size, size)
        // A pooled ARGB_8888 bitmap of that size is reused when the pool has one; otherwise a new
        // one is allocated.
        var result = pool.get(size, size, Bitmap.Config.ARGB_8888)
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        }
        val canvas = Canvas(result)
        val paint = Paint()
        // The CLAMP shader maps the square's pixels onto the circle drawn below, so only the disc
        // is painted.
        paint.shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        val r = size / 2f
        canvas.drawCircle(r, r, r, paint)
        return result
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return cropCircle(pool, toTransform)!!
    }

    /**
     * Every instance returns the same class name, so Glide treats all of them as one
     * transformation when it builds cache keys.
     */
    override fun getId(): String {
        return javaClass.name
    }
}
