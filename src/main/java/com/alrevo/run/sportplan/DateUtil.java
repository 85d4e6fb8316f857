package com.alrevo.run.sportplan;

import com.alrevo.run.util.DateUtils;

/** The days a plan spans, its first and last day counted: "2026-03-01" to "2026-03-03" is 3. */
public class DateUtil {
    public static long daysBetween(String start, String end) {
        return DateUtils.daysBetween(DateUtils.parseDate(start, "yyyy-MM-dd"), DateUtils.parseDate(end, "yyyy-MM-dd")) + 1;
    }
}
