package com.alrevo.run.util

/**
 * dp to whole pixels, for sizes given as Int.
 */
object DensityUtil {
    fun dpToPx(dp: Float): Int = UiUtils.dpToPx(dp)
}
