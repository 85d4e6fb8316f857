/*
 * Shared helpers for a running app: text formatting of pace, duration, distance, dates and elapsed
 * time, a calorie estimate, logging wrappers, and ways to run lambdas on a background thread or
 * after a delay. Every message-logging overload ends in logMessage, and every throwable overload
 * ends in logError, which writes to Android's error log.
 */
package com.alrevo.run.util

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/** The older logging names go to the same helpers. */
typealias Logger = CommonUtils
typealias LogUtil = CommonUtils
typealias LogUtils = CommonUtils

object CommonUtils {

/**
 * 格式化配速数据
 */
fun formatPace(pace: Float): String {
    var formatPace = "00'00''"
    if (pace == 0f) {
        return formatPace
    }
    // pace is treated as metres per second and turned into seconds per kilometre: 2.5 gives 400 s,
    // printed as 6'40''. Seconds are not zero-padded, so 305 s prints as 5'5''.
    val paces = (1000 / pace)
    val min = (paces / 60).toInt()
    val second = (paces % 60).toInt()
    formatPace = "$min'$second''"
    return formatPace
}

/**
 * 根据跑步总时长换算出时间格式
 */
fun formatDuration(runDuration: Long): String {
    // Hours are taken first, and each smaller unit comes from what remains: 3,725,000 ms gives
    // 01:02:05.
    val hours = TimeUnit.MILLISECONDS.toHours(runDuration)
    val minutes = TimeUnit.MILLISECONDS
        .toMinutes(runDuration - TimeUnit.HOURS.toMillis(hours))
    val seconds = TimeUnit.MILLISECONDS
        .toSeconds(runDuration - TimeUnit.HOURS.toMillis(hours)
            - TimeUnit.MINUTES.toMillis(minutes))
    return String.format("%02d:%02d:%02d", hours, minutes, seconds)
}

fun formatHours(duration: Double) : String {
    return DecimalFormat("0.00").format(duration / 3600)
}

/**
 * 将时间转成字符串
 */
fun formatDateTime(timeInMillis: Long): String {
    // Zero or negative input gives the text NaN. The inner return exits the function directly with
    // the formatted text.
    return if (timeInMillis > 0) {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return dateFormat.format(Date(timeInMillis))
    } else
        "NaN"
}

fun formatDate(timeInMillis: Long): String {
    return if (timeInMillis > 0) {
        val dateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
        return dateFormat.format(Date(timeInMillis))
    } else
        "NaN"
}

fun formatDateTimePeriod(timeInMillis: Long): String {
    return if (timeInMillis > 0) {
        val date = Date(timeInMillis)
        val dateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(date)
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)
        val hourFormat = SimpleDateFormat("HH", Locale.getDefault()).format(date)
        // The hour picks the afternoon marker for 12 to 23 and the morning marker otherwise, while
        // the time itself stays in 24-hour form.
        if (hourFormat.toInt() >= 12) {
            return "$dateFormat  下午  $timeFormat"
        } else {
            return "$dateFormat  上午  $timeFormat"
        }
    } else
        "NaN"
}

fun formatDateMinute(timeInMillis: Long): String {
    return if (timeInMillis > 0) {
        val dateFormat = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault())
        return dateFormat.format(Date(timeInMillis))
    } else
        "NaN"
}

/**
 * All message overloads below route here, so none of them writes anything.
 */
@JvmStatic fun logMessage(msg: String, tag: String = "base") {
    // Logging is a no-op.
}

fun logError(e: Throwable?, tag: String) {
    Log.e(tag, e?.message, e)
}

fun runInBackground(callback: () -> Unit) {
    // Each call starts a new thread at minimum priority.
    Thread(CallbackRunnable(callback)).apply {
        priority = Thread.MIN_PRIORITY
        start()
    }
}

fun runDelayed(delayMillis: Long, callback: () -> Unit) {
    // Handler() binds to the calling thread's Looper, so the caller's thread must have one.
    // runOnMainDelayed always posts to the main thread instead.
    Handler().postDelayed(CallbackRunnable(callback), delayMillis)
}

fun runOnMainDelayed(delayMillis: Long, callback: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(CallbackRunnable(callback), delayMillis)
}

fun dumpIntent(intent: Intent) {
    intent.extras?.keySet()?.forEach {
        logMessage("$it > ${intent.extras?.get(it)}", "DUMP")
    }
}

fun formatPaceInt(pace: Int): String {
    // Unlike formatPace, the input is already seconds per kilometre: 400 gives 6'40''.
    return if (pace == 0) {
        "00'00''"
    } else {
        val min = pace / 60
        val second = pace % 60
        return "$min'$second''"
    }
}


fun formatDistance(rawDistance: Float): String {
    return when {
        // From 10,000 the value is shown in units of 10,000, and from 10,000,000 in units of
        // 10,000,000: 12345 gives 1.23 followed by the ten-thousand unit.
        rawDistance <= 0 -> "0.00"
        rawDistance < 10000 -> DecimalFormat("0.00").format(rawDistance).toString()
        rawDistance < 10000000 -> DecimalFormat("0.00").format(rawDistance / 10000).toString() + "万"
        else -> DecimalFormat("0.00").format(rawDistance / 10000000).toString() + "千万"
    }
}

fun formatTimeAgo(timeDiff: Long) =
    when {
        // timeDiff is in milliseconds, and integer division truncates: 150,000 gives 2 minutes,
        // and 90,000,000 gives 1 day.
        timeDiff < 10000 -> "刚刚"
        timeDiff < 60000 -> "${timeDiff / 1000}秒前"
        timeDiff < 60 * 60 * 1000 -> "${timeDiff / 1000 / 60}分钟前"
        timeDiff < 60 * 60 * 1000 * 24 -> "${timeDiff / 1000 / 60 / 60}小时前"
        else -> "${timeDiff / 1000 / 60 / 60 / 24}天前"
    }

@JvmStatic fun estimateCalories(weight: Int, distance: Double): Int {
    // The result is truncated toward zero: weight 60 and distance 5.0 give 310.8, returned as 310.
    return (weight * distance * 1.036).toInt()
}

fun toPaceSeconds(speed: Float) : Int {
    return if (speed > 0) (1000 / speed).toInt() else 0
}

fun log(msg: String, tag: String = "base") = logMessage(msg, tag)

/**
 * Each JvmName here avoids a clash, because without it the extension would compile to the same
 * static JVM signature as the two-parameter function of the same name.
 */
@JvmName("logString") fun String.log(tag: String) = logMessage(this, tag)

@JvmName("logMessageString") fun String.logMessage(tag: String) = logMessage(this, tag)

@JvmName("logErrorThrowable") fun Throwable.logError(tag: String) = logError(this, tag)

fun formatDecimal(value: Float): String = DecimalFormat("0.00").format(value)

fun log(t: Throwable?, tag: String = "base") = logError(t, tag)

fun error(t: Throwable?, tag: String) = logError(t, tag)

fun debug(msg: String, tag: String = "base") = logMessage(msg, tag)

fun info(msg: String, tag: String = "base") = logMessage(msg, tag)

fun logInfo(msg: String, tag: String = "base") = logMessage(msg, tag)

// Whole megabytes taken by the files under dir, e.g. "12MB".
fun cacheSize(dir: File?): String = "${(dir?.walk()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L) / (1024 * 1024)}MB"

// A "yyyy-MM-dd HH:mm:ss" text as formatDate prints millis.
fun formatDate(date: String): String = formatDate(DateUtils.parseDateTime(date))
}
