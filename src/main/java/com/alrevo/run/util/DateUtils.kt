package com.alrevo.run.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date helpers. Day strings are "yyyy-MM-dd", times "yyyy-MM-dd HH:mm"; months are 1 to 12 and
 * weeks start on Monday.
 */
object DateUtils {
    private fun format(pattern: String, date: Date) = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    private fun parse(pattern: String, text: String?): Date? = try {
        SimpleDateFormat(pattern, Locale.getDefault()).parse(text ?: "")
    } catch (e: ParseException) {
        null
    }

    private fun calendar(): Calendar {
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        calendar.minimalDaysInFirstWeek = 4
        return calendar
    }

    @JvmStatic fun formatDate(date: Date): String = format("yyyy-MM-dd", date)

    @JvmStatic fun formatDateTime(date: Date): String = format("yyyy-MM-dd HH:mm", date)

    @JvmStatic fun parseDate(text: String?, pattern: String): Date? = parse(pattern, text)

    // Millis of a "yyyy-MM-dd HH:mm:ss" text (also without seconds, or a day only); 0 when unreadable.
    @JvmStatic fun parseDateTime(text: String?): Long =
            (parse("yyyy-MM-dd HH:mm:ss", text) ?: parse("yyyy-MM-dd HH:mm", text) ?: parse("yyyy-MM-dd", text))?.time ?: 0L

    @JvmStatic fun minusDays(date: Date, days: Int): Date {
        val calendar = calendar()
        calendar.time = date
        calendar.add(Calendar.DAY_OF_YEAR, -days)
        return calendar.time
    }

    // Whole calendar days from start to end, e.g. 23:00 to 01:00 the next day is 1.
    @JvmStatic fun daysBetween(start: Date, end: Date): Int {
        val from = parse("yyyy-MM-dd", formatDate(start))!!.time
        val to = parse("yyyy-MM-dd", formatDate(end))!!.time
        return Math.round((to - from) / (24 * 3600 * 1000.0)).toInt()
    }

    @JvmStatic fun isToday(date: String?) = date != null && date.startsWith(formatDate(Date()))

    @JvmStatic fun getCurrentYear() = calendar().get(Calendar.YEAR)

    @JvmStatic fun getCurrentMonth() = calendar().get(Calendar.MONTH) + 1

    @JvmStatic fun getCurrentDay() = calendar().get(Calendar.DAY_OF_MONTH)

    @JvmStatic fun getCurrentCalendarDay() = getCurrentDay()

    @JvmStatic fun getCurrentTime(): String = format("HH:mm", Date())

    @JvmStatic fun getCurrentDateText(): String = format("MM月dd日 EEEE", Date())

    val yesterdayDate: String get() = formatDate(minusDays(Date(), 1))

    fun getDaysInMonth(year: Int, month: Int): Int {
        val calendar = calendar()
        calendar.set(year, month - 1, 1)
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    fun getWeekOfYear(year: Int, month: Int, day: Int): Int {
        val calendar = calendar()
        calendar.set(year, month - 1, day)
        return calendar.get(Calendar.WEEK_OF_YEAR)
    }

    // Monday to Sunday of the given week, e.g. "08.10-08.16".
    fun getWeekRangeText(year: Int, week: Int): String {
        val calendar = calendar()
        calendar.clear()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.WEEK_OF_YEAR, week)
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        val monday = calendar.time
        calendar.add(Calendar.DAY_OF_YEAR, 6)
        return format("MM.dd", monday) + "-" + format("MM.dd", calendar.time)
    }

    fun getQuarterOfMonth(month: Int) = (month - 1) / 3 + 1

    // The day index days after start, e.g. "2020-08-15 周六"; the first word is the day.
    fun getDateLabel(index: Int, start: Long): String =
            SimpleDateFormat("yyyy-MM-dd EEE", Locale.CHINA).format(Date(start + index * 24 * 3600 * 1000L))

    fun getTheCurrentDate(date: Date) = formatDate(date)

    // A day key such as "20200815", equal for two times of the same day.
    fun getDateKey(time: Long): String = format("yyyyMMdd", Date(time))

    // Millis of a "yyyy-MM-dd HH:mm:ss" text; anything after the seconds is ignored.
    fun getYMDTime(text: String): Long = parse("yyyy-MM-dd HH:mm:ss", text)?.time ?: 0L

    // Millis of a plan date: "yyyyMMdd" (or unpadded "yyyyMd"), "yyyy年MM月dd日" or a month "yyyy年MM月".
    fun parseChineseDate(text: String): Long {
        val date = when {
            text.contains("日") -> parse("yyyy年MM月dd日", text)
            text.contains("年") -> parse("yyyy年MM月", text)
            text.length == 8 -> parse("yyyyMMdd", text)
            else -> parse("yyyyMd", text)
        }
        return date?.time ?: 0L
    }

    // The plan date days after the given millis, as "yyyyMMdd".
    fun getDateAfterDays(days: Int, time: Long): String = format("yyyyMMdd", Date(time + days * 24 * 3600 * 1000L))

    fun formatDateMillis(time: Long): String = format("yyyy-MM-dd", Date(time))

    // Column of the day in a week row starting on Sunday: 0 for Sunday to 6 for Saturday.
    fun getWeekdayIndex(time: Long): Int {
        val calendar = calendar()
        calendar.timeInMillis = time
        return calendar.get(Calendar.DAY_OF_WEEK) - 1
    }
}

typealias CalendarUtils = DateUtils
