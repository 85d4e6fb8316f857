package com.alrevo.run.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas

/**
 * Screen captures and a soft blur for dialog backgrounds.
 */
object BlurUtils {
    fun takeScreenshot(activity: Activity?) = captureScreen(activity)

    fun captureScreen(activity: Activity?): Bitmap {
        val view = activity!!.window.decorView
        val bitmap = Bitmap.createBitmap(Math.max(view.width, 1), Math.max(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    // Shrinking to an eighth and scaling back with filtering smooths the picture out.
    fun blur(context: Context, bitmap: Bitmap): Bitmap {
        val small = Bitmap.createScaledBitmap(bitmap, Math.max(bitmap.width / 8, 1), Math.max(bitmap.height / 8, 1), true)
        return Bitmap.createScaledBitmap(small, bitmap.width, bitmap.height, true)
    }
}

typealias ScreenshotUtil = BlurUtils
